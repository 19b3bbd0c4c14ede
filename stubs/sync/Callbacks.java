// Stand-in for the data transport library's flush callback; declared only: no job here reaches it.
package sync;

public final class Callbacks {
    public interface Listener {
        Object flushTransport();
    }
}
