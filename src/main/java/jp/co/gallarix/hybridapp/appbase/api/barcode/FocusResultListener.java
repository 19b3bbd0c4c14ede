/*
 * Runs when a focus request finishes; every mode returns without effect, and mode 0 only reads
 * TapListener.state.
 */
package jp.co.gallarix.hybridapp.appbase.api.barcode;

public final class FocusResultListener implements Runnable {
    public FocusResultListener(int mode) {
        this.mode = mode;
    }

    public final int mode;

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            int state = TapListener.state;
            return;
        default:
            return;
        }
    }
}
