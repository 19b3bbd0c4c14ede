// Stand-in for CameraX's view port (shrunk to w.f1_2); the stand-in preview has none.
package w;

public final class f1_2 {
}
