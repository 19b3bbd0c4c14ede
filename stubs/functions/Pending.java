// Stand-in for a library's id-switched function object; declared only: no job here reaches it.
package functions;

import inject.Lazy;

public final class Pending {
    public Pending(int id) {
    }

    public void handle(Lazy provider) {
        throw new UnsupportedOperationException();
    }
}
