// Stand-in for CameraX's preview use case (shrunk to l_2): it keeps its target; the camera is a device
// and shows no picture.
package androidx.camera.core;

public final class l_2 {
    /** The preview's builder. */
    public static final class b_2 {
        public l_2 e() {
            return new l_2();
        }
    }

    public Object surfaceProvider;
    public int targetRotation;

    public void z(Object surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public void A(int targetRotation) {
        this.targetRotation = targetRotation;
    }
}
