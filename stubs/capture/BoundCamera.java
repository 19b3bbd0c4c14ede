// Stand-in for CameraX's bound camera, which here is its own info, zoom state and control: it keeps
// the zoom ratio and the last focus action, each done at once.
package capture;

import java.util.concurrent.Executor;

public final class BoundCamera {
    /** A camera operation, done. */
    public static final class Done {
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }
    }

    public volatile ZoomInfo zoom = new ZoomInfo(1f);
    public volatile FocusAction focus;

    public BoundCamera getInfo() {
        return this;
    }

    public BoundCamera getControl() {
        return this;
    }

    public BoundCamera getZoomState() {
        return this;
    }

    public ZoomInfo getValue() {
        return zoom;
    }

    public Done setZoomRatio(float ratio) {
        zoom = new ZoomInfo(ratio);
        return new Done();
    }

    public Done startFocus(FocusAction action) {
        focus = action;
        return new Done();
    }
}
