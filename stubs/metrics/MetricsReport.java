// Stand-in for the data transport library's metrics report; declared only: no job here reaches it.
package metrics;

import java.util.List;

public final class MetricsReport {
    public static final class Builder {
        public MetricsWindow window;
        public List sources;
        public GlobalStats global;
        public String namespace;
    }

    public MetricsReport(MetricsWindow window, List sources, GlobalStats global, String namespace) {
    }
}
