// Stand-in for a camera library's id-switched function (shrunk to q.g_2): id 16 yields the camera
// provider once it is ready.
package q;

import androidx.camera.lifecycle.c_2;

import java.util.function.Function;

public final class g_2 implements Function<Object, Object> {
    public g_2(int id, Object context) {
    }

    @Override
    public Object apply(Object configuration) {
        return c_2.f;
    }
}
