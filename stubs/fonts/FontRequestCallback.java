// Stand-in for AndroidX's font request callback; declared only: no job here reaches it.
package fonts;

import android.graphics.Typeface;

public final class FontRequestCallback {
    public interface Receiver {
        void onTypefaceRetrieved(Typeface typeface);
    }
}
