// Stand-in for a camera library's surface-view preview; declared only: no job here reaches it.
package preview;

import android.util.Size;
import android.view.SurfaceView;

import androidx.camera.core.SurfaceRequest;

public abstract class SurfaceImpl implements Controller {
    public abstract static class Session {
        public SurfaceImpl owner;
        public SurfaceRequest request;
        public Size size;
        public boolean needsLayout;

        public abstract void reset();

        public abstract boolean hasSurface();

        public abstract void provideSurface();
    }

    public Session session;
    public SurfaceView surfaceView;
}
