// Stand-in for a camera library's observer registry; declared only: no job here reaches it.
package camera;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ListenerRegistry {
    public abstract static class Entry {
        public AtomicBoolean active;
    }

    public Map entries;
}
