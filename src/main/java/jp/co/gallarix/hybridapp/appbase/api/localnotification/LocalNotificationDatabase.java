/*
 * Stores local notification schedules in a single-table SQLite database and reads them back by
 * alert id. Each method opens its own database handle from the shared OpenHelper and closes it in
 * a finally block, so callers get plain values rather than cursors. A SQLiteException raised
 * during a query or delete is caught and turned into null or false, so callers see the same value
 * for a failure as for a missing row.
 */
package jp.co.gallarix.hybridapp.appbase.api.localnotification;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

final class LocalNotificationDatabase {
    /**
     * One helper per instance; the receiver builds fresh instances, each with its own helper.
     */
    public final OpenHelper openHelper;

    public LocalNotificationDatabase(Context context) {
        this.openHelper = new OpenHelper(context);
    }

    public final String[] listAlertIds() {
        // Opening happens before the try, so a failure to open propagates instead of returning
        // null.
        SQLiteDatabase database = this.openHelper.getReadableDatabase();
        try {
            Cursor cursor = database.query(OpenHelper.TABLE_SCHEDULE, new String[]{OpenHelper.COL_ALERT_ID}, null, null, null, null, null);
            if (cursor != null) {
                ArrayList<String> alertIds = new ArrayList<>();
                while (cursor.moveToNext()) {
                    alertIds.add(cursor.getString(cursor.getColumnIndex(OpenHelper.COL_ALERT_ID)));
                }
                cursor.close();
                // An empty table yields null rather than an empty array, the same value as a
                // failed query, so callers must check for null.
                if (!alertIds.isEmpty()) {
                    String[] result = new String[alertIds.size()];
                    for (int i = 0; i < result.length; i++) {
                        result[i] = alertIds.get(i);
                    }
                    return result;
                }
                return null;
            }
            return null;
        } catch (SQLiteException e) {
            return null;
        } finally {
            database.close();
        }
    }

    public final boolean deleteSchedule(String alertId) {
        SQLiteDatabase database = this.openHelper.getWritableDatabase();
        int deleted = -1;
        // The delete runs in a transaction. If it throws, setTransactionSuccessful is skipped and
        // endTransaction rolls it back.
        database.beginTransaction();
        try {
            deleted = database.delete(OpenHelper.TABLE_SCHEDULE, "alert_id = ?", new String[]{alertId});
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
        } finally {
            database.endTransaction();
            database.close();
        }
        // deleted stays -1 on failure and is 0 when no row matched, so true means at least one row
        // was removed; since alert_id is UNIQUE, that is at most one.
        return deleted > 0;
    }

