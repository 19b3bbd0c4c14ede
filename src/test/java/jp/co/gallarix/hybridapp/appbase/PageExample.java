package jp.co.gallarix.hybridapp.appbase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import capture.FocusAction;

import jp.co.gallarix.hybridapp.appbase.api.barcode.Barcode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Starts the app and plays the page and the host from standard input, one line each:
 * <pre>
 * API METHOD [JSON]        the page calls the command, e.g. device getDisplayInfo
 * grant | deny             answers the pending permission request
 * result OK|CANCELED [URI...] returns a result (with a data URI, or several as ClipData) to the
 *                          activity started for one; a URI with no scheme is a file in the app's files dir
 * answer VALUE             what the page's next script evaluates to
 * intent                   prints the last intent the app started, with its extras
 * screen                   opens the web view screen the app asked for and prints its views
 * tap WORD                 taps the screen's button with that word
 * window                   prints the window's flags, brightness and requested orientation
 * wait MS                  lets the app run for MS milliseconds
 * restart                  finishes the activity and starts it again
 * url                      prints the URL the web view loaded last
 * serve                    starts a {@link TransferServer} over the files dir; $SERVER is its URL
 * received                 prints the last request that server received
 * zip PATH ENTRY...        writes a zip archive ({@link TransferServer#zip}) in the files dir
 * ls PATH                  lists the files under PATH in the files dir, with sizes and CRC-32
 * exactalarms on|off       grants or withdraws exact alarms, as the system's settings screen does
 * alarms                   prints the alarms the app has set, the earliest first
 * fire N                   fires the Nth of those alarms
 * notifications            prints the posted notifications
 * click N                  taps the Nth of those notifications: the launcher activity starts again with its intent
 * push JSON                delivers a push message with the JSON's strings as its extras; later
 *                          lines may name the key the app stored it under as $key. Before the
 *                          first other line, no activity has started: the application alone gets it
 * broadcast                prints the last broadcast sent
 * frame FORMAT TEXT        shows the camera a frame holding TEXT as a zxing FORMAT code (QR_CODE, EAN_13...)
 * pinch FACTOR | touch X Y  touches the barcode preview; prints the camera's zoom and focus point
 * overlay                  prints the views over the web view and the boxes the barcode overlay draws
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
        Page page = new Page(false);
        TransferServer server = null;
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String key = "";
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim().replace("$key", key);
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (page.activity == null && !line.startsWith("push ")) {
                page.start(null);
                print(page.idle(100));
            }
            System.out.println("> " + line);
            if (server != null) line = line.replace("$SERVER", server.url);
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
                    System.out.println("intent: " + (intent == null ? null : intent.toUri(0))
                            + (intent == null || intent.getExtras() == null ? "" : " extras=" + intent.getExtras()));
                    break;
                case "window":
                    WindowManager.LayoutParams params = page.activity.getWindow().getAttributes();
                    System.out.println("window: flags=0x" + Integer.toHexString(params.flags)
                            + " keepScreenOn=" + ((params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
                            + " brightness=" + params.screenBrightness
                            + " orientation=" + page.activity.getRequestedOrientation()
                            + " finishing=" + page.activity.isFinishing());
                    break;
                case "screen":
                    System.out.println("screen: " + describe(page.openScreen().findViewById(android.R.id.content)));
                    break;
                case "tap":
                    print(page.tap(rest));
                    break;
                case "wait":
                    print(page.idle(Long.parseLong(words[1])));
                    break;
                case "push":
                    Bundle extras = new Bundle();
                    JSONUtilities.copyToBundle(extras, new JSONObject(rest));
                    List<String> scripts = page.broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                            .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtras(extras));
                    print(scripts);
                    Matcher stored = Pattern.compile("\"([0-9a-f]{32})\"").matcher(String.join("", scripts));
                    if (stored.find()) key = stored.group(1);
                    break;
                case "broadcast":
                    Intent sent = page.lastBroadcast();
                    System.out.println("broadcast: " + (sent == null ? null : sent.toUri(0)));
                    break;
                case "frame":
                    Page.cameraFrame(words[1], words[2]);
                    break;
                case "pinch":
                case "touch":
                    Barcode barcode = (Barcode) page.activity.bridge.executors.get("barcode");
                    float f = Float.parseFloat(words[1]);
                    if (words[0].equals("touch")) {
                        page.touch(barcode.previewView, MotionEvent.ACTION_DOWN, Float.parseFloat(words[2]), f);
                        page.touch(barcode.previewView, MotionEvent.ACTION_UP, Float.parseFloat(words[2]), f);
                    } else {
                        page.touch(barcode.previewView, MotionEvent.ACTION_DOWN, 100, 0);
                        page.touch(barcode.previewView, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 100, 0, 200);
                        page.touch(barcode.previewView, MotionEvent.ACTION_MOVE, 100, 0, 250);
                        page.touch(barcode.previewView, MotionEvent.ACTION_MOVE, 100, 0, 250 * f);
                        page.touch(barcode.previewView, MotionEvent.ACTION_POINTER_UP | 1 << 8, 100, 0, 250 * f);
                        page.touch(barcode.previewView, MotionEvent.ACTION_UP, 100, 0);
                    }
                    FocusAction focus = barcode.camera.focus;
                    System.out.println("camera: zoom=" + barcode.camera.zoom.ratio
                            + (focus == null ? "" : " focus=" + focus.point.x + "," + focus.point.y));
                    break;
                case "overlay":
                    for (int i = 1; i < page.activity.rootLayout.getChildCount(); i++) {
                        View view = page.activity.rootLayout.getChildAt(i);
                        System.out.println("view: " + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                                + " at " + view.getLeft() + "," + view.getTop());
                        if (view instanceof Barcode.OverlayView) ((Barcode.OverlayView) view).onDraw(new Canvas() {
                            @Override
                            public void drawRoundRect(RectF box, float rx, float ry, Paint paint) {
                                System.out.println("box: " + box.toShortString() + " radius " + rx + " #" + Integer.toHexString(paint.getColor()));
                            }

                            @Override
                            public void drawRect(RectF box, Paint paint) {
                                drawRoundRect(box, 0, 0, paint);
                            }
                        });
                    }
                    break;
                case "restart":
                    page.restart();
                    print(page.idle(100));
                    break;
                case "url":
                    System.out.println("url: " + shadowOf(page.activity.fragment.webView).getLastLoadedUrl());
                    break;
                case "serve":
                    server = new TransferServer(files);
                    System.out.println("serve: " + server.url);
                    break;
                case "received":
                    System.out.println("received: " + server.requests.get(server.requests.size() - 1));
                    break;
                case "zip":
                    TransferServer.zip(new File(files, words[1]), words[2].split("\\s+"));
                    break;
                case "ls":
                    for (String file : TransferServer.list(new File(files, words[1]), "")) System.out.println("ls: " + file);
                    break;
                case "exactalarms":
                    ShadowAlarmManager.setCanScheduleExactAlarms(words[1].equals("on"));
                    break;
                case "alarms":
                    int n = 0;
                    for (ShadowAlarmManager.ScheduledAlarm alarm : page.alarms())
                        System.out.println("alarm " + ++n + ": at=" + alarm.triggerAtTime
                                + " alert_id=" + shadowOf(alarm.operation).getSavedIntent().getStringExtra("alert_id"));
                    break;
                case "fire":
                    print(page.fire(Integer.parseInt(words[1])));
                    break;
                case "notifications":
                    NotificationManager manager = (NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    for (Notification notification : shadowOf(manager).getAllNotifications())
                        System.out.println("notification: channel=" + notification.getChannelId()
                                + " (" + manager.getNotificationChannel(notification.getChannelId()).getName() + ")"
                                + " title=" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                                + " text=" + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                                + " click=" + shadowOf(notification.contentIntent).getSavedIntent().getExtras());
                    break;
                case "click":
                    print(page.click(Integer.parseInt(words[1])));
                    break;
                default:
                    String json = words.length > 2 ? words[2] : null;
                    if (json != null) new JSONObject(json);
                    print(page.call(words[0], words[1], json));
                    break;
            }
        }
    }

    /** Text as "text", a button as [word], a web view as its URL, a group as its children in (). */
    private static String describe(View view) {
        if (view instanceof WebView) return ((WebView) view).getUrl();
        if (view instanceof Button) return "[" + ((Button) view).getText() + "]";
        if (view instanceof TextView) return "\"" + ((TextView) view).getText() + "\"";
        StringBuilder views = new StringBuilder("(");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.append(i == 0 ? "" : " ").append(describe(((ViewGroup) view).getChildAt(i)));
        }
        return views.append(")").toString();
    }

    private static void print(List<String> scripts) {
        for (String script : scripts) System.out.println("script: " + script);
    }
}
