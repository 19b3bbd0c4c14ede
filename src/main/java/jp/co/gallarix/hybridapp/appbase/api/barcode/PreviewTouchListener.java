/*
 * Forwards each touch on the preview to the optional pinch and tap detectors, and reports the
 * event consumed if either one consumed it.
 */
package jp.co.gallarix.hybridapp.appbase.api.barcode;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public final class PreviewTouchListener implements View.OnTouchListener {
    public final ScaleGestureDetector pinchDetector;
    public final e1.f_2 tapDetector;

    public PreviewTouchListener(ScaleGestureDetector pinchDetector, e1.f_2 tapDetector) {
        this.pinchDetector = pinchDetector;
        this.tapDetector = tapDetector;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Calling performClick on release keeps the view's click and accessibility handling
        // working while a touch listener is installed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        boolean isConsumed = false;
        if (this.pinchDetector != null) {
            isConsumed = this.pinchDetector.onTouchEvent(event);
        }
        if (this.tapDetector != null) {
            // A non-short-circuit OR, so the tap detector still sees every event even when the
            // pinch detector already consumed it.
            isConsumed = isConsumed | this.tapDetector.a.a.onTouchEvent(event);
        }
        return isConsumed;
    }
}
