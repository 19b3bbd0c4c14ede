package jp.co.gallarix.hybridapp.appbase.api.barcode;

/**
 * Ignores factor, and run only reads PinchListener.state.
 */
public final class PlaceholderTask implements Runnable {
    public PlaceholderTask(float factor) {
    }

    @Override
    public final void run() {
        int mode = PinchListener.state;
    }
}
