// Stand-in for the data transport library's storage metrics; declared only: no job here reaches it.
package metrics;

public final class StorageStats {
    public StorageStats(long currentSize, long maxSize) {
    }
}
