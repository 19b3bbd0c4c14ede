// Stand-in for Play services' task (shrunk to o3.i_2): a result that comes later, handed to the
// listeners added with b once the task is done.
package o3;

public abstract class i_2<T> {
    /** Called once with the task when it is done. */
    public interface Listener {
        void onComplete(i_2<?> task);
    }

    /** Adds a listener; it is called at once if the task is already done. */
    public abstract i_2<T> b(Listener listener);

    /** The result; null while the task runs or when it failed. */
    public abstract T getResult();

    /** Why the task failed; null while it runs or when it succeeded. */
    public abstract Exception getException();
}
