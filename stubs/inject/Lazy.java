// Stand-in for a library's lazy value; declared only: no job here reaches it.
package inject;

public interface Lazy {
    Object get();
}
