// Stand-in for CameraX's future chain (shrunk to b0.b_2).
package b0;

public final class b_2 extends m0.b_2.d {
}
