// Stand-in for a camera library's thread helpers; declared only: no job here reaches it.
package threading;

import java.util.concurrent.Executor;

public final class Threads {
    public static Executor mainThreadExecutor() {
        throw new UnsupportedOperationException();
    }

    public static Executor directExecutor() {
        throw new UnsupportedOperationException();
    }

    public static void checkMainThread() {
        throw new UnsupportedOperationException();
    }
}
