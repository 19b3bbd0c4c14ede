// Stand-in for Play services' main-thread executor (shrunk to o3.w_2).
package o3;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class w_2 implements Executor {
    @Override
    public void execute(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
