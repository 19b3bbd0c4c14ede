// Stand-in for Play services' task completion source (shrunk to o3.j_2): the task that the work
// behind it completes.
package o3;

public final class j_2<T> {
    public final x_2<T> a = new x_2<>();
}
