// Stand-in for the data transport library's dropped-event metric; declared only: no job here reaches it.
package metrics;

public final class EventDropped {
    public enum Reason {
        REASON_UNKNOWN, MESSAGE_TOO_OLD, CACHE_FULL, PAYLOAD_TOO_BIG, MAX_RETRIES_REACHED, INVALID_PAYLOD, SERVER_ERROR
    }

    public EventDropped(long count, Reason reason) {
    }
}
