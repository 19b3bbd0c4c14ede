/*
 * Robolectric tests drive the launcher commands through Page.call with JSON arguments and read the
 * scripts that ScriptRecorder captures. Each check looks only at how the last script ends: either
 * a success value or an error object with its code. The tests inspect the Intent each call started
 * through page.lastIntent. For commands that wait on another screen, they deliver the answer with
 * page.answerActivity, page.openScreen and page.tap.
 */
package jp.co.gallarix.hybridapp.appbase.api.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.gallarix.hybridapp.appbase.BaseActivity;
import jp.co.gallarix.hybridapp.appbase.Page;
import jp.co.gallarix.hybridapp.appbase.ScriptRecorder;
import jp.co.gallarix.hybridapp.appbase.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecorder.class)
public class LauncherTest {

    /**
     * Only the tail of the last script is compared, so the callback prefix and the call id are
     * ignored; the whole list is the failure message, and an empty list throws
     * IndexOutOfBoundsException.
     */
    private static void assertLast(String expected, List<String> scripts) {
        assertTrue(scripts.toString(), scripts.get(scripts.size() - 1).endsWith(expected));
    }

    @Test
    public void canOpenURLAsksTheHost() {
        Page page = new Page();
        // An https URL resolves to a handler and an unknown scheme does not, so the answers are
        // true and then false.
        assertLast("true);", page.call("launcher", "canOpenURL", "{\"url\":\"https://example.com/\"}"));
        assertLast("false);", page.call("launcher", "canOpenURL", "{\"url\":\"nosuch://thing\"}"));
    }

    @Test
    public void openURLSendsTheHeaders() {
        Page page = new Page();
        // A successful openURL answers with just the call id; this is the first call on a fresh
        // page, so it is id-1.
        assertLast("'id-1');", page.call("launcher", "openURL", "{\"url\":\"https://example.com/\",\"headers\":{\"A\":\"b\"}}"));
        Intent intent = page.lastIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/", intent.getDataString());
        // Headers reach the browser as a Bundle stored under the browser's headers extra key.
        assertEquals("b", intent.getBundleExtra("com.android.browser.headers").getString("A"));
    }

    @Test
    public void launchIntentReturnsTheResult() {
        Page page = new Page();
        // With requestForResult the call produces no script yet; the answer waits for the activity
        // result.
        assertEquals(List.of(), page.call("launcher", "launchIntent",
                "{\"action\":\"android.intent.action.PICK\",\"data\":\"content://c\",\"extras\":{\"n\":2},\"requestForResult\":true}"));
        Intent intent = page.lastIntent();
        assertEquals("android.intent.action.PICK", intent.getAction());
        assertEquals(2, intent.getIntExtra("n", 0));
        // The result's data URI comes back JSON-escaped, with each slash as \/, and with an empty
        // extras object.
        assertLast("{\"data\":\"content:\\/\\/c\\/1\",\"extras\":{}});", page.answerActivity(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://c/1"))));
        page.call("launcher", "launchIntent", "{\"action\":\"android.intent.action.PICK\",\"requestForResult\":true}");
        // A cancelled activity answers error 1000.
        assertLast("{\"code\":1000,\"message\":null});", page.answerActivity(Activity.RESULT_CANCELED, null));
        // Without requestForResult the call answers at once; this is the third call on this page,
        // so the id is id-3.
        assertLast("'id-3');", page.call("launcher", "launchIntent", "{\"action\":\"a.B\",\"categories\":[\"c.D\"]}"));
        assertTrue(page.lastIntent().hasCategory("c.D"));
        // After checkActivities(true), Robolectric throws when no activity resolves an intent, so
        // "a.B" and the unknown URL scheme now fail with 1000.
        shadowOf(page.activity.getApplication()).checkActivities(true);
        assertLast("{\"code\":1000,\"message\":null});", page.call("launcher", "launchIntent", "{\"action\":\"a.B\"}"));
        assertLast("{\"code\":1000,\"message\":null});", page.call("launcher", "openURL", "{\"url\":\"nosuch://thing\"}"));
    }

    @Test
    public void canLaunchIntentResolves() {
        Page page = new Page();
        // A className is resolved against the app's declared activities, so WebViewActivity is
        // found and no.Such is not.
        assertLast("true);", page.call("launcher", "canLaunchIntent", "{\"className\":\"" + WebViewActivity.class.getName() + "\"}"));
        assertLast("false);", page.call("launcher", "canLaunchIntent", "{\"className\":\"no.Such\"}"));
        assertLast("true);", page.call("launcher", "canLaunchIntent", "{\"action\":\"android.intent.action.VIEW\",\"data\":\"https://a/\"}"));
        assertLast("false);", page.call("launcher", "canLaunchIntent", "{\"action\":\"a.B\"}"));
    }

    @Test
    public void openWebViewShowsTheToolBarsUntilClosed() {
        Page page = new Page();
        assertEquals(List.of(), page.call("launcher", "openWebView",
                "{\"url\":\"https://example.com/\",\"toolBar\":{\"top\":{\"title\":\"T\",\"buttons\":[\"close\"]},\"bottom\":{\"height\":30}}}"));
        WebViewActivity screen = page.openScreen();
        assertEquals(BaseActivity.LaunchMode.LAUNCHER_API, screen.launchMode);
        assertEquals("https://example.com/", screen.fragment.webView.getUrl());
        // The tool bars are laid out in the column that holds rootLayout: the top bar is child 0
        // and the 30-pixel bottom bar is child 2.
        LinearLayout column = (LinearLayout) screen.rootLayout.getParent();
        LinearLayout top = (LinearLayout) column.getChildAt(0);
        assertEquals("T", ((TextView) top.getChildAt(0)).getText().toString());
        assertEquals("Close", ((TextView) top.getChildAt(1)).getText().toString());
        assertEquals(30, column.getChildAt(2).getLayoutParams().height);
        BaseActivity opener = page.activity;
        page.activity = screen;
        // Calling openWebView from the opened WebViewActivity itself gives error 1003.
        assertLast("{\"code\":1003,\"message\":null});", page.call("launcher", "openWebView", "{\"url\":\"https://a/\"}"));
        page.activity = opener;
        // Tapping Close ends the screen, and only then does the first openWebView call (id-1)
        // succeed.
        assertLast("'id-1');", page.tap("Close"));
    }

    @Test
    public void badArgumentsAreError1() {
        Page page = new Page();
        // Each pair is a command plus arguments that lack a required field or give one the wrong
        // type, for example requestForResult as a string, categories as a string, an object inside
        // extras, or an unknown button "fly"; every one must answer code 1.
        String[][] calls = {{"canOpenURL", "{}"}, {"openURL", "{\"headers\":{}}"}, {"openWebView", "{}"},
                {"launchIntent", "{\"action\":\"a.B\",\"requestForResult\":\"x\"}"}, {"launchIntent", "{\"data\":\"x:y\"}"},
                {"canLaunchIntent", "{\"action\":\"a.B\",\"categories\":\"c\"}"}, {"launchIntent", "{\"action\":\"a.B\",\"extras\":{\"o\":{}}}"},
                {"openWebView", "{\"url\":\"https://a/\",\"toolBar\":{\"top\":{\"buttons\":[\"fly\"]}}}"}};
        for (String[] call : calls) {
            assertLast("{\"code\":1,\"message\":null});", page.call("launcher", call[0], call[1]));
        }
    }
}
