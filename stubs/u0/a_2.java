// Stand-in for AndroidX's context compat (shrunk to u0.a_2): b is the main thread's executor.
package u0;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Executor;

public final class a_2 {
    public static Executor b(Context context) {
        Handler handler = new Handler(context.getMainLooper());
        return handler::post;
    }
}
