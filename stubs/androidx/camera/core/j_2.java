// Stand-in for CameraX's image proxy (shrunk to j_2): a camera frame that its user closes.
package androidx.camera.core;

public interface j_2 {
    void close();
}
