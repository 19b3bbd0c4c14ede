package jp.co.gallarix.hybridapp.appbase;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app and plays the page and the host from standard input, one line each:
 * <pre>
 * API METHOD [JSON]        the page calls the command, e.g. device getDisplayInfo
 * grant | deny             answers the pending permission request
 * result OK|CANCELED [URI...] returns a result (with a data URI, or several as ClipData) to the
 *                          activity started for one; a URI with no scheme is a file in the app's files dir
 * answer VALUE             what the page's next script evaluates to
 * intent                   prints the last intent the app started
 * window                   prints the window's flags, brightness and requested orientation
 * wait MS                  lets the app run for MS milliseconds
 * restart                  finishes the activity and starts it again
 * </pre>
 * Every script the app asks the WebView to evaluate is printed behind "script: ".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecorder.class)
public class PageExample {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(PageExample.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Page page = new Page();
        print(page.idle(100));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 3);
            String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : null;
            switch (words[0]) {
                case "grant":
                case "deny":
                    print(page.answerPermissions(words[0].equals("grant")));
                    break;
                case "result":
                    Intent data = null;
                    if (words.length > 2) {
                        String[] uris = words[2].split("\\s+");
                        data = new Intent();
                        for (String text : uris) {
                            Uri uri = Uri.parse(text);
                            if (uri.getScheme() == null) uri = Uri.fromFile(new File(page.activity.getFilesDir(), text));
                            if (uris.length == 1) data.setData(uri);
                            else if (data.getClipData() == null) data.setClipData(ClipData.newRawUri(null, uri));
                            else data.getClipData().addItem(new ClipData.Item(uri));
                        }
                    }
                    print(page.answerActivity(words[1].equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data));
                    break;
                case "answer":
                    ScriptRecorder.results.add(rest);
                    break;
                case "intent":
                    Intent intent = page.lastIntent();
                    System.out.println("intent: " + (intent == null ? null : intent.toUri(0)));
                    break;
                case "window":
                    WindowManager.LayoutParams params = page.activity.getWindow().getAttributes();
                    System.out.println("window: flags=0x" + Integer.toHexString(params.flags)
                            + " keepScreenOn=" + ((params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
                            + " brightness=" + params.screenBrightness
                            + " orientation=" + page.activity.getRequestedOrientation()
                            + " finishing=" + page.activity.isFinishing());
                    break;
                case "wait":
                    print(page.idle(Long.parseLong(words[1])));
                    break;
                case "restart":
                    page.restart();
                    print(page.idle(100));
                    break;
                default:
                    String json = words.length > 2 ? words[2] : null;
                    if (json != null) new JSONObject(json);
                    print(page.call(words[0], words[1], json));
                    break;
            }
        }
    }

    private static void print(List<String> scripts) {
        for (String script : scripts) System.out.println("script: " + script);
    }
}
