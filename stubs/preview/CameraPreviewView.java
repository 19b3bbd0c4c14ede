// Stand-in for CameraX's preview view: the camera is a device, so the view shows no picture; it is the
// preview's target and maps view coordinates to focus points.
package preview;

import android.content.Context;
import android.widget.FrameLayout;

import capture.FocusPointFactory;

import w.f1_2;

public final class CameraPreviewView extends FrameLayout {
    public enum ScaleType {
        FILL_CENTER
    }

    public ScaleType scaleType;

    public CameraPreviewView(Context context) {
        super(context);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public Object getSurfaceProvider() {
        return this;
    }

    public f1_2 getViewPort() {
        return null;
    }

    public FocusPointFactory getMeteringPointFactory() {
        return new FocusPointFactory(getWidth(), getHeight());
    }
}
