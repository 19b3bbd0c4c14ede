// Stand-in for AndroidX's callback-to-future adapter (shrunk to m0.b_2): a resolver completes the future.
package m0;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public final class b_2 {
    public interface Resolver {
        void attach(d completer);
    }

    /** A future that runs its listeners on their executors once complete. */
    public static class d extends CompletableFuture<Object> implements q3.a_2 {
        @Override
        public void c(Runnable listener, Executor executor) {
            whenComplete((value, failure) -> executor.execute(listener));
        }
    }

    public static d a(Resolver resolver) {
        d future = new d();
        resolver.attach(future);
        return future;
    }
}
