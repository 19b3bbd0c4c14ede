// Stand-in for AndroidX's lifecycle owner (shrunk to j_2): what the camera is bound to.
package androidx.lifecycle;

public interface j_2 {
}
