/*
 * Exercises the firebase_messaging executor end to end through a Page, with scripts captured by
 * ScriptRecorder. Commands are sent with page.call, and their answers are waited for by idling,
 * because some come back later. Results are parsed in two ways. Successes are matched against a
 * regex for the HybridApp call and its arguments. Errors are matched by the HybridApp_onError
 * prefix and their JSON object. Incoming pushes are simulated by broadcasting the FCM receive
 * intent to the app's own package, and the resulting onMessageReceived script is parsed back into
 * JSON. Restarting the page checks what survives in stored state.
 */
package jp.co.gallarix.hybridapp.appbase.api.firebase_messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.gallarix.hybridapp.appbase.Page;
import jp.co.gallarix.hybridapp.appbase.ScriptRecorder;
import jp.co.gallarix.hybridapp.appbase.plugin.PluginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecorder.class)
public class FirebaseMessagingTest {
    /**
     * Group 1 is the quoted name after the executor, either the callback id or an event name;
     * group 2 is whatever follows, and is absent when the success carries no value.
     */
    private static final Pattern EVENT = Pattern.compile("\\('HybridApp', 'firebase_messaging', '([^']+)'(?:, (.*))?\\);$");
    private Page page;

    @Before
    public void start() {
        page = new Page();
    }

    /** The first script that answers the command, once it comes. */
    private String answer(String method, String args) {
        List<String> scripts = page.call("firebase_messaging", method, args);
        // Idles up to 100 times for 20 ms each, about 2 s, until a script appears; get(0) then
        // throws if none came.
        for (int i = 0; scripts.isEmpty() && i < 100; i++) scripts = page.idle(20);
        return scripts.get(0);
    }

    /** The values of a success, or null when it has none. */
    private String ok(String method, String args) {
        // find rather than matches, because the script has a prefix before the opening
        // parenthesis.
        Matcher event = EVENT.matcher(answer(method, args));
        assertTrue(event.find());
        return event.group(2);
    }

