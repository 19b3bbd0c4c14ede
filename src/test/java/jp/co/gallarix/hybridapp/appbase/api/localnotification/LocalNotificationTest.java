/*
 * Tests schedule, fire, tap and cancel local notifications through the page, with Robolectric's
 * ShadowAlarmManager standing in for the alarm service. Before each test, the notification
 * permission and exact alarms are granted, so scheduling succeeds unless a test takes the grant
 * away. The call helper requires exactly one script and cuts it down to whatever follows the call
 * id. alarmIds lists the alert id of each pending alarm, and page.fire and page.click deliver an
 * alarm or a notification tap to the app.
 */
package jp.co.gallarix.hybridapp.appbase.api.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import java.util.List;

import jp.co.gallarix.hybridapp.appbase.Page;
import jp.co.gallarix.hybridapp.appbase.ScriptRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** Local notifications through the page: exact-alarm grant, schedule, fire, cancel, channels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecorder.class)
public class LocalNotificationTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86400000L;
    private Page page;
    private NotificationManager manager;

    @Before
    public void start() {
        page = new Page();
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        manager = (NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The one script the call produced: its success or error, from its values on. */
    private String call(String method, String args) {
        List<String> scripts = page.call("localnotification", method, args);
        assertEquals(scripts.toString(), 1, scripts.size());
        // The lazy regex removes everything through the first id-N and its closing quote. For
        // example, "...'id-2', \"b\");" becomes ", \"b\");", and a bare success "...'id-2');"
        // becomes ");".
        return scripts.get(0).replaceFirst("^.*?id-\\d+['\"]", "");
    }

    private String schedule(String id, long fireDate, String more) {
        // more is spliced in after fireDate, so it must begin with a comma; the body is always
        // "Body " followed by the id.
        return call("schedule", "{\"alertId\":\"" + id + "\",\"alertBody\":\"Body " + id + "\",\"fireDate\":" + fireDate + more + "}");
    }

    private String alarmIds() {
        StringBuilder ids = new StringBuilder();
        // Each alarm's PendingIntent holds the alert id in its "alert_id" extra; ids are
        // space-joined, giving "" when no alarm is set.
        for (ShadowAlarmManager.ScheduledAlarm alarm : page.alarms())
            ids.append(shadowOf(alarm.operation).getSavedIntent().getStringExtra("alert_id")).append(' ');
        return ids.toString().trim();
    }

    @Test
    public void exactAlarmGrant() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertEquals(", false);", call("canScheduleExactAlarms", null));
        // Without the exact-alarm grant, schedule fails with 1000 and leaves no alarm behind.
        assertEquals(", {\"code\":1000,\"message\":null});", schedule("a", System.currentTimeMillis() + DAY, ",\"channelId\":\"general\""));
        assertEquals("", alarmIds());
        page.call("localnotification", "requestScheduleExactAlarm", null);
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", page.lastIntent().getAction());
        // The settings request targets this app through a package: URI.
        assertEquals("package:jp.co.gallarix.hybridapp.appbase", page.lastIntent().getDataString());
        // A cancelled settings screen answers the request with false.
        assertTrue(page.answerActivity(Activity.RESULT_CANCELED, null).get(0).endsWith(", false);"));
    }

    @Test
    public void scheduleFireAndRepeat() throws Exception {
        // A successful schedule answers with the alert id as a string.
        assertEquals(", \"b\");", schedule("b", System.currentTimeMillis() + DAY / 2, ",\"channelId\":\"alerts\""));
        long soon = System.currentTimeMillis() + 1000;
        assertEquals(", \"a\");", schedule("a", soon, ",\"alertTitle\":\"Title a\",\"uri\":\"https://example.com/a\",\"repeatInterval\":\"day\",\"channelId\":\"general\""));
        // Alert a is due in a second and b in half a day, and a is listed first.
        assertEquals("a b", alarmIds());
        // Sleeps until just after a's fire date, so its alarm is due when fired.
        Thread.sleep(soon + 100 - System.currentTimeMillis());

        page.fire(1);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("general", posted.getChannelId());
        assertEquals("Title a", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body a", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap intent carries the notification's uri as a Uri parcelable under
        // "native_notification_click_url".
        assertEquals(Uri.parse("https://example.com/a"), shadowOf(posted.contentIntent).getSavedIntent().getParcelableExtra("native_notification_click_url"));
        // Firing created the configured channel "general" and its group "app" on the manager.
        NotificationChannel channel = manager.getNotificationChannel("general");
        assertEquals("General", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        assertEquals("Notifications of the app", manager.getNotificationChannelGroup("app").getDescription());
        // The daily one is set again a day after its fire date.
        assertEquals("b a", alarmIds());
        // The repeat is set to exactly soon + DAY, which counts from the fire date and not from
        // the moment it fired.
        assertEquals(soon + DAY, page.alarms().get(1).triggerAtTime);

        // Without a title the app's label stands; a one-time schedule is gone once fired.
        page.fire(1);
        // The notification id is the alert id's hashCode, posted with a null tag.
        assertEquals("HybridApp", shadowOf(manager).getNotification(null, "b".hashCode()).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("alerts").getImportance());
        assertEquals("a", alarmIds());
        // Once b has fired it is no longer scheduled, so cancelling it gives code 1.
        assertEquals(", {\"code\":1,\"message\":null});", call("cancel", "{\"alertId\":\"b\"}"));
    }

    @Test
    public void tapOpensTheNotificationsUrl() throws Exception {
        long soon = System.currentTimeMillis() + 500;
        schedule("a", soon, ",\"uri\":\"https://example.com/news/42\",\"channelId\":\"general\"");
        Thread.sleep(soon + 100 - System.currentTimeMillis());
        page.fire(1);
        // Tapping the posted notification makes the page's WebView load the alert's uri.
        page.click(1);
        assertEquals("https://example.com/news/42", shadowOf(page.activity.fragment.webView).getLastLoadedUrl());
    }

    @Test
    public void channelNotInConfigPostsNothing() throws Exception {
        assertEquals(", \"c\");", schedule("c", System.currentTimeMillis() + DAY, ",\"channelId\":\"none\""));
        // Scheduling on the unknown channel "none" succeeds, but firing posts nothing and creates
        // no channel.
        page.fire(1);
        assertEquals(0, shadowOf(manager).size());
        assertNull(manager.getNotificationChannel("none"));
    }

    @Test
    public void cancelAndCancelAll() {
        long later = System.currentTimeMillis() + DAY;
        schedule("a", later, ",\"channelId\":\"general\"");
        schedule("b", later + 1, ",\"channelId\":\"general\"");
        // A successful cancel answers with just the id, so nothing follows it but ");".
        assertEquals(");", call("cancel", "{\"alertId\":\"b\"}"));
        assertEquals("a", alarmIds());
        assertEquals(", {\"code\":1,\"message\":null});", call("cancel", "{\"alertId\":\"b\"}"));
        // A cancel without alertId is rejected with code 1.
        assertEquals(", {\"code\":1,\"message\":null});", call("cancel", "{}"));
        schedule("b", later + 1, ",\"channelId\":\"general\"");
        assertEquals(");", call("cancelAll", null));
        assertEquals("", alarmIds());
        assertEquals(", {\"code\":1,\"message\":null});", call("cancel", "{\"alertId\":\"a\"}"));
    }

    @Test
    public void scheduleRejectsBadArguments() {
        long later = System.currentTimeMillis() + DAY;
        String error = ", {\"code\":1,\"message\":null});";
        assertEquals(error, call("schedule", "{\"channelId\":\"general\"}"));
        assertEquals(error, call("schedule", "{\"alertBody\":\"x\"}"));
        // A fire date 1000 ms after the epoch lies in the past, so it is rejected; so is an
        // unknown repeatInterval below.
        assertEquals(error, schedule("a", 1000, ",\"channelId\":\"general\""));
        assertEquals(error, schedule("a", later, ",\"channelId\":\"general\",\"repeatInterval\":\"fortnight\""));
        assertEquals("", alarmIds());
    }

    @Test
    public void startDeletesChannelsNotInConfig() {
        manager.createNotificationChannelGroup(new NotificationChannelGroup("old", "Old"));
        manager.createNotificationChannel(new NotificationChannel("stale", "Stale", NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannel(new NotificationChannel("general", "General", NotificationManager.IMPORTANCE_DEFAULT));
        // On restart, channels and groups that the config does not name are deleted, and
        // configured ones are kept.
        page.restart();
        assertNull(manager.getNotificationChannel("stale"));
        assertNull(manager.getNotificationChannelGroup("old"));
        assertEquals("General", manager.getNotificationChannel("general").getName());
    }
}
