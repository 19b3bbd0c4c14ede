/*
 * Supplies one process-wide notification helper chosen by API level. getInstance returns the
 * instance built in the nested holder's static block, and the subclasses implement creation and
 * channel syncing.
 */
package jp.co.gallarix.hybridapp.appbase.notification;

import android.content.Context;
import android.os.Build;

import t0.p_2;

public abstract class BaseNotification
{
	public static BaseNotification getInstance()
	{
		return InstanceHolder.instance;
	}

	public static final class InstanceHolder
	{
		/**
		 * Assigned once, when InstanceHolder is first initialized, such as on the first
		 * getInstance call; every caller then shares it.
		 */
		public static final BaseNotification instance;
		static
		{
			// Picks the implementation matching the running API level
			int	sdkInt = Build.VERSION.SDK_INT;
			BaseNotification created;
			// Checked from the newest level down, so SDK 27 skips the Pie branch and gets
			// BaseNotification26, while SDK 23 falls through to BaseNotification23.
			if (sdkInt >= Build.VERSION_CODES.P)
			{
				created = new BaseNotification28();
			}
			else if (sdkInt >= Build.VERSION_CODES.O)
			{
				created = new BaseNotification26();
			}
			else
			{
				created = new BaseNotification23();
			}
			instance = created;
		}
	}

	public abstract p_2 createNotification(Context context, String channelId);
	public abstract void syncChannels(Context context);
}