    private JSONObject error(String method, String args) throws Exception {
        String script = answer(method, args);
        assertTrue(script, script.startsWith("window['HybridApp_onError']"));
        // The error object is cut from the first "{" to the last "}" of the script.
        return new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1));
    }

    private List<String> push(String... extras) {
        Bundle bundle = new Bundle();
        // Extras are given as pairs: even positions are names, odd positions their string values.
        for (int i = 0; i < extras.length; i += 2) bundle.putString(extras[i], extras[i + 1]);
        return page.broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(page.activity.getPackageName()).putExtras(bundle));
    }

    /** The message that the page is told of when the extras are pushed. */
    private JSONObject received(String... extras) throws Exception {
        Matcher event = EVENT.matcher(push(extras).get(0));
        assertTrue(event.find());
        assertEquals("onMessageReceived", event.group(1));
        // Group 2 begins with a quoted 32-hex-digit id and ", ": 32 + 2 quotes + 2 = 36
        // characters, so substring(36) is the message object.
        assertTrue(event.group(2).matches("\"[0-9a-f]{32}\", \\{.*"));
        return new JSONObject(event.group(2).substring(36));
    }

    @Test
    public void tokenIsKeptUntilDeleted() {
        String token = ok("getToken", null);
        // Quoted 36 characters of hex digits and dashes, the shape of a UUID.
        assertTrue(token, token.matches("\"[0-9a-f-]{36}\""));
        assertEquals(token, ok("getToken", null));
        // deleteToken succeeds without a value, so group 2 is null; the token fetched afterwards
        // must be new.
        assertNull(ok("deleteToken", null));
        assertNotEquals(token, ok("getToken", null));
    }

    @Test
    public void settingsAreStoredAndRead() {
        // Auto init starts enabled, and BigQuery export starts disabled.
        assertEquals("true", ok("isAutoInitEnabled", null));
        assertNull(ok("setAutoInitEnabled", "{\"enable\":false}"));
        assertEquals("false", ok("isAutoInitEnabled", null));
        assertEquals("false", ok("deliveryMetricsExportToBigQueryEnabled", null));
        // With no enable field the export setting ends up true.
        assertNull(ok("setDeliveryMetricsExportToBigQuery", "{}"));
        assertEquals("true", ok("deliveryMetricsExportToBigQueryEnabled", null));
    }

    @Test
    public void topicsAreSubscribedAndUnsubscribed() throws Exception {
        assertNull(ok("subscribeToTopic", "{\"topic\":\"news\"}"));
        assertNull(ok("unsubscribeFromTopic", "{\"topic\":\"news\"}"));
        // A topic containing a space is refused with 1001 and a message naming it; a missing topic
        // is an argument error, code 1.
        JSONObject refused = error("subscribeToTopic", "{\"topic\":\"a b\"}");
        assertEquals(1001, refused.getInt("code"));
        assertEquals("Invalid topic name: a b", refused.getString("message"));
        assertEquals(1, error("unsubscribeFromTopic", "{}").getInt("code"));
    }

    @Test
    public void upstreamMessageIsBroadcast() throws Exception {
        // The receiver becomes google.to even though the message also holds a google.to, message
        // values are sent as strings (5 becomes "5"), and a ttl of 0 adds no google.ttl extra.
        assertNull(ok("send", "{\"receiver\":\"to@x\",\"messageId\":\"m1\",\"message\":{\"n\":5,\"google.to\":\"y\"},\"ttl\":0}"));
        Intent sent = page.lastBroadcast();
        assertEquals("com.google.android.gcm.intent.SEND", sent.getAction());
        assertEquals("com.google.android.gms", sent.getPackage());
        assertEquals("to@x", sent.getStringExtra("google.to"));
        assertEquals("m1", sent.getStringExtra("google.message_id"));
        assertEquals("5", sent.getStringExtra("n"));
        assertNull(sent.getStringExtra("google.ttl"));
        // A missing receiver is code 1, while an empty one gets past that check and fails with 4.
        assertEquals(1, error("send", "{}").getInt("code"));
        assertEquals(4, error("send", "{\"receiver\":\"\"}").getInt("code"));
    }

    @Test
    public void receivedMessagesReachThePageAndAreKept() throws Exception {
        // Only "score" lands in data; "from" and the google.* extras are read into fields, so
        // sentTime is 17, and the non-numeric ttl "x" becomes 0.
        JSONObject message = received("from", "1", "google.sent_time", "17", "google.ttl", "x", "score", "10");
        assertEquals("{\"score\":\"10\"}", message.getJSONObject("data").toString());
        assertEquals(17, message.getLong("sentTime"));
        assertEquals(0, message.getInt("ttl"));
        // A delivered priority of "normal" is reported as 2, and gcm.n.e with gcm.n.title produce
        // a notification carrying the title.
        message = received("google.delivered_priority", "normal", "gcm.n.e", "1", "gcm.n.title", "Hi");
        assertEquals(2, message.getInt("priority"));
        assertEquals("Hi", message.getJSONObject("notification").getString("title"));

        // Both pushed messages must still be listed after a restart; the second is removed by uuid
        // and only the first remains.
        page.restart();
        JSONArray listed = new JSONArray(ok("getBackgroundMessages", null));
        assertEquals(2, listed.length());
        String kept = listed.getJSONObject(0).getString("uuid");
        assertNull(ok("removeBackgroundMessage", "{\"uuid\":\"" + listed.getJSONObject(1).getString("uuid") + "\"}"));
        listed = new JSONArray(ok("getBackgroundMessages", null));
        assertEquals(1, listed.length());
        assertEquals(kept, listed.getJSONObject(0).getString("uuid"));
    }

    @Test
    public void withoutThePluginNothingIsDone() throws Exception {
        // Registering null in place of the plugin removes it, so plugin-backed commands answer
        // 1000.
        PluginManager.getInstance().registerPlugin("firebase_messaging", null);
        assertEquals(1000, error("getToken", null).getInt("code"));
        assertEquals(1000, error("getBackgroundMessages", null).getInt("code"));
        assertEquals(1000, error("removeBackgroundMessage", "{}").getInt("code"));
        // A malformed argument is still code 1, so arguments are checked before the missing plugin
        // matters, and a push then reaches no script.
        assertEquals(1, error("setAutoInitEnabled", "{\"enable\":\"x\"}").getInt("code"));
        assertTrue(push("score", "10").isEmpty());
    }
}
