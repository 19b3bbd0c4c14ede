/*
 * Handles the alarm broadcast for one alert id. It loads the stored schedule and posts a
 * notification that reopens the app's launch activity. It then cancels the alarm and either
 * deletes the schedule or arms it again. The alert id's hash code serves as both the PendingIntent
 * request code and the notification id, so posting again for the same alert replaces the earlier
 * one. The alert_id extra read here is the one put in by
 * LocalNotificationScheduler.createPendingIntent.
 */
package jp.co.gallarix.hybridapp.appbase.api.localnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;

import jp.co.gallarix.hybridapp.appbase.notification.BaseNotification;

import t0.p_2;
import t0.t_2;

public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String alertId = intent.getStringExtra("alert_id");
        // Broadcasts without an alert_id are ignored entirely.
        if (alertId == null) {
            return;
        }
        LocalNotificationScheduler.ScheduleInfo scheduleInfo = new LocalNotificationDatabase(context).findSchedule(alertId);
        if (scheduleInfo != null) {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(packageName);
            // Without a launch activity for this package nothing is posted, but the alarm cleanup
            // below still runs.
            if (launchIntentForPackage != null) {
                Intent clickIntent = new Intent("NATIVE_NOTIFICATION_CLICK_ACTION");
                clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Uri uri = scheduleInfo.uri;
                // The schedule's URI travels with the click under native_notification_click_url
                // only when one was stored.
                if (uri != null) {
                    clickIntent.putExtra("native_notification_click_url", uri);
                }
                clickIntent.setComponent(launchIntentForPackage.getComponent());
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                // Android 12 and later require a mutability flag on PendingIntent, so
                // FLAG_IMMUTABLE is added there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                }
                PendingIntent contentIntent = PendingIntent.getActivity(context, alertId.hashCode(), clickIntent, flags);
                BaseNotification baseNotification = BaseNotification.getInstance();
                String channelId = scheduleInfo.channelId;
                p_2 builder = baseNotification.createNotification(context, channelId);
                // A null result from createNotification skips posting for this alert.
                if (builder != null) {
                    String title = scheduleInfo.title;
                    // A schedule without a title shows the application label instead.
                    if (title == null) {
                        title = context.getApplicationInfo().loadLabel(packageManager).toString();
                    }
                    builder.d(title);
                    String subtitle = scheduleInfo.subtitle;
                    if (subtitle != null) {
                        builder.m = p_2.b(subtitle);
                    }
                    int identifier = context.getResources().getIdentifier("ic_notification", "mipmap", packageName);
                    builder.f = p_2.b(scheduleInfo.body);
                    builder.g = contentIntent;
                    Notification notification = builder.t;
                    notification.when = System.currentTimeMillis();
                    // A zero identifier means no ic_notification mipmap was found, so the icon is
                    // left unchanged.
                    if (identifier != 0) {
                        notification.icon = identifier;
                    }
                    builder.c(true);
                    builder.q = 0;
                    t_2 notificationManager = new t_2(context);
                    int hashCode = alertId.hashCode();
                    Notification builtNotification = builder.a();
                    BaseBundle extras = builtNotification.extras;
                    boolean useSideChannel = false;
                    // When the built notification's extras set android.support.useSideChannel, it
                    // is queued as a message to the shared t_2.g object, created once under the
                    // t_2.f lock, and the notification with the same id is cancelled. Otherwise it
                    // is passed to notify directly.
                    if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                        useSideChannel = true;
                    }
                    if (useSideChannel) {
                        t_2.a_2 notifyTask = new t_2.a_2(context.getPackageName(), hashCode, builtNotification);
                        synchronized (t_2.f) {
                            if (t_2.g == null) {
                                t_2.g = new t_2.c_2(context.getApplicationContext());
                            }
                            t_2.g.b.obtainMessage(0, notifyTask).sendToTarget();
                        }
                        notificationManager.b.cancel(null, hashCode);
                    } else {
                        notificationManager.b.notify(null, hashCode, builtNotification);
                    }
                }
            }
        }
        // The alarm is cancelled and the schedule re-read even when nothing was posted.
        LocalNotificationScheduler.cancel(context, alertId);
        LocalNotificationDatabase localNotificationDatabase = new LocalNotificationDatabase(context);
        LocalNotificationScheduler.ScheduleInfo nextSchedule = localNotificationDatabase.findSchedule(alertId);
        if (nextSchedule != null) {
            // A one-off schedule is deleted. A repeating one is rescheduled from its stored fire
            // date, which schedule moves forward to the next future occurrence.
            if (LocalNotificationScheduler.RepeatInterval.NONE == nextSchedule.repeatInterval) {
                localNotificationDatabase.deleteSchedule(alertId);
            } else {
                LocalNotificationScheduler.schedule(context, alertId, nextSchedule.fireDate, nextSchedule.repeatInterval);
            }
        }
    }
}