    public final LocalNotificationScheduler.ScheduleInfo findSchedule(String alertId) {
        LocalNotificationScheduler.ScheduleInfo result = null;
        SQLiteDatabase database = this.openHelper.getReadableDatabase();
        try {
            // alert_id is UNIQUE, so the query matches at most one row and only that row is read.
            Cursor cursor = database.query(OpenHelper.TABLE_SCHEDULE, new String[]{"_id", OpenHelper.COL_ALERT_ID, OpenHelper.COL_ALERT_TITLE, OpenHelper.COL_ALERT_SUBTITLE, OpenHelper.COL_ALERT_BODY, OpenHelper.COL_ALERT_ACTION, OpenHelper.COL_URI, OpenHelper.COL_FIRE_DATE, OpenHelper.COL_BADGE, OpenHelper.COL_INTERVAL, OpenHelper.COL_CHANNEL_ID, OpenHelper.COL_CREATED, OpenHelper.COL_UPDATED}, "alert_id = ?", new String[]{alertId}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    cursor.getLong(cursor.getColumnIndex("_id"));
                    String title = cursor.getString(cursor.getColumnIndex(OpenHelper.COL_ALERT_TITLE));
                    String subtitle = cursor.getString(cursor.getColumnIndex(OpenHelper.COL_ALERT_SUBTITLE));
                    String body = cursor.getString(cursor.getColumnIndex(OpenHelper.COL_ALERT_BODY));
                    cursor.getString(cursor.getColumnIndex(OpenHelper.COL_ALERT_ACTION));
                    String uriString = cursor.getString(cursor.getColumnIndex(OpenHelper.COL_URI));
                    long fireDate = cursor.getLong(cursor.getColumnIndex(OpenHelper.COL_FIRE_DATE));
                    cursor.getInt(cursor.getColumnIndex(OpenHelper.COL_BADGE));
                    String interval = cursor.getString(cursor.getColumnIndex(OpenHelper.COL_INTERVAL));
                    String channelId = cursor.getString(cursor.getColumnIndex(OpenHelper.COL_CHANNEL_ID));
                    cursor.getLong(cursor.getColumnIndex(OpenHelper.COL_CREATED));
                    cursor.getLong(cursor.getColumnIndex(OpenHelper.COL_UPDATED));
                    // A null uri column stays null. The interval key goes through
                    // RepeatInterval.fromKey, which throws IllegalArgumentException for an unknown
                    // key and NullPointerException for a null one, and neither is caught here.
                    result = new LocalNotificationScheduler.ScheduleInfo(title, subtitle, body, uriString != null ? Uri.parse(uriString) : null, fireDate, LocalNotificationScheduler.RepeatInterval.fromKey(interval), channelId);
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
        } finally {
            database.close();
        }
        // null when no schedule exists for alertId or when the query raised a SQLiteException.
        return result;
    }

    /**
     * Owns the version 1 schema; its private column constants are read by the enclosing class.
     */
    public static final class OpenHelper extends SQLiteOpenHelper {
        private static final String COL_ALERT_ACTION = "alert_action";
        private static final String COL_ALERT_BODY = "alert_body";
        private static final String COL_ALERT_ID = "alert_id";
        private static final String COL_ALERT_SUBTITLE = "alert_subtitle";
        private static final String COL_ALERT_TITLE = "alert_title";
        private static final String COL_BADGE = "badge";
        private static final String COL_CHANNEL_ID = "channel_id";
        private static final String COL_CREATED = "created";
        private static final String COL_FIRE_DATE = "fire_date";
        private static final String COL_INTERVAL = "interval";
        private static final String COL_UPDATED = "updated";
        private static final String COL_URI = "uri";
        private static final String DATABASE_NAME = "api_local_notification.db";
        private static final String TABLE_SCHEDULE = "Schedule";

        public OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // alert_body, fire_date, channel_id, created and updated are NOT NULL, so inserts must
            // supply them, and alert_id must be unique per schedule.
            db.execSQL("CREATE TABLE IF NOT EXISTS Schedule (_id INTEGER PRIMARY KEY AUTOINCREMENT, alert_id TEXT NOT NULL UNIQUE, alert_title TEXT, alert_subtitle TEXT, alert_body TEXT NOT NULL, alert_action TEXT, uri TEXT, fire_date INTEGER NOT NULL, badge INTEGER, interval TEXT, channel_id TEXT NOT NULL, created INTEGER NOT NULL, updated INTEGER NOT NULL);");
            // With the constants 0 and 1 this check always passes.
            validateUpgrade(0, 1);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No schema change happens on upgrade; the call only rejects targets other than
            // version 1.
            validateUpgrade(oldVersion, newVersion);
        }

        /**
         * Throws IllegalArgumentException when newVersion is not 1 or when oldVersion is greater
         * than newVersion; for example 0 to 1 and 1 to 1 pass, while 1 to 2 fails.
         */
        public static void validateUpgrade(int oldVersion, int newVersion) {
            if (newVersion != 1) {
                throw new IllegalArgumentException(String.format("Illegal upgrade request. got %d, expected %d", newVersion, 1));
            }
            if (oldVersion > newVersion) {
                throw new IllegalArgumentException(String.format("Illegal upgrade request. cannot downgrade from %d to %d.", oldVersion, newVersion));
            }
        }
    }
}
