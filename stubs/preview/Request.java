// Stand-in for a camera library's preview stream request; declared only: no job here reaches it.
package preview;

import java.util.concurrent.Future;

public abstract class Request {
    public Future future;

    public abstract void updateState(ViewController.State state);
}
