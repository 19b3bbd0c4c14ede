/*
 * Variant used below API 26: it returns a new p_2 for the context and channel id without
 * registering any channel, and its sync does nothing.
 */
package jp.co.gallarix.hybridapp.appbase.notification;

import android.app.NotificationManager;
import android.content.Context;

import t0.p_2;

class BaseNotification23 extends BaseNotification
{
	@Override
	public final p_2 createNotification(Context context, String channelId)
	{
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when no NotificationManager is available, as the API 26 variant also does.
		if (manager == null) return  null;
		// A null id becomes "miscellaneous", so p_2 never receives a null channel id.
		if (channelId == null) channelId = "miscellaneous";
		return new p_2(context, channelId);
	}

	public BaseNotification23()
	{
	}

	@Override
	public final void syncChannels(Context context)
	{
	}
}
