package jp.co.gallarix.hybridapp.appbase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import capture.FocusAction;

import jp.co.gallarix.hybridapp.appbase.api.barcode.Barcode;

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
 * result OK|CANCELED [URI] returns a result (with a data URI) to the activity started for one
 * answer VALUE             what the page's next script evaluates to
 * intent                   prints the last intent the app started
 * window                   prints the window's flags, brightness and requested orientation
 * wait MS                  lets the app run for MS milliseconds
 * restart                  finishes the activity and starts it again
 * frame FORMAT TEXT        shows the camera a frame holding TEXT as a zxing FORMAT code (QR_CODE, EAN_13...)
 * pinch FACTOR | tap X Y   touches the barcode preview; prints the camera's zoom and focus point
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
                    Intent data = words.length > 2 ? new Intent().setData(Uri.parse(words[2])) : null;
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
                case "frame":
                    Page.cameraFrame(words[1], words[2]);
                    break;
                case "pinch":
                case "tap":
                    Barcode barcode = (Barcode) page.activity.bridge.executors.get("barcode");
                    float f = Float.parseFloat(words[1]);
                    if (words[0].equals("tap")) {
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
