// Stand-in for a camera library's rectangle constants; declared only: no job here reaches it.
package geometry;

import android.graphics.RectF;

public final class Rects {
    public static RectF NORMALIZED;
}
