// Stand-in for Play services' task implementation (shrunk to o3.x_2): holds the end of the work
// and hands it to the waiting listeners.
package o3;

import java.util.ArrayDeque;

public final class x_2<T> extends i_2<T> {
    /** The listeners waiting for the end. */
    public static final class Listeners {
        private final ArrayDeque<Listener> queue = new ArrayDeque<>();

        public synchronized void a(Listener listener) {
            queue.add(listener);
        }

        synchronized Listener poll() {
            return queue.poll();
        }
    }

    public final Listeners b = new Listeners();
    private boolean complete;
    private T result;
    private Exception exception;

    @Override
    public x_2<T> b(Listener listener) {
        b.a(listener);
        s();
        return this;
    }

    /** Hands the task to each waiting listener once it is done. */
    public void s() {
        synchronized (this) {
            if (!complete) return;
        }
        for (Listener listener; (listener = b.poll()) != null; ) listener.onComplete(this);
    }

    public void setResult(T value) {
        synchronized (this) {
            result = value;
            complete = true;
        }
        s();
    }

    public void setException(Exception e) {
        synchronized (this) {
            exception = e;
            complete = true;
        }
        s();
    }

    @Override
    public synchronized T getResult() {
        return result;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }
}
