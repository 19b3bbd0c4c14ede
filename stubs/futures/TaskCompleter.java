// Stand-in for a library's callback-to-future adapter; declared only: no job here reaches it.
package futures;

public final class TaskCompleter {
    public interface Completer<T> {
    }

    public interface Resolver {
        Object addCaptureResultListener(Completer completer);
    }
}
