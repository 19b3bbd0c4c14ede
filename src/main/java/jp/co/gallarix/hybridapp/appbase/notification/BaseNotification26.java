/*
 * Registers notification channels and groups from the loaded ContentsConfig on API 26 and later.
 * createNotification looks up the name, description, group and importance for one channel id. It
 * registers the group and then the channel with the NotificationManager, and returns a p_2 for
 * that channel, or null when the channel has no configured name. syncChannels reconciles every
 * registered channel and group with the config, deleting those it no longer lists and refreshing
 * the rest. Both methods load the config through the shared ContentsManager when none is held yet.
 */
package jp.co.gallarix.hybridapp.appbase.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import jp.co.gallarix.hybridapp.appbase.ContentsConfig;
import jp.co.gallarix.hybridapp.appbase.ContentsManager;

import t0.p_2;

@TargetApi(Build.VERSION_CODES.O)
class BaseNotification26 extends BaseNotification
{
	@Override
	public final p_2 createNotification(Context context, String channelId)
	{
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) return  null;
		p_2 builder;
		{
			ContentsManager	contentsManager = ContentsManager.getInstance();
			// Loads the config only when none is held and canLoadConfig allows it; if it still
			// ends up null, no channel is created.
			if (contentsManager.config == null && contentsManager.canLoadConfig(context)) contentsManager.loadConfig(context);
			ContentsConfig	config = contentsManager.config;
			// Stays IMPORTANCE_UNSPECIFIED when the configured importance matches none of the
			// cases below.
			int importance = NotificationManager.IMPORTANCE_UNSPECIFIED;
			String name, description, groupId;
			if (config != null)
			{
				name = config.getChannelName(channelId);
				description = config.getChannelDescription(channelId);
				groupId = config.getChannelGroupId(channelId);
				switch (config.getChannelImportance(channelId))
				{
				case NONE:
					importance = NotificationManager.IMPORTANCE_NONE;
					break;
				case MIN:
					importance = NotificationManager.IMPORTANCE_MIN;
					break;
				case LOW:
					importance = NotificationManager.IMPORTANCE_LOW;
					break;
				case DEFAULT:
					importance = NotificationManager.IMPORTANCE_DEFAULT;
					break;
				case HIGH:
				// MAX is folded into IMPORTANCE_HIGH.
				case MAX:
					importance = NotificationManager.IMPORTANCE_HIGH;
					break;
				default:
					break;
 				}
			}
			else
			{
				name = null;
				description = null;
				groupId = null;
			}
			// No name, whether from a missing config or an unnamed channel, means nothing is
			// registered and the caller receives null.
			if (name == null)
			{
				builder = null;
			}
			else
			{
				NotificationChannel channel = new NotificationChannel(channelId, name, importance);
				if (description != null) channel.setDescription(description);

				if (groupId != null)
				{
					// name and description are reused for the group's own values; the channel
					// already holds the earlier ones.
					name = config.getGroupName(groupId);
					NotificationChannelGroup group = new NotificationChannelGroup(groupId, name);
					description = config.getGroupDescription(groupId);
					if (description != null) setGroupDescription(group, description);
					// The group is registered before the channel that refers to it through
					// setGroup.
					manager.createNotificationChannelGroup(group);
					channel.setGroup(groupId);
				}

				// For an id that already exists, this updates that channel rather than adding a
				// second one.
				manager.createNotificationChannel(channel);
				builder = new p_2(context, channel.getId());
			}
		}
		return builder;
	}

	@Override
	public final void syncChannels(Context context)
	{
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) return;
		ContentsManager	contentsManager = ContentsManager.getInstance();
		if (contentsManager.config == null && contentsManager.canLoadConfig(context)) contentsManager.loadConfig(context);
		ContentsConfig	config = contentsManager.config;
		for (NotificationChannel channel : manager.getNotificationChannels())
		{
			String channelId = channel.getId();
			// With no config at all, every registered channel is deleted.
			if (config == null || !config.channels.containsKey(channelId))
			{
				manager.deleteNotificationChannel(channelId);
			}
			else
			{
				// Only name and description are copied from the config; importance and group stay
				// as registered.
				channel.setName(config.getChannelName(channelId));
				channel.setDescription(config.getChannelDescription(channelId));
				manager.createNotificationChannel(channel);
			}
		}
		for (NotificationChannelGroup group : manager.getNotificationChannelGroups())
		{
			String groupId = group.getId();
			if (config == null || !config.groups.containsKey(groupId))
			{
				// The channels of a dropped group are deleted first, then the group itself.
				for (NotificationChannel channel : group.getChannels())
				{
					manager.deleteNotificationChannel(channel.getId());
				}
				manager.deleteNotificationChannelGroup(groupId);
			}
			else
			{
				// setGroupDescription does nothing in this class, so here the group is only
				// re-registered unchanged.
				setGroupDescription(group, config.getGroupDescription(groupId));
				manager.createNotificationChannelGroup(group);
			}
		}
	}

	public BaseNotification26()
	{
	}

	/**
	 * Public and not final, so a subclass may override it; in this class group descriptions are
	 * ignored.
	 */
	public void setGroupDescription(NotificationChannelGroup group, String description)
	{
		// Android 9.0 以降のみ
	}
}
