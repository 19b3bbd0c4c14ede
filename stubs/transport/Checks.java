// Stand-in for the data transport library's checks; declared only: no job here reaches it.
package transport;

public final class Checks {
    public static void check(Object value) {
        throw new UnsupportedOperationException();
    }
}
