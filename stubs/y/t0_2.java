// Stand-in for CameraX's image output options (shrunk to y.t0_2): m is the target resolution.
package y;

public final class t0_2 {
    public static final String m = "targetResolution";
}
