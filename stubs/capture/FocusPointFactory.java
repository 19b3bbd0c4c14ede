// Stand-in for CameraX's metering point factory: view coordinates to the preview's 0..1 range.
package capture;

import android.graphics.PointF;
import android.util.Rational;

public final class FocusPointFactory {
    public final int width;
    public final int height;
    public final Rational surfaceAspectRatio;

    public FocusPointFactory(int width, int height) {
        this.width = width;
        this.height = height;
        surfaceAspectRatio = new Rational(width, height);
    }

    public PointF convertPoint(float x, float y) {
        return new PointF(x / width, y / height);
    }
}
