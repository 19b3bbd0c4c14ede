// Stand-in for the data transport library's metrics time window; declared only: no job here reaches it.
package metrics;

public interface MetricsWindow {
}
