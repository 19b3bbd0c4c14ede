// Stand-in for CameraX's focus and metering action.
package capture;

public final class FocusAction {
    public static final class Builder {
        public final FocusPoint point;

        public Builder(FocusPoint point) {
            this.point = point;
        }
    }

    public final FocusPoint point;

    /**
     * Keeps only the point; CameraX's builder also sets metering modes and auto-cancel.
     */
    public FocusAction(Builder builder) {
        point = builder.point;
    }
}
