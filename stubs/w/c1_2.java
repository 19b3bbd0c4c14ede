// Stand-in for CameraX's use case group (shrunk to w.c1_2).
package w;

import java.util.List;

public final class c1_2 {
    public final List useCases;

    public c1_2(f1_2 viewPort, List useCases, List effects) {
        this.useCases = useCases;
    }
}
