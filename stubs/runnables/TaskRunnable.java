// Stand-in for a camera library's id-switched runnable; declared only: no job here reaches it.
package runnables;

public final class TaskRunnable implements Runnable {
    public TaskRunnable(Object first, int id, Object second) {
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException();
    }
}
