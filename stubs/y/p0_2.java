// Stand-in for CameraX's image analysis options (shrunk to y.p0_2): z is the backpressure strategy.
package y;

public final class p0_2 {
    public static final String z = "backpressureStrategy";
}
