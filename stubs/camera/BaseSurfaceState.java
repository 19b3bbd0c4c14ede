// Stand-in for a camera library's surface state base; declared only: no job here reaches it.
package camera;

public abstract class BaseSurfaceState {
}
