/*
 * Robolectric tests that drive the geolocation and notification executors through a Page whose web
 * view is a ScriptRecorder, so every script sent to the page is captured as a string. Each test
 * checks which Android permissions the activity asked for, then answers the request and reads the
 * verdict from the last recorded script. A success ends with the executor name and callback id; a
 * refusal is an error object with code 1000 or 1001. MultiTask is also built directly with
 * hand-made result maps to pin down how it decides.
 */
package jp.co.gallarix.hybridapp.appbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import app.tasks.MultiTask;

import java.util.List;
import java.util.Map;

import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecorder.class)
public class PermissionsTest {
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String NOTIFY = Manifest.permission.POST_NOTIFICATIONS;

    private final Page page = new Page();

    /**
     * Passes the whole script list as the failure message so a mismatch shows every script; an
     * empty list fails with IndexOutOfBoundsException from get(-1).
     */
    private static void assertLast(List<String> scripts, String end) {
        assertTrue(scripts.toString(), scripts.get(scripts.size() - 1).endsWith(end));
    }

    @Test
    public void geolocationRequestsLocationAndSucceedsWhenGranted() {
        page.call("geolocation", "requestPermission", null);
        // assertArrayEquals is order-sensitive, so fine location must be requested before coarse.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, COARSE},
                shadowOf(page.activity).getLastRequestedPermission().requestedPermissions);
        // A success quotes the executor name and the id with single quotes; the first call on a
        // fresh Page gets id-1.
        assertLast(page.answerPermissions(true), "'geolocation', 'id-1');");
    }

    @Test
    public void notificationRequestsPostNotificationsAndFailsWhenDenied() {
        page.call("notification", "requestPermission", null);
        assertArrayEquals(new String[] {NOTIFY}, shadowOf(page.activity).getLastRequestedPermission().requestedPermissions);
        // A refusal of the notification permission is reported as code 1001 with a null message,
        // and the id is double-quoted inside the error call.
        assertLast(page.answerPermissions(false), "\"id-1\", {\"code\":1001,\"message\":null});");
    }

    /** What MultiTask answers for a result map: locations missing count as denied, notifications missing are skipped. */
    @Test
    public void multiTaskDecidesFromTheResultMap() {
        ApiExecutor geolocation = page.activity.bridge.executors.get("geolocation");
        ApiExecutor notification = page.activity.bridge.executors.get("notification");
        // An empty map for a location permission yields error 1000; the answer is then read from
        // the scripts page.idle collects.
        new MultiTask(geolocation, COARSE, "a", 9).onResult(Map.of());
        assertLast(page.idle(50), "\"a\", {\"code\":1000,\"message\":null});");
        // COARSE is asked for but absent from the map, yet the granted NOTIFY alone makes this a
        // success.
        new MultiTask(notification, new String[] {NOTIFY, COARSE}, "b", 10).onResult(Map.of(NOTIFY, true));
        assertLast(page.idle(50), "'notification', 'b');");
        // Refused, but one of those asked for is held already: 1000.
        shadowOf(page.activity.getApplication()).grantPermissions(COARSE);
        new MultiTask(notification, new String[] {NOTIFY, COARSE}, "c", 10).onResult(Map.of(NOTIFY, false));
        assertLast(page.idle(50), "\"c\", {\"code\":1000,\"message\":null});");
    }
}
