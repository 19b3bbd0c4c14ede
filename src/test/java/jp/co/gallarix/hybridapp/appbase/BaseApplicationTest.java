/*
 * Checks that a push message received before any activity exists is kept by the application. It is
 * then handed to the page once the launcher activity starts and the page calls
 * getBackgroundMessages.
 */
package jp.co.gallarix.hybridapp.appbase;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecorder.class)
public class BaseApplicationTest {

    @Test
    public void messageThatStartsTheAppIsKeptForThePage() throws Exception {
        // The message starts the app's process: the application alone has run, no activity.
        Page page = new Page(false);
        // The package restricts the broadcast to this app's receivers.
        page.broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("score", "10"));
        page.start(null);
        String script = page.call("firebase_messaging", "getBackgroundMessages", null).get(0);
        // Cuts the JSON array out of the script, from the "[" after ", " to the last "]", which
        // closes the array.
        JSONArray listed = new JSONArray(script.substring(script.indexOf(", [") + 2, script.lastIndexOf(']') + 1));
        assertEquals(1, listed.length());
        assertEquals("10", listed.getJSONObject(0).getJSONObject("remoteMessage").getJSONObject("data").getString("score"));
    }
}
