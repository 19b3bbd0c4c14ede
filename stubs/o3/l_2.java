// Stand-in for Play services' task helpers (shrunk to o3.l_2).
package o3;

public final class l_2 {
    /** A task already done with the value. */
    public static <T> x_2<T> e(T value) {
        x_2<T> task = new x_2<>();
        task.setResult(value);
        return task;
    }
}
