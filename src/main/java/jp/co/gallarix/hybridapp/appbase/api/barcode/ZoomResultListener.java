/*
 * Runnable for a zoom result; the factor is ignored and run only reads PinchListener.state.
 */
package jp.co.gallarix.hybridapp.appbase.api.barcode;

public final class ZoomResultListener implements Runnable {
    public ZoomResultListener(float factor) {
    }

    @Override
    public final void run() {
        int mode = PinchListener.state;
    }
}
