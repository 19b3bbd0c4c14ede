// Stand-in for the data transport library's priority codes; declared only: no job here reaches it.
package priority;

public final class PriorityMap {
    public static int toInt(Object priority) {
        throw new UnsupportedOperationException();
    }
}
