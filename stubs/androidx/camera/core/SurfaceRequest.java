// Stand-in for CameraX's surface request; declared only: no job here reaches it.
package androidx.camera.core;

import android.graphics.Rect;
import android.util.Size;

public abstract class SurfaceRequest {
    public interface TransformationInfoListener {
        void onTransformationInfoUpdate(TransformationInfo info);
    }

    public abstract static class TransformationInfo {
        public abstract int getRotationDegrees();

        public abstract Rect getCropRect();

        public abstract int getTargetRotation();
    }

    public abstract Size getResolution();
}
