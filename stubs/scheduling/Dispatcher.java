// Stand-in for the data transport library's event dispatcher; declared only: no job here reaches it.
package scheduling;

import transport.EventRecord;
import transport.TransportContext;

public abstract class Dispatcher {
    public interface EventStore {
        void persist(TransportContext context, EventRecord event);
    }

    public interface WorkScheduler {
        void schedule(TransportContext context, int attempt);
    }

    public EventStore eventStore;
    public WorkScheduler workScheduler;
}
