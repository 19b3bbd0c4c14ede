/*
 * Drives the barcode API through the page as its script would, and checks the preview placement,
 * the scan results, the gestures and each refused call. Each test builds its own Page, so call ids
 * restart at id-1 for every test. Camera frames reach the app through the camera.frame system
 * property, which Page.cameraFrame sets. Tests clear that property before a scan so it starts with
 * nothing to decode.
 */
package jp.co.gallarix.hybridapp.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;

import java.util.List;

import jp.co.gallarix.hybridapp.appbase.api.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecorder.class)
public class BarcodeTest {
    /**
     * The client size matches the 320x470 display, so page units equal view pixels: this rect
     * gives a preview 300 wide whose overlay sits 20 from the top.
     */
    private static final String RECT = "\"previewRect\":{\"x\":10,\"y\":20,\"width\":300,\"height\":200},"
            + "\"clientWidth\":320,\"clientHeight\":470";

    private final Page page = new Page();
    private final Barcode barcode = (Barcode) page.activity.bridge.executors.get("barcode");

    /**
     * Fails with every script in the message, and also when no script came, since only the last
     * one's ending is checked.
     */
    private static void assertLast(List<String> scripts, String end) {
        assertTrue(scripts.toString(), !scripts.isEmpty() && scripts.get(scripts.size() - 1).endsWith(end));
    }

    private void start(String options) {
        // Cleared so the scan starts with no frame to decode; a test supplies one later with
        // Page.cameraFrame.
        System.clearProperty("camera.frame");
        // Granted up front so startScan runs without a permission request; errorCodes leaves it
        // out to reach the denial.
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Expects the success for id-1, so start must be the test's first bridge call.
        assertLast(page.call("barcode", "startScan", "{" + RECT + options + "}"), "'barcode', 'id-1');");
    }

    /** The scripts that follow the camera's next frame. */
    private List<String> scanned() {
        // Polls in 100 ms steps, up to 51 times (at least about 5.1 s), until the camera thread
        // produces a script; an empty list means none came.
        List<String> scripts = page.idle(100);
        for (int i = 0; i < 50 && scripts.isEmpty(); i++) scripts = page.idle(100);
        return scripts;
    }

    @Test
    public void startScanReportsEachCodeInViewAndBoxesIt() throws Exception {
        start(",\"barcodeRect\":{\"color\":\"#8000FF00\"}");
        assertEquals(300, barcode.previewView.getWidth());
        assertEquals(20, barcode.overlayView.getTop());
        Page.cameraFrame("QR_CODE", "hello");
        assertLast(scanned(), "'onScanResult', [{\"format\":11,\"text\":\"hello\"}]);");
        Page.cameraFrame("EAN_13", "490123456789");
        // zxing's EAN-13 writer appends the check digit to the 12 given: the odd places sum to
        // 4+0+2+4+6+8=24 and the even places to 3×(9+1+3+5+7+9)=102, for a total of 126, so the
        // digit is 10−6=4 and the text is 4901234567894.
        assertLast(scanned(), "'onScanResult', [{\"format\":8,\"text\":\"4901234567894\"}]);");
        // After two frames the overlay holds a single box, the last frame's code, not one box per
        // scan so far.
        assertEquals(1, barcode.overlayView.graphics.size());
    }

    @Test
    public void pinchZoomsAndTapFocusesThePreview() {
        start(",\"pinchToZoom\":true,\"tapToFocus\":true");
        page.touch(barcode.previewView, MotionEvent.ACTION_DOWN, 100, 0);
        // ACTION_POINTER_DOWN | 1 << 8 puts pointer index 1 in the action's index bits, so a
        // second finger lands at x=200 while the first stays at 0.
        page.touch(barcode.previewView, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 100, 0, 200);
        page.touch(barcode.previewView, MotionEvent.ACTION_MOVE, 100, 0, 250);
        // The span between the fingers goes 200, 250, 500; the expected ratio 2 equals 500/250,
        // the growth between the two moves.
        page.touch(barcode.previewView, MotionEvent.ACTION_MOVE, 100, 0, 500);
        assertEquals(2f, barcode.camera.zoom.ratio, 0.01f);
        // Both fingers lift before the tap, so the next down and up form a single-finger tap.
        page.touch(barcode.previewView, MotionEvent.ACTION_POINTER_UP | 1 << 8, 100, 0, 500);
        page.touch(barcode.previewView, MotionEvent.ACTION_UP, 100, 0);
        // The focus point below is checked as fractions, not in the view's pixels.
        page.touch(barcode.previewView, MotionEvent.ACTION_DOWN, 50, 150);
        page.touch(barcode.previewView, MotionEvent.ACTION_UP, 50, 150);
        assertEquals(0.5f, barcode.camera.focus.point.x, 0.01f);
        assertEquals(0.25f, barcode.camera.focus.point.y, 0.01f);
    }

    @Test
    public void stopScanReleasesTheCameraAndRemovesTheViews() {
        start(",\"barcodeRect\":{\"color\":\"red\"}");
        // Child 0 holds the web view; startScan adds the preview and the overlay over it, and
        // stopScan must remove both and drop the camera.
        assertEquals(3, page.activity.rootLayout.getChildCount());
        // stopScan is the test's second call, hence id-2.
        assertLast(page.call("barcode", "stopScan", null), "'barcode', 'id-2');");
        assertEquals(1, page.activity.rootLayout.getChildCount());
        assertNull(barcode.camera);
    }

    @Test
    public void errorCodes() {
        System.clearProperty("camera.frame");
        // With no scan running, stopScan is refused with code 3.
        assertLast(page.call("barcode", "stopScan", null), "{\"code\":3,\"message\":null});");
        // Without the camera permission the call returns while the request is pending; the denial
        // then answers with code 2.
        page.call("barcode", "startScan", "{" + RECT + "}");
        assertLast(page.answerPermissions(false), "{\"code\":2,\"message\":null});");
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A request with no previewRect gets code 1, and so does the unparseable barcodeRect
        // colour on the next line.
        assertLast(page.call("barcode", "startScan", "{\"clientWidth\":320,\"clientHeight\":470}"), "{\"code\":1,\"message\":null});");
        assertLast(page.call("barcode", "startScan", "{" + RECT + ",\"barcodeRect\":{\"color\":\"x\"}}"), "{\"code\":1,\"message\":null});");
        // With camera.lens set to "0", the call for id-5 ends with a null value rather than an
        // error object.
        System.setProperty("camera.lens", "0");
        assertLast(page.call("barcode", "startScan", "{" + RECT + "}"), "\"id-5\", null);");
        System.clearProperty("camera.lens");
        // None of the failed starts leaves a view behind.
        assertEquals(1, page.activity.rootLayout.getChildCount());
        page.call("barcode", "startScan", "{" + RECT + "}");
        // A second startScan while one is running is refused with code 3.
        assertLast(page.call("barcode", "startScan", "{" + RECT + "}"), "{\"code\":3,\"message\":null});");
    }
}
