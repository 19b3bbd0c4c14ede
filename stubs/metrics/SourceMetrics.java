// Stand-in for the data transport library's per-source metrics; declared only: no job here reaches it.
package metrics;

import java.util.List;

public final class SourceMetrics {
    public SourceMetrics(String logSource, List dropped) {
    }
}
