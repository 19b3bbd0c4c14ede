// Stand-in for Play services' task executors (shrunk to o3.k_2).
package o3;

public final class k_2 {
    /** Runs on the main thread. */
    public static final w_2 a = new w_2();
}
