// Stand-in for the data transport library's event record; declared only: no job here reaches it.
package transport;

import java.util.Map;

public interface EventRecord {
    String getTransportName();

    EncodedData getEncodedPayload();

    long getEventMillis();

    long getUptimeMillis();

    Integer getCode();

    Map<String, String> getMetadata();
}
