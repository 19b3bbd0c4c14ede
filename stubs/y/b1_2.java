// Stand-in for CameraX's mutable options bundle (shrunk to y.b1_2): D inserts an option.
package y;

import java.util.HashMap;

public final class b1_2 extends HashMap<Object, Object> {
    public void D(Object key, Object value) {
        put(key, value);
    }
}
