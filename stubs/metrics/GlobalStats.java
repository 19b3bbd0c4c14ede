// Stand-in for the data transport library's global metrics; declared only: no job here reaches it.
package metrics;

public final class GlobalStats {
    public GlobalStats(StorageStats storageStats) {
    }
}
