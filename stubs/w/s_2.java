// Stand-in for CameraX's configuration (shrunk to w.s_2).
package w;

import android.content.Context;

public final class s_2 {
    public final Context context;

    public s_2(Context context) {
        this.context = context;
    }
}
