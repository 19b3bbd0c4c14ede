package jp.co.gallarix.hybridapp.appbase.api.localnotification;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;

import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

/**
 * Local notification API. The numbers select the case in LocalNotificationMethod: 0, 1 and 4 take
 * no arguments, 2 and 3 an object.
 */
public final class LocalNotification extends ApiExecutor {
    /** Posting notifications needs this grant from Android 13 on; the bridge asks before scheduling. */
    private static final String[] NOTIFICATION_PERMISSIONS = {Manifest.permission.POST_NOTIFICATIONS};

    public final AlarmManager alarmManager;

    public LocalNotification(final Context context) {
        super(context);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        addNoArgMethod("canScheduleExactAlarms", new LocalNotificationMethod(this, 0));
        addNoArgMethod("requestScheduleExactAlarm", new LocalNotificationMethod(this, 1));
        addObjectMethodWithPermissions("schedule", new LocalNotificationMethod(this, 2), NOTIFICATION_PERMISSIONS);
        addObjectMethod("cancel", new LocalNotificationMethod(this, 3));
        addNoArgMethod("cancelAll", new LocalNotificationMethod(this, 4));
    }
}
