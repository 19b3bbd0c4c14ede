// Stand-in for the Tasks API's exception for a failed task's result.
package tasks;

public final class TaskFailedException extends RuntimeException {
    public TaskFailedException(Throwable cause) {
        super(cause);
    }
}
