package jp.co.gallarix.hybridapp.appbase.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannelGroup;

@TargetApi(28)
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
