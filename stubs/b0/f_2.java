// Stand-in for CameraX's future helpers (shrunk to b0.f_2): h transforms a future's value on an executor.
package b0;

import java.util.concurrent.Executor;
import java.util.function.Function;

public final class f_2 {
    public static b_2 h(q3.a_2 input, Function<Object, Object> function, Executor executor) {
        b_2 output = new b_2();
        input.c(() -> {
            try {
                output.complete(function.apply(input.get()));
            } catch (Exception e) {
                output.completeExceptionally(e);
            }
        }, executor);
        return output;
    }
}
