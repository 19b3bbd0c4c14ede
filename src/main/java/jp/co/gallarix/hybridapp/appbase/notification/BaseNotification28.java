/*
 * Android 9 (API 28) variant that sets a notification channel group's description, which
 * NotificationChannelGroup supports from that level.
 */
package jp.co.gallarix.hybridapp.appbase.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannelGroup;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.P)
class BaseNotification28 extends BaseNotification26
{
	public BaseNotification28()
	{
	}

	@Override
	public void setGroupDescription(NotificationChannelGroup group, String description)
	{
		group.setDescription(description);
	}
}
