/*
 * Tap handler that starts a focus action at the tapped preview point, with a FocusResultListener
 * receiving the outcome on the given executor.
 */
package jp.co.gallarix.hybridapp.appbase.api.barcode;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import capture.FocusAction;
import capture.FocusPoint;
import capture.FocusPointFactory;

import java.util.concurrent.Executor;

class TapListener extends GestureDetector.SimpleOnGestureListener {

    public static int state;
    public final Barcode barcode;
    public final Executor executor;

    public TapListener(Barcode barcode, Executor executor) {
        super();
        this.barcode = barcode;
        this.executor = executor;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        if (barcode.camera != null) {
            // Expects previewView to be set whenever camera is; the factory's conversion of the
            // tap coordinates and its surfaceAspectRatio together form the focus point.
            FocusPointFactory meteringPointFactory = barcode.previewView.getMeteringPointFactory();
            PointF point = meteringPointFactory.convertPoint(e.getX(), e.getY());
            FocusPoint focusPoint = new FocusPoint(point.x, point.y, meteringPointFactory.surfaceAspectRatio);
            FocusAction.Builder builder = new FocusAction.Builder(focusPoint);
            FocusAction action = new FocusAction(builder);
            barcode.camera.getControl().startFocus(action).addListener(new FocusResultListener(0), executor);
        }

        // The tap is reported as handled even when no camera is bound, in which case it has no
        // effect.
        return true;
    }

}
