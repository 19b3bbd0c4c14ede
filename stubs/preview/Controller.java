// Stand-in for a camera library's preview implementation type; declared only: no job here reaches it.
package preview;

public interface Controller {
    interface Callback {
    }
}
