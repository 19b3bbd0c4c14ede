// Stand-in for Play services' continuation listener (shrunk to o3.n_2): when the task it waits for
// succeeds, runs the continuation on the executor and completes the result with the task the
// continuation returns; a failure on the way fails the result.
package o3;

import java.util.concurrent.Executor;

public final class n_2 implements i_2.Listener {
    /** Work that goes on from a task's result to a new task. */
    public interface Continuation {
        i_2<?> then(Object result) throws Exception;
    }

    private final Executor executor;
    private final Continuation continuation;
    private final x_2<Object> result;

    /** kind 2, the only one used, continues with the task that the continuation returns. */
    public n_2(Executor executor, Continuation continuation, x_2 result, int kind) {
        this.executor = executor;
        this.continuation = continuation;
        this.result = result;
    }

    @Override
    public void onComplete(i_2<?> task) {
        if (task.getException() != null) {
            result.setException(task.getException());
            return;
        }
        executor.execute(() -> {
            try {
                continuation.then(task.getResult()).b(next -> {
                    if (next.getException() != null) result.setException(next.getException());
                    else result.setResult(next.getResult());
                });
            } catch (Exception e) {
                result.setException(e);
            }
        });
    }
}
