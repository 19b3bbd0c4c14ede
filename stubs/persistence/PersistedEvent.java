// Stand-in for the data transport library's stored event; declared only: no job here reaches it.
package persistence;

import transport.EventData;
import transport.TransportContext;

public final class PersistedEvent {
    public PersistedEvent(long id, TransportContext context, EventData event) {
    }
}
