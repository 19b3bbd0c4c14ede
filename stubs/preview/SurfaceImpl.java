// Stand-in for a camera library's surface-view preview; declared only: no job here reaches it.
package preview;

public abstract class SurfaceImpl implements Controller {
}
