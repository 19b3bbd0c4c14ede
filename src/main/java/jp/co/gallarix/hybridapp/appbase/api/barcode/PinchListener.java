/*
 * Pinch handler that multiplies the camera's current zoom ratio by each scale step and sends the
 * result to the camera control, with a ZoomResultListener running on the given executor.
 */
package jp.co.gallarix.hybridapp.appbase.api.barcode;

import android.view.ScaleGestureDetector;

import capture.ZoomInfo;

import java.util.concurrent.Executor;

class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public static int state;
    public final Barcode barcode;
    public final Executor executor;

    public PinchListener(Barcode barcode, Executor executor) {
        super();
        this.barcode = barcode;
        this.executor = executor;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        if (barcode.camera != null) {
            // If the camera has no zoom state yet, that gesture step is ignored.
            ZoomInfo state = barcode.camera.getInfo().getZoomState().getValue();
            if (state != null) {
                float zoom = state.getZoomRatio();
                float amount = detector.getScaleFactor();
                // For example, a current ratio of 2.0 and a step factor of 1.1 request 2.2.
                float ratio = zoom * amount;
                barcode.camera.getControl().setZoomRatio(ratio).addListener(new ZoomResultListener(ratio), executor);
            }
        }

        // Returning true tells ScaleGestureDetector the step was consumed, so the next scale
        // factor is measured from this event and not from the start of the gesture.
        return true;
    }

}
