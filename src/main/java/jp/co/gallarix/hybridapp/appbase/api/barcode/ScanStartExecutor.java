/*
 * Handles both scan-start calls from the web side. The no-argument form needs a camera that is
 * already bound and dispatches on the UI thread. The object form checks permission, checks that no
 * camera is bound, reads the JSON options, converts the page rectangle to view pixels and
 * schedules PreviewSetupTask on the UI thread. Each failure becomes an error code sent with the
 * callback id: 1 for bad input or no host layout, 2 for missing camera permission, 3 when the
 * camera state doesn't suit the call.
 */
package jp.co.gallarix.hybridapp.appbase.api.barcode;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.NoSuchElementException;

import jp.co.gallarix.hybridapp.appbase.JSONUtilities;
import jp.co.gallarix.hybridapp.appbase.api.ApiBridge;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

import app.tasks.DispatchRunnable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScanStartExecutor implements ApiExecutor.ObjectArgsMethod, ApiExecutor.NoArgMethod {
    public final Barcode barcode;
    public ScanStartExecutor(Barcode bar) {
        this.barcode = bar;
    }

    @Override // ApiExecutor.NoArgMethod
    public final void invoke(String callbackId) {
        final Barcode bar = this.barcode;
        // camera is set by CameraBindTask after a successful bind; until then this call fails with
        // code 3.
        if (bar.camera == null) {
            bar.sendErrorCode(callbackId, 3);
        } else {
            ((Activity) bar.context).runOnUiThread(new DispatchRunnable(bar, 13, callbackId));
        }
    }

    @Override // ApiExecutor.ObjectArgsMethod
    public final void invoke(final String callbackId, final JSONObject props) {
        final Barcode bar = this.barcode;
        int code = 0;
        // do/while(true) acts as a breakable block: each break carries a code to the single
        // sendErrorCode below, and success returns early.
        do {
            if (!bar.hasPermissions(Barcode.CAMERA_PERMISSIONS)) {
                code = 2;
                break;
            }

            // A camera already bound by an earlier start makes a second start fail with code 3.
            if (bar.camera != null) {
                code = 3;
                break;
            }

            int previewX;
            int previewY;
            int previewWidth;
            int previewHeight;
            String overlayColor = null;
            double overlayRadius = 0.0;
            boolean pinchToZoom;
            boolean tapToFocus;
            int clientWidth;
            int clientHeight;
            // previewRect with x, y, width and height, plus clientWidth and clientHeight, are
            // required; barcodeRect and both flags are optional. A missing or mistyped required
            // value throws and maps to code 1.
            try {
                final JSONObject rect =
                        JSONUtilities.requireObject("previewRect", props).get();
                previewX = JSONUtilities.requireInt("x", rect).get();
                previewY = JSONUtilities.requireInt("y", rect).get();
                previewWidth = JSONUtilities.requireInt("width", rect).get();
                previewHeight = JSONUtilities.requireInt("height", rect).get();
                final JSONObject overlay =
                        JSONUtilities.optObject(props, "barcodeRect").orNull();
                if (overlay != null) {
                    overlayColor = JSONUtilities.optString(overlay, "color", null).orNull();
                    overlayRadius = JSONUtilities.optDouble(overlay, "round", 0.0).get();
                }
                pinchToZoom =
                        JSONUtilities.optBoolean(props, "pinchToZoom", false).get();
                tapToFocus =
                        JSONUtilities.optBoolean(props, "tapToFocus", false).get();
                clientWidth =
                        JSONUtilities.requireInt("clientWidth", props).get();
                clientHeight =
                        JSONUtilities.requireInt("clientHeight", props).get();
            } catch (JSONException | NoSuchElementException e) {
                code = 1;
                break;
            }

            int overlayColorValue;
            try {
                // Without a color the value defaults to white, though PreviewSetupTask then
                // creates no overlay; an unparsable color string gives code 1.
                overlayColorValue = overlayColor != null ?
                        Color.parseColor(overlayColor) : Color.WHITE;
            } catch (IllegalArgumentException e) {
                code = 1;
                break;
            }

            final View webView = bar.getWebView();
            // The parent is found only if the web view and the bridge are both present; a missing
            // link anywhere yields code 1.
            final ApiBridge bridge =
                    webView != null ? bar.bridgeRef.get() : null;
            final RelativeLayout parent =
                    bridge != null ? bridge.host.rootLayout : null;
            if (parent == null) {
                code = 1;
                break;
            }

            final int webViewWidth = webView.getWidth();
            final int webViewHeight = webView.getHeight();
            // The scale maps page pixels to view pixels using the larger axis ratio. Example: web
            // view 1080×1920 and client 360×640 give max(3.0, 3.0) = 3.0, so x 20 becomes 60.
            final double scale = Math.max(
                    (double) webViewWidth / clientWidth,
                    (double) webViewHeight / clientHeight);

            // Flooring each value separately can leave the scaled rectangle up to a pixel short on
            // each side.
            previewX = (int) Math.floor(previewX * scale);
            previewY = (int) Math.floor(previewY * scale);
            previewWidth = (int) Math.floor(previewWidth * scale);
            previewHeight = (int) Math.floor(previewHeight * scale);

            ((Activity) bar.context).runOnUiThread(new PreviewSetupTask(
                bar, previewX, previewY, webViewWidth, previewWidth,
                webViewHeight, previewHeight, parent, overlayColor,
                overlayColorValue, overlayRadius, scale, pinchToZoom,
                tapToFocus, callbackId));
            return;
        } while (true);

        bar.sendErrorCode(callbackId, code);
    }
}
