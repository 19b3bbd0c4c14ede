/*
 * Runs on the UI thread. It inserts the camera preview, and optionally a barcode overlay, into the
 * host layout at a rectangle already scaled to view pixels. It then gets the shared static camera
 * provider, creating its initialization future only the first time, under the provider's lock.
 * Finally it registers CameraBindTask on the resulting future with the main executor. The views
 * are added first because CameraBindTask reads the preview view's surface provider, display and
 * viewport.
 */
package jp.co.gallarix.hybridapp.appbase.api.barcode;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.camera.lifecycle.c_2;
import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

import preview.CameraPreviewView;

import q.f0_2;

import w.s_2;

public final class PreviewSetupTask implements Runnable {
    public final Barcode barcode;
    public final int previewLeft;
    public final int previewTop;
    public final int containerWidth;
    public final int previewWidth;
    public final int containerHeight;
    public final int previewHeight;
    public final RelativeLayout container;
    public final String barcodeColor;
    public final int overlayColorValue;
    public final double overlayRadius;
    public final double scale;
    public final boolean pinchToZoom;
    public final boolean tapToFocus;
    public final String callbackId;

    public PreviewSetupTask(Barcode bar,
            int px, int py, int pcw, int pw, int pch, int ph,
            RelativeLayout cont, String barcodeColor, int overlayColorValue,
            double overlayRadius, double scale, boolean pinchToZoom, boolean tapToFocus,
            String callbackId) {
        this.barcode = bar;
        this.previewLeft = px;
        this.previewTop = py;
        this.containerWidth = pcw;
        this.previewWidth = pw;
        this.containerHeight = pch;
        this.previewHeight = ph;
        this.container = cont;
        this.barcodeColor = barcodeColor;
        this.overlayColorValue = overlayColorValue;
        this.overlayRadius = overlayRadius;
        this.scale = scale;
        this.pinchToZoom = pinchToZoom;
        this.tapToFocus = tapToFocus;
        this.callbackId = callbackId;
    }

    @Override
    public final void run() {
        final Barcode b = this.barcode;
        final int px = this.previewLeft;
        final int py = this.previewTop;
        final int pcw = this.containerWidth;
        final int pw = this.previewWidth;
        final int pch = this.containerHeight;
        final int ph = this.previewHeight;
        final ViewGroup cont = this.container;
        final String barcodeColor = this.barcodeColor;
        final int overlayColorValue = this.overlayColorValue;
        final double overlayRadius = this.overlayRadius;
        final double scale = this.scale;
        final boolean pinchToZoom = this.pinchToZoom;
        final boolean tapToFocus = this.tapToFocus;
        final String callbackId = this.callbackId;

        final Context context = b.context;
        final Executor exec = ContextCompat.getMainExecutor(context);

        // MATCH_PARENT plus margins places the view, each margin being the gap to a container
        // edge. Example: container 1080 wide, x 100, width 800 gives left 100 and right 1080 −
        // (100 + 800) = 180.
        final RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = px;
        params.topMargin = py;
        params.rightMargin = pcw - (px + pw);
        params.bottomMargin = pch - (py + ph);

        b.previewView = new CameraPreviewView(context);
        b.previewView.setScaleType(CameraPreviewView.ScaleType.FILL_CENTER);
        cont.addView(b.previewView, params);

        // An overlay exists only when a color string was supplied. It reuses the preview's layout
        // params so it covers the same rectangle, and its corner radius is converted from CSS
        // pixels by scale.
        if (barcodeColor != null) {
            b.overlayView = new Barcode.OverlayView(
                context, overlayColorValue, (float) (overlayRadius * scale));
            cont.addView(b.overlayView, params);
        } else {
            b.overlayView = null;
        }

        // Obtain the shared camera provider, initializing it once under its lock
        final c_2 provider = c_2.f;
        m0.b_2.d initFuture;
        // The lock makes the check-and-set of provider.b atomic, so concurrent setups share one
        // initialization future instead of starting two.
        synchronized (provider.a) {
            initFuture = provider.b;
            if (initFuture == null) {
                final s_2 cameraConfig = new s_2(context);
                initFuture = m0.b_2.a(new f0_2(provider, 6, cameraConfig));
                provider.b = initFuture;
            }
        }
        // The chained future is both handed to CameraBindTask, which reads the provider from it,
        // and the one the task is registered on with the main executor.
        final b0.b_2 providerFuture =
                b0.f_2.h(initFuture, new q.g_2(16, context), z2.a_2.v());
        providerFuture.c(new CameraBindTask(b,
            providerFuture, exec,
            context, pinchToZoom, tapToFocus, callbackId),
                exec);
    }
}
