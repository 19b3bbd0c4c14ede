// Stand-in for the data transport library's event; declared only: no job here reaches it.
package transport;

import java.util.Map;

public abstract class EventData {
    public static final class Builder {
        public Map metadata;
        public long eventMillis;
        public long uptimeMillis;
        public Integer code;

        public void setTransportName(String name) {
            throw new UnsupportedOperationException();
        }

        public void setEncodedPayload(EncodedData payload) {
            throw new UnsupportedOperationException();
        }

        public EventData build() {
            throw new UnsupportedOperationException();
        }
    }
}
