// Stand-in for the Tasks API's task as ML Kit's scanner returns it: complete, with a result or an
// exception; a listener added runs at once.
package tasks;

public final class ResultFuture<T> {
    public interface OnComplete<T> {
        void onComplete(ResultFuture<T> future);
    }

    private final T result;
    private final Exception exception;

    public ResultFuture(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        if (exception != null) throw new TaskFailedException(exception);
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public ResultFuture<T> addOnCompleteListener(OnComplete<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
