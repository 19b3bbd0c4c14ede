// Stand-in for Guava's listenable future (shrunk to q3.a_2): c adds a listener.
package q3;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public interface a_2 {
    Object get() throws InterruptedException, ExecutionException;

    void c(Runnable listener, Executor executor);
}
