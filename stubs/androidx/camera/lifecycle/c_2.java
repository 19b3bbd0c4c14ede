// Stand-in for CameraX's process camera provider (shrunk to c_2): binds use cases to the stand-in
// camera, whose analysis then takes frames, and unbinds them. A selector for a lens the camera does
// not face is refused.
package androidx.camera.lifecycle;

import androidx.camera.core.e_2;
import androidx.lifecycle.j_2;

import capture.BoundCamera;

import java.util.ArrayList;
import java.util.List;

import w.c1_2;
import w.p_2;

import y.x0_2;

public final class c_2 {
    /** The process's provider. */
    public static final c_2 f = new c_2();
    /** Guards b, the provider's initialization. */
    public final Object a = new Object();
    public m0.b_2.d b;
    private final List<e_2> bound = new ArrayList<>();
    /** The way the one camera faces (CameraX's 0 front, 1 back), as the system property "camera.lens" gives; 1 by default. */
    public static final String LENS_SETTING = "camera.lens";

    public synchronized BoundCamera a(j_2 owner, p_2 selector, c1_2 useCases) {
        for (Object filter : selector.filters) {
            if (filter instanceof x0_2 && ((x0_2) filter).lensFacing != Integer.getInteger(LENS_SETTING, 1)) {
                throw new IllegalArgumentException("No available camera can be found");
            }
        }
        for (Object useCase : useCases.useCases) {
            if (useCase instanceof e_2) {
                ((e_2) useCase).start();
                bound.add((e_2) useCase);
            }
        }
        return new BoundCamera();
    }

    /** Unbinds every use case. */
    public synchronized void b() {
        for (e_2 analysis : bound) analysis.stop();
        bound.clear();
    }
}
