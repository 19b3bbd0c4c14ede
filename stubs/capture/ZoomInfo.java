// Stand-in for CameraX's zoom state.
package capture;

public final class ZoomInfo {
    public final float ratio;

    public ZoomInfo(float ratio) {
        this.ratio = ratio;
    }

    public float getZoomRatio() {
        return ratio;
    }
}
