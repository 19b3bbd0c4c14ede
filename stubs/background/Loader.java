// Stand-in for a library's background loader; declared only: no job here reaches it.
package background;

public interface Loader {
    Object load();
}
