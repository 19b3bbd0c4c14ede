/*
 * Arms and cancels exact wake-up alarms that deliver an alert id to LocalNotificationReceiver. It
 * also defines the repeat intervals and the schedule record read from the database. schedule and
 * cancel both build their PendingIntent through createPendingIntent, so a given alert id yields a
 * matching intent and cancel removes what schedule set.
 */
package jp.co.gallarix.hybridapp.appbase.api.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.AlarmManagerCompat;

import java.util.Calendar;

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
                // Copies the original day and time of day onto the current month. For example, a
                // fire time of the 10th at 09:00 with now on the 15th gives the 10th of this
                // month, which is past, so the next branch moves it to the 10th of next month.
                nextCalendar.set(Calendar.DAY_OF_MONTH, fireCalendar.get(Calendar.DAY_OF_MONTH));
                nextCalendar.set(Calendar.HOUR_OF_DAY, fireCalendar.get(Calendar.HOUR_OF_DAY));
                nextCalendar.set(Calendar.MINUTE, fireCalendar.get(Calendar.MINUTE));
                nextCalendar.set(Calendar.SECOND, fireCalendar.get(Calendar.SECOND));
                nextCalendar.set(Calendar.MILLISECOND, fireCalendar.get(Calendar.MILLISECOND));
                long time = nextCalendar.getTime().getTime();
                if (time >= currentTimeMillis) {
                    triggerAt = time;
                } else {
                    int month = nextCalendar.get(Calendar.MONTH);
                    int year = nextCalendar.get(Calendar.YEAR);
                    int nextMonth = month + 1;
                    // December rolls over to January of the following year.
                    if (nextMonth > Calendar.DECEMBER) {
                        year++;
                        nextMonth = Calendar.JANUARY;
                    }
                    nextCalendar.set(Calendar.MONTH, nextMonth);
                    nextCalendar.set(Calendar.YEAR, year);
                    triggerAt = nextCalendar.getTime().getTime();
                }
            } else {
                long period = repeatInterval.periodMillis;
                // Steps forward a whole number of periods past now. With period 60000, triggerAt
                // 1000000 and now 1130000, the remainder is 10000, giving 1180000. When now lands
                // exactly on an occurrence the remainder is 0 and the result is now plus one
                // period.
                triggerAt = period - (currentTimeMillis - triggerAt) % period + currentTimeMillis;
            }
        }
        Object systemService = context.getSystemService(Context.ALARM_SERVICE);
        if (systemService instanceof AlarmManager) {
            AlarmManager alarmManager = (AlarmManager) systemService;
            // On Android 12 and later nothing is scheduled unless exact alarms are permitted, and
            // no error is reported. A system service that is not an AlarmManager also schedules
            // nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
                PendingIntent pendingIntent = createPendingIntent(context, alertId);
                // RTC_WAKEUP uses wall-clock time and wakes the device, and the allow-while-idle
                // variant still fires in Doze.
                AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            }
        }
    }

    public static void cancel(Context context, String alertId) {
        Object systemService = context.getSystemService(Context.ALARM_SERVICE);
        if (systemService instanceof AlarmManager) {
            AlarmManager alarmManager = (AlarmManager) systemService;
            PendingIntent pendingIntent = createPendingIntent(context, alertId);
            // Both the alarm and the PendingIntent itself are cancelled.
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    public static PendingIntent createPendingIntent(Context context, String alertId) {
        int flags;
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra("alert_id", alertId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = 0;
        }
        // The request code and target component are the same for a given alert id, so getBroadcast
        // returns a matching PendingIntent. Alerts whose ids share a hash code also share it.
        return PendingIntent.getBroadcast(context, alertId.hashCode(), intent, flags);
    }

    /**
     * NONE and MONTH have period 0. schedule never divides by these, since NONE skips the
     * adjustment and MONTH uses calendar fields.
     */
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

        /**
         * Matches keys exactly and case-sensitively, including the upper-case HOUR. Any other key
         * throws IllegalArgumentException, and null throws NullPointerException.
         */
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

    /**
     * Immutable record built by LocalNotificationDatabase.findSchedule; title, subtitle and uri
     * may be null.
     */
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
