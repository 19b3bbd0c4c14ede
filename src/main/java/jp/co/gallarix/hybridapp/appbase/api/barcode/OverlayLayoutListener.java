package jp.co.gallarix.hybridapp.appbase.api.barcode;

import android.view.View;

/**
 * Has the overlay recompute its scale and offsets on the next draw once its size changes.
 */
public final class OverlayLayoutListener implements View.OnLayoutChangeListener {
    public final Barcode.OverlayView view;

    public OverlayLayoutListener(Barcode.OverlayView view) {
        this.view = view;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        synchronized ( view.lock ) {
            view.matrixDirty = true;
        }
    }
}
