// Stand-in for CameraX's metering point: a point in the preview's 0..1 range.
package capture;

import android.util.Rational;

public final class FocusPoint {
    public final float x;
    public final float y;

    public FocusPoint(float x, float y, Rational surfaceAspectRatio) {
        this.x = x;
        this.y = y;
    }
}
