// Stand-in for a library's disposable; declared only: no job here reaches it.
package disposables;

public interface Disposable {
    void dispose();
}
