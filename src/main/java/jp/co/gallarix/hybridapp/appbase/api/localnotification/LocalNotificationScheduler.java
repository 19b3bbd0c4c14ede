package jp.co.gallarix.hybridapp.appbase.api.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Calendar;

import t0.f_2;

final class LocalNotificationScheduler {
    public LocalNotificationScheduler() {
    }

    public static void schedule(Context context, String alertId, long triggerAt, LocalNotificationScheduler.RepeatInterval repeatInterval) {
        long currentTimeMillis = System.currentTimeMillis();
        // A repeating schedule whose fire date has passed moves to its next occurrence.
        if (LocalNotificationScheduler.RepeatInterval.NONE != repeatInterval && currentTimeMillis >= triggerAt) {
            if (LocalNotificationScheduler.RepeatInterval.MONTH == repeatInterval) {
                Calendar fireCalendar = Calendar.getInstance();
                fireCalendar.setTimeInMillis(triggerAt);
                Calendar nextCalendar = Calendar.getInstance();
                nextCalendar.setTimeInMillis(currentTimeMillis);
                nextCalendar.set(5, fireCalendar.get(5));
                nextCalendar.set(11, fireCalendar.get(11));
                nextCalendar.set(12, fireCalendar.get(12));
                nextCalendar.set(13, fireCalendar.get(13));
                nextCalendar.set(14, fireCalendar.get(14));
                long time = nextCalendar.getTime().getTime();
                if (time >= currentTimeMillis) {
                    triggerAt = time;
                } else {
                    int month = nextCalendar.get(2);
                    int year = nextCalendar.get(1);
                    int nextMonth = month + 1;
                    if (nextMonth > 11) {
                        year++;
                        nextMonth = 0;
                    }
                    nextCalendar.set(2, nextMonth);
                    nextCalendar.set(1, year);
                    triggerAt = nextCalendar.getTime().getTime();
                }
            } else {
                long period = repeatInterval.periodMillis;
                triggerAt = period - (currentTimeMillis - triggerAt) % period + currentTimeMillis;
            }
        }
        Object systemService = context.getSystemService("alarm");
        if (systemService instanceof AlarmManager) {
            AlarmManager alarmManager = (AlarmManager) systemService;
            if (Build.VERSION.SDK_INT < 31 || alarmManager.canScheduleExactAlarms()) {
                PendingIntent pendingIntent = createPendingIntent(context, alertId);
                f_2.b(alarmManager, 0, triggerAt, pendingIntent);
            }
        }
    }

    public static void cancel(Context context, String alertId) {
        Object systemService = context.getSystemService("alarm");
        if (systemService instanceof AlarmManager) {
            AlarmManager alarmManager = (AlarmManager) systemService;
            PendingIntent pendingIntent = createPendingIntent(context, alertId);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    public static PendingIntent createPendingIntent(Context context, String alertId) {
        int i;
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra("alert_id", alertId);
        if (Build.VERSION.SDK_INT >= 31) {
            i = 67108864;
        } else {
            i = 0;
        }
        return PendingIntent.getBroadcast(context, alertId.hashCode(), intent, i);
    }

    public enum RepeatInterval {
        NONE("none", 0L),
        MINUTE("minute", 60000L),
        HOUR("HOUR", 3600000L),
        DAY("day", 86400000L),
        WEEK("week", 604800000L),
        MONTH("month", 0L);

        public final String key;
        public final long periodMillis;

        RepeatInterval(String key, long periodMillis) {
            this.key = key;
            this.periodMillis = periodMillis;
        }

        public static RepeatInterval fromKey(String key) {
            switch (key) {
                case "none":
                    return NONE;
                case "minute":
                    return MINUTE;
                case "HOUR":
                    return HOUR;
                case "day":
                    return DAY;
                case "week":
                    return WEEK;
                case "month":
                    return MONTH;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    public static class ScheduleInfo {
        public final String body;
        public final long fireDate;
        public final RepeatInterval repeatInterval;
        public final String subtitle;
        public final String title;
        public final Uri uri;
        public final String channelId;

        public ScheduleInfo(String title, String subtitle, String body, Uri uri, long fireDate, RepeatInterval repeatInterval, String channelId) {
            this.title = title;
            this.subtitle = subtitle;
            this.body = body;
            this.uri = uri;
            this.fireDate = fireDate;
            this.repeatInterval = repeatInterval;
            this.channelId = channelId;
        }
    }
}
