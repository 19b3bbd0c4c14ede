/*
 * Runs after the camera-provider future completes. It binds a preview and a frame-analysis use
 * case to the selected lens, then requests a centre focus and wires touch gestures. The provider
 * and the bound camera are stored on the shared Barcode object, so ScanStartExecutor's later
 * camera null checks see the result of this step. On a bind failure it releases the camera and
 * sends an error instead of continuing. PreviewSetupTask schedules it on the main executor because
 * it touches views.
 */
package jp.co.gallarix.hybridapp.appbase.api.barcode;

import android.content.Context;
import android.graphics.PointF;
import android.util.Size;
import android.view.ScaleGestureDetector;

import androidx.camera.core.l_2;
import androidx.camera.lifecycle.c_2;
import androidx.lifecycle.j_2;

import com.google.mlkit.vision.barcode.internal.BarcodeScannerImpl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import capture.FocusAction;
import capture.FocusPoint;

import preview.CameraPreviewView;

import q.f0_2;

import w.c1_2;
import w.f1_2;
import w.m_2;
import w.p_2;

import y.b1_2;
import y.p0_2;
import y.t0_2;
import y.x0_2;

public final class CameraBindTask implements Runnable {
    public final Barcode barcode;
    /**
     * PreviewSetupTask passes in the same future on which it registers this task; run() reads its
     * result with get().
     */
    public final q3.a_2 cameraProviderFuture;
    public final Executor executor;
    public final Context context;
    public final boolean pinchToZoom;
    public final boolean tapToFocus;
    public final String callbackId;

    public CameraBindTask(Barcode bar, b0.b_2 future,
            Executor exec, Context ctx,
            boolean pinchToZoom, boolean tapToFocus,
            String callbackId) {
        this.barcode = bar;
        this.cameraProviderFuture = future;
        this.executor = exec;
        this.context = ctx;
        this.pinchToZoom = pinchToZoom;
        this.tapToFocus = tapToFocus;
        this.callbackId = callbackId;
    }

    @Override
    public final void run() {
        final Barcode barcode = this.barcode;
        final Executor exec = this.executor;
        final Context ctx = this.context;
        final String callbackId = this.callbackId;

        try {
            // If provider initialization failed, get() throws ExecutionException, which the
            // handler below turns into an error callback.
            barcode.cameraProvider = (c_2) cameraProviderFuture.get();

            final l_2 preview = new l_2.b_2().e();
            // The one-element filter set becomes the camera selector passed to binding; if no
            // camera matches it, binding throws IllegalArgumentException.
            final LinkedHashSet<m_2> filters = new LinkedHashSet<>();
            filters.add(new x0_2(1));
            final p_2 lensfacing = new p_2(filters);
            // The preview is fed by the preview view's surface and follows the display's current
            // rotation, so the view must already be in the layout.
            preview.z(barcode.previewView.getSurfaceProvider());
            preview.A(
                    barcode.previewView.getDisplay().getRotation());

            final BarcodeScannerImpl recognizer =
                    z2.a_2.y(new t4.b_2());
            final androidx.camera.core.e_2.c_2 builder = new androidx.camera.core.e_2.c_2();
            final b1_2 mutableConfig = builder.a;
            // Two options go on the analysis builder's mutable config before build(): an int 0 and
            // a square 1920×1920 size.
            mutableConfig.D(p0_2.z, 0);
            final Size resolution = new Size(1920, 1920);
            mutableConfig.D(t0_2.m, resolution);
            final androidx.camera.core.e_2 analyzer = builder.e();
            // Frames are delivered on exec, paired with the barcode object and the recognizer
            // built above.
            analyzer.z(exec,
                    new f0_2(barcode, 14, recognizer));

            final ArrayList useCases = new ArrayList<>();
            final ArrayList effects = new ArrayList<>();
            useCases.add(preview);
            useCases.add(analyzer);
            final CameraPreviewView pv = barcode.previewView;
            final f1_2 vp = pv.getViewPort();

            // Preview and analyzer were both added just above, so this check passes here.
            z2.a_2.l("UseCase must not be empty.", !useCases.isEmpty());
            // The viewport from the preview view and both use cases are bound together against the
            // selector, tied to ctx as the lifecycle owner; the returned camera is kept on
            // barcode.
            barcode.camera = barcode.cameraProvider.a(
                    (j_2) ctx, lensfacing, new c1_2(vp, useCases, effects));

            // Normalized (0.5, 0.5) is the centre of the preview, used as the initial focus point
            // right after binding.
            final PointF center = new PointF(0.5F, 0.5F);
            final FocusPoint point = new FocusPoint(center.x, center.y, null);
            final FocusAction.Builder actionBuilder = new FocusAction.Builder(point);
            final FocusAction action = new FocusAction(actionBuilder);
            // Mode 1 makes FocusResultListener return without doing anything when the focus
            // request completes.
            barcode.camera.getControl().startFocus(action).addListener(
                    new FocusResultListener(1), exec);
        } catch (ExecutionException | InterruptedException | IllegalArgumentException ex) {
            // Releases the camera and reports the error, then returns so that no touch listener is
            // installed and no success event is sent. Binding throws IllegalArgumentException when
            // no camera faces back or the use cases can't be combined.
            barcode.releaseCamera();
            barcode.sendError(callbackId, null);
            return;
        }

        // Gestures are wired only after a successful bind; a detector stays null when its option
        // is off, and PreviewTouchListener skips null detectors.
        final boolean pinchToZoom = this.pinchToZoom;
        final boolean tapToFocus = this.tapToFocus;
        ScaleGestureDetector pinchDetector = null;
        if (pinchToZoom) {
            final PinchListener pinchListener = new PinchListener(
                    barcode, exec);
            pinchDetector = new ScaleGestureDetector(ctx, pinchListener);
        }

        e1.f_2 tapDetector = null;
        if (tapToFocus) {
            final TapListener tapListener = new TapListener(
                    barcode, exec);
            tapDetector = new e1.f_2(ctx, tapListener);
        }

        // The listener is installed even when both detectors are null; it then only forwards
        // ACTION_UP clicks and reports nothing consumed.
        barcode.previewView.setOnTouchListener(
                new PreviewTouchListener(pinchDetector, tapDetector));

        // Success is reported last, once the camera, the focus request and the gestures are in
        // place.
        barcode.dispatchEvent(callbackId);
    }
}
