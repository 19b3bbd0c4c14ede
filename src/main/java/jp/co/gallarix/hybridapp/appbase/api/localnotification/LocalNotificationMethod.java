/*
 * Carries out the local notification calls for one owner, chosen by the operation code fixed at
 * construction. The no-argument entry handles the exact-alarm check, the permission request,
 * cancel-all and a fallback; the JSON entry handles scheduling, cancelling by ID and a badge
 * fallback. Scheduling validates the arguments, stores a row in the "Schedule" table and only then
 * asks LocalNotificationScheduler for the alarm, so stored rows and alarms are paired by alert ID.
 * Cancelling runs the other way, clearing alarms before deleting rows or the whole database file.
 * Every result or error goes back through the owner under the caller's callId.
 */
package jp.co.gallarix.hybridapp.appbase.api.localnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.NoSuchElementException;
import java.util.UUID;

import jp.co.gallarix.hybridapp.appbase.JSONUtilities;
import jp.co.gallarix.hybridapp.appbase.api.ActivityLaunchTask;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalNotificationMethod
		implements ApiExecutor.ObjectArgsMethod, ApiExecutor.NoArgMethod {
	/**
	 * Compared against operation in both invoke methods; a code not matched by the entry that was
	 * called falls to that entry's default branch.
	 */
	private static final int METHOD_CAN_SCHEDULE = 0;
	private static final int METHOD_REQUEST_PERMISSION = 1;
	private static final int METHOD_SCHEDULE = 2;
	private static final int METHOD_CANCEL = 3;
	private static final int METHOD_CANCEL_ALL = 4;

	public final int operation;
	@NonNull public final LocalNotification owner;

	public LocalNotificationMethod(@NonNull final LocalNotification owner, final int operation) {
		this.operation = operation;
		this.owner = owner;
	}

	@Override
	public void invoke(final @NonNull String callId) {
		switch (operation) {
			case METHOD_CAN_SCHEDULE: {
				// Exact alarms need an explicit grant from Android 12 on
				boolean canSchedule = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					final AlarmManager alarmManager = owner.alarmManager;
					if (null == alarmManager || !alarmManager.canScheduleExactAlarms()) {
						canSchedule = false;
					}
				}
				owner.dispatchEvent(callId, canSchedule);
				break;
			}

			// From Android 12 the app's own exact-alarm settings screen is opened, and
			// ExactAlarmRequestCallback answers later under the same callId; earlier versions
			// answer true at once. The cast requires the owner's context to be an Activity.
			case METHOD_REQUEST_PERMISSION: {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					final Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
					final Context context = owner.context;
					intent.setData(Uri.parse("package:" + context.getPackageName()));
					final ExactAlarmRequestCallback callback = new ExactAlarmRequestCallback(owner, callId);
					final ActivityLaunchTask task = new ActivityLaunchTask(owner, intent, callback, 1);
					((Activity)context).runOnUiThread(task);
				}
				else {
					owner.dispatchEvent(callId, Boolean.TRUE);
				}
				break;
			}

			// Alarm IDs can only be read from the database, so every alarm is cancelled before the
			// database file is deleted. Without an AlarmManager service nothing is touched, yet
			// success is still reported.
			case METHOD_CANCEL_ALL: {
				final Context context = owner.context;
				if (context.getSystemService(Context.ALARM_SERVICE) instanceof AlarmManager) {
					final LocalNotificationDatabase database = new LocalNotificationDatabase(context);
					final String[] IDs = database.listAlertIds();
					if (null != IDs) {
						for (final String ID : IDs) {
							LocalNotificationScheduler.cancel(context, ID);
						}
					}

					final File dbPath = context.getDatabasePath("api_local_notification.db");
					if (null != dbPath) {
						SQLiteDatabase.deleteDatabase(dbPath);
					}
				}

				owner.dispatchEvent(callId);
				break;
			}

			// Any other code here, including the schedule and cancel codes that need arguments,
			// answers 0.
			default: {
				owner.dispatchEvent(callId, 0);
			}
		}
	}

	@Override
	public void invoke(final @NonNull String callId,	@NonNull final JSONObject args) {
		switch (operation) {
			case METHOD_SCHEDULE: {
				// NOW is read once so the fireDate default equals it exactly: with no fireDate,
				// fireDate == NOW, which passes the check below and fires at once.
				final long NOW = System.currentTimeMillis();

				final String ID;
				final String title;
				final String subtitle;
				final String body;
				final String action;
				final String uri;
				final long fireDate;
				final int badge;
				final String interval;
				final String channelId;

				try {
					// A missing alertId becomes a random UUID with dashes removed, giving 32
					// lowercase hex characters. alertBody and channelId are required, and any
					// parse failure answers error 1.
					ID = JSONUtilities.optString(args,
							"alertId", UUID.randomUUID()
							.toString().replace("-", "").toLowerCase())
							.get();
					title = JSONUtilities.optString(args, "alertTitle", null).orNull();
					subtitle = JSONUtilities.optString(args, "alertSubTitle", null).orNull();
					body = JSONUtilities.getString("alertBody", args).get();
					action = JSONUtilities.optString(args, "alertAction", null).orNull();
					uri = JSONUtilities.optString(args, "uri", null).orNull();
					fireDate = JSONUtilities.optLong(args, "fireDate", NOW).get();
					badge = JSONUtilities.optInt(args, "badge", 0).get();
					interval = JSONUtilities.optString(args, "repeatInterval", null).orNull();
					channelId = JSONUtilities.getString("channelId", args).get();
				} catch (final JSONException | NoSuchElementException e) {
					owner.sendErrorCode(callId, 1);
					break;
				}

				// Past dates are rejected, e.g. NOW - 1 answers error 1.
				if (fireDate < NOW) {
					owner.sendErrorCode(callId, 1);
					break;
				}

				final LocalNotificationScheduler.RepeatInterval REPEAT_INTERVAL;
				if (null == interval) {
					REPEAT_INTERVAL = LocalNotificationScheduler.RepeatInterval.NONE;
				}
				else {
					// An unknown value such as "year" answers error 1; the return has the same
					// effect as break, since nothing follows the outer switch.
					switch (interval) {
						case "minute": {
							REPEAT_INTERVAL = LocalNotificationScheduler.RepeatInterval.MINUTE;
							break;
						}

						case "hour": {
							REPEAT_INTERVAL = LocalNotificationScheduler.RepeatInterval.HOUR;
							break;
						}

						case "day": {
							REPEAT_INTERVAL = LocalNotificationScheduler.RepeatInterval.DAY;
							break;
						}

						case "week": {
							REPEAT_INTERVAL = LocalNotificationScheduler.RepeatInterval.WEEK;
							break;
						}

						case "month": {
							REPEAT_INTERVAL = LocalNotificationScheduler.RepeatInterval.MONTH;
							break;
						}

						default: {
							owner.sendErrorCode(callId, 1);
							return;
						}
					}
				}

				// Exact alarms need an explicit grant from Android 12 on
				boolean canSchedule = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					final AlarmManager alarmManager = owner.alarmManager;
					if (null == alarmManager || !alarmManager.canScheduleExactAlarms()) {
						canSchedule = false;
					}
				}

				// Missing exact-alarm access answers 1000, which is kept apart from the argument
				// error 1.
				if (!canSchedule) {
					owner.sendErrorCode(callId, 1000);
					break;
				}

				final Uri targetUri;
				if (null != uri) {
					targetUri = Uri.parse(uri);
				}
				else {
					targetUri = null;
				}

				final Context context = owner.context;
				final LocalNotificationDatabase database = new LocalNotificationDatabase(context);
				final long timestamp = System.currentTimeMillis();
				// Optional fields are put only when present, so absent ones are left out of the
				// insert entirely.
				final ContentValues values = new ContentValues();
				values.put("alert_id", ID);
				if (null != title) {
					values.put("alert_title", title);
				}
				if (null != subtitle) {
					values.put("alert_subtitle", subtitle);
				}
				values.put("alert_body", body);
				if (null != action) {
					values.put("alert_action", action);
				}
				if (null != targetUri) {
					values.put("uri", targetUri.toString());
				}
				values.put("fire_date", fireDate);
				values.put("badge", badge);
				values.put("interval", REPEAT_INTERVAL.key);
				values.put("channel_id", channelId);
				values.put("created", timestamp);
				values.put("updated", timestamp);

				// The insert runs in a transaction. An SQLiteException is swallowed and leaves
				// rowId at -1, and the finally block always ends the transaction and closes the
				// handle.
				final SQLiteDatabase db = database.openHelper.getWritableDatabase();
				db.beginTransaction();
				long rowId = -1L;
				try {
					rowId = db.insert("Schedule", null, values);
					db.setTransactionSuccessful();
				} catch (final SQLiteException ignore) {
				} finally {
					db.endTransaction();
					db.close();
				}

				// The alarm is set only after a row exists. insert returns -1 on failure, so any
				// positive rowId counts as stored, and the reply carries the ID, including a
				// generated one.
				if (0L < rowId) {
					LocalNotificationScheduler.schedule(context,
							ID, fireDate, REPEAT_INTERVAL);
				}

				if (0L < rowId) {
					owner.dispatchEvent(callId, ID);
				}
				else {
					owner.sendError(callId, null);
				}
				break;
			}

			case METHOD_CANCEL: {
				final String alertId;
				try {
					alertId = JSONUtilities.getString("alertId", args).get();
				} catch (final JSONException | NoSuchElementException e) {
					owner.sendErrorCode(callId, 1);
					break;
				}

				final Context context = owner.context;

				// The alarm is cancelled before the row is looked at, so it goes even when
				// deleteSchedule then fails and error 1 is sent.
				LocalNotificationScheduler.cancel(context, alertId);
				final LocalNotificationDatabase database = new LocalNotificationDatabase(context);

				if (database.deleteSchedule(alertId)) {
					owner.dispatchEvent(callId);
				}
				else {
					owner.sendErrorCode(callId, 1);
				}
				break;
			}

			// Other codes echo the badge argument, defaulting to 0; a bad value answers error 1.
			default: {
				final int badge;
				try {
					badge = JSONUtilities.optInt(args, "badge", 0).get();
				} catch (final JSONException e) {
					owner.sendErrorCode(callId, 1);
					break;
				}

				owner.dispatchEvent(callId, badge);
			}
		}
	}
}
