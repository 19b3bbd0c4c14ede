/*
 * Turns an incoming broadcast intent into a plain map describing a remote message and hands it to
 * the firebase_messaging plugin. onReceive wraps the intent extras in an a0_2 and copies each
 * field from its bundle into data under camelCase keys. It also builds nested data and
 * notification maps. It then writes the map as JSON into the plugin's LevelDB under a fresh random
 * key and passes the same key and map to each registered listener. Nothing happens when the
 * registered plugin is missing or is not a FirebaseMessagingPlugin.
 */
package jp.co.gallarix.hybridapp.appbase.plugin.firebase_messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;

import j4.a0_2;
import j4.x_2;

import java.util.HashMap;
import java.util.UUID;

import jp.co.gallarix.hybridapp.LevelDB;
import jp.co.gallarix.hybridapp.appbase.JSONUtilities;
import jp.co.gallarix.hybridapp.appbase.plugin.IPluginBase;
import jp.co.gallarix.hybridapp.appbase.plugin.PluginManager;

public class MessagingReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		a0_2 remoteMessage = new a0_2(intent.getExtras());
		IPluginBase plugin = PluginManager.getInstance().getPlugin("firebase_messaging");
		FirebaseMessagingPlugin firebaseMessagingPlugin = plugin instanceof FirebaseMessagingPlugin ? ((FirebaseMessagingPlugin)plugin) : null;
		if (firebaseMessagingPlugin == null)
		{
			// Without the plugin there is neither a store nor listeners, so the message is
			// dropped.
			return;
		}

		//Converts mappings
		HashMap<String, Object>	data = new HashMap<>();

		String	messageId;
		{
			//Gets the sender ID.
			String senderId = remoteMessage.b.getString("google.c.sender.id");
			if (senderId != null) data.put("senderId", senderId);
		}
		{
			//Gets the from field.
			String from = remoteMessage.b.getString("from");
			if (from != null) data.put("from", from);
		}
		{
			//Gets the to field.
			String to = remoteMessage.b.getString("google.to");
			if (to != null) data.put("to", to);
		}
		{
			//Gets the data collection.
			if (remoteMessage.c == null)
			{
				ArrayMap<String, String> dataMap = new ArrayMap<>();
				for (String key : remoteMessage.b.keySet())
				{
					Object value = remoteMessage.b.get(key);
					// Non-string values are skipped, so the data map holds only strings.
					if (!(value instanceof String)) continue;
					String stringValue = (String)value;
					// Reserved keys are filtered out; for example google.message_id, from and a
					// custom score key leave only score in the map.
					if (
						!key.startsWith("google.") && !key.startsWith("gcm.") &&
						!key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")
					)
					{
						dataMap.put(key, stringValue);
					}
				}
				remoteMessage.c = dataMap;
			}
			data.put("data", remoteMessage.c);
		}
		{
			//Gets the collapse key.
			String collapseKey = remoteMessage.b.getString("collapse_key");
			if (collapseKey != null) data.put("collapseKey", collapseKey);
		}
		{
			//Gets the message ID.
			messageId = remoteMessage.b.getString("google.message_id");
			// Falls back to message_id when google.message_id is absent; if both are missing, no
			// messageId is stored.
			if (messageId == null) messageId = remoteMessage.b.getString("message_id");
			if (messageId != null) data.put("messageId", messageId);
		}
		{
			//Gets the message type.
			String messageType = remoteMessage.b.getString("message_type");
			if (messageType != null) data.put("messageType", messageType);
		}
		{
			//Gets the time the message was sent.
			Object sentTime = remoteMessage.b.get("google.sent_time");
			long	sentTimeLong;
			// A Long is used as is, a String is parsed, and anything else, including absence,
			// yields 0.
			if (sentTime instanceof Long)
			{
				sentTimeLong = (long)sentTime;
			}
			else if (sentTime instanceof String)
			{
				sentTimeLong = 0;
				try
				{
					sentTimeLong = Long.parseLong((String)sentTime);
				}
				catch (NumberFormatException e)
				{
					// An unparsable string is logged and sentTime stays 0 instead of aborting the
					// receive.
					Log.w("FirebaseMessaging", "Invalid sent time: " + sentTime);
				}
			}
			else
			{
				sentTimeLong = 0;
			}
			data.put("sentTime", sentTimeLong);
		}
		{
			//Gets the message's Time To Live.
			Object ttl = remoteMessage.b.get("google.ttl");
			int ttlInt;
			// Same rule as sentTime but for an Integer: the string "3600" becomes 3600, while an
			// unparsable one becomes 0.
			if (ttl instanceof Integer)
			{
				ttlInt = (int)ttl;
			}
			else if (ttl instanceof String)
			{
				ttlInt = 0;
				try
				{
					ttlInt = Integer.parseInt((String)ttl);
				}
				catch (NumberFormatException e)
				{
					Log.w("FirebaseMessaging", "Invalid TTL: " + ttl);
				}
			}
			else
			{
				ttlInt = 0;
			}
			data.put("ttl", ttlInt);
		}
		{
			//Gets the message's original priority.
			int priorityInt;
			{
				String priority = remoteMessage.b.getString("google.original_priority");
				// original_priority wins over priority; high maps to 1, normal to 2, and anything
				// else or nothing to 0, so priority normal alone yields 2.
				if (priority == null) priority = remoteMessage.b.getString("google.priority");
				if ("high".equals(priority))
				{
					priorityInt = 1;
				}
				else if ("normal".equals(priority))
				{
					priorityInt = 2;
				}
				else
				{
					priorityInt = 0;
				}
			}
			data.put("originalPriority", priorityInt);
		}
		{
			//Gets the message's priority after it is delivered.
			int priorityInt;
			{
				String priority = remoteMessage.b.getString("google.delivered_priority");
				// A missing delivered_priority with priority_reduced set to "1" forces 2 and
				// ignores google.priority; for example, priority high plus priority_reduced 1
				// yields 2.
				if (priority == null && "1".equals(remoteMessage.b.getString("google.priority_reduced")))
				{
					//	A reduced priority counts as normal.
					priorityInt = 2;
				}
				else
				{
					// Otherwise delivered_priority, then priority, is mapped with the same 1, 2
					// and 0 codes as originalPriority.
					if (priority == null) priority = remoteMessage.b.getString("google.priority");
					if ("high".equals(priority))
					{
						priorityInt = 1;
					}
					else if ("normal".equals(priority))
					{
						priorityInt = 2;
					}
					else
					{
						priorityInt = 0;
					}
				}
			}
			data.put("priority", priorityInt);
		}
		{
			// Gets the notification payload,
			if (remoteMessage.d == null)
			{
				Bundle bundle = remoteMessage.b;
				if (x_2.l(bundle))
				{
					x_2	helper = new x_2(bundle);
					remoteMessage.d = new a0_2.a_2(helper);
				}
			}
			a0_2.a_2 notification = remoteMessage.d;
			// Without it, the notification key is left out of data entirely.
			if (notification != null)
			{
				HashMap<String, Object>	notificationData = new HashMap<>();
				if (notification.a != null) notificationData.put("title", notification.a);
				if (notification.b != null) notificationData.put("titleLocalizationKey", notification.b);
				if (notification.c != null) notificationData.put("titleLocalizationArgs", notification.c);
				if (notification.d != null) notificationData.put("body", notification.d);
				if (notification.e != null) notificationData.put("bodyLocalizationKey", notification.e);
				if (notification.f != null) notificationData.put("bodyLocalizationArgs", notification.f);
				if (notification.g != null) notificationData.put("icon", notification.g);
				Uri imageUrl;
				{
					imageUrl = null;
					// Uri.parse returns a Uri for any non-null h, so imageUrl is stored whenever h
					// is set.
					if (notification.h != null) imageUrl = Uri.parse(notification.h);
				}
				if (imageUrl != null) notificationData.put("imageUrl", imageUrl.toString());
				if (notification.i != null) notificationData.put("sound", notification.i);
				if (notification.j != null) notificationData.put("tag", notification.j);
				if (notification.k != null) notificationData.put("color", notification.k);
				if (notification.l != null) notificationData.put("clickAction", notification.l);
				if (notification.m != null) notificationData.put("channelId", notification.m);
				// Unlike its neighbours, this value is stored through toString.
				if (notification.n != null) notificationData.put("link", notification.n.toString());
				if (notification.o != null) notificationData.put("ticker", notification.o);
				{
					// These five flags are stored unconditionally, unlike the null-checked fields
					// around them.
					notificationData.put("sticky", notification.u);
					notificationData.put("localOnly", notification.v);
					notificationData.put("defaultSound", notification.w);
					notificationData.put("defaultVibrateSettings", notification.x);
					notificationData.put("defaultLightSettings", notification.y);
				}
				if (notification.p != null) notificationData.put("notificationPriority", notification.p);
				if (notification.q != null) notificationData.put("visibility", notification.q);
				if (notification.r != null) notificationData.put("notificationCount", notification.r);
				if (notification.t != null) notificationData.put("eventTime", notification.t);
				if (notification.s != null) notificationData.put("lightSettings", notification.s);
				if (notification.z != null) notificationData.put("vibrateTimings", notification.z);
				data.put("notification", notificationData);
			}
		}

		// Stores the message under a random key and notifies the listeners
		{
			// A random UUID without its four hyphens, giving 32 lowercase hex characters, serves
			// both as the record key and as the id passed to listeners.
			String	uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase();
			// The write is guarded by dbLock and skipped when db is null; listeners are still
			// notified in that case.
			synchronized (firebaseMessagingPlugin.dbLock)
			{
				LevelDB db = firebaseMessagingPlugin.db;
				if (db != null)
					db.put(uuid, JSONUtilities.toJSONString(data));
			}
			// Iterating under the list's own lock stops code that also synchronizes on it from
			// changing the list mid-loop; each callback runs synchronously inside that lock.
			synchronized (firebaseMessagingPlugin.listeners)
			{
				for (FirebaseMessagingPlugin.OnMessageReceivedListener listener : firebaseMessagingPlugin.listeners) listener.onMessageReceived(uuid, data);
			}
		}
	}
}
