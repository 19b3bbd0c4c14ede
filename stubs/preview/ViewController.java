// Stand-in for a camera library's preview view controller; declared only: no job here reaches it.
package preview;

import androidx.camera.core.SurfaceRequest;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ViewController {
    public enum State {
        IDLE
    }

    public abstract static class Listener {
        public ViewController owner;
    }

    public interface RequestListener {
        void onRequest(SurfaceRequest request);
    }

    public AtomicReference activeObserver;
    public PreviewTransform previewTransform;
    public boolean useDisplayRotation;
    public Controller implementation;
    public RequestListener requestListener;

    public abstract void applyTransform();

    public abstract void redraw();
}
