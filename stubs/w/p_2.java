// Stand-in for CameraX's camera selector (shrunk to w.p_2): the stand-in camera is the only one.
package w;

import java.util.LinkedHashSet;

public final class p_2 {
    public final LinkedHashSet<m_2> filters;

    public p_2(LinkedHashSet<m_2> filters) {
        this.filters = filters;
    }
}
