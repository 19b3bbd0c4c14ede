// Stand-in for a camera library's preview transform; declared only: no job here reaches it.
package preview;

import android.graphics.Rect;
import android.util.Size;

public abstract class PreviewTransform {
    public Rect cropRect;
    public int rotationDegrees;
    public int targetRotation;
    public Size resolution;
    public boolean frontCamera;
}
