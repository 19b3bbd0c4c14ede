// Stand-in for AndroidX's gesture detector compat (shrunk to e1.f_2), over the platform's detector.
package e1;

import android.content.Context;
import android.view.GestureDetector;

public final class f_2 {
    public static final class Impl {
        public final GestureDetector a;

        Impl(GestureDetector detector) {
            a = detector;
        }
    }

    public final Impl a;

    public f_2(Context context, GestureDetector.OnGestureListener listener) {
        a = new Impl(new GestureDetector(context, listener));
    }
}
