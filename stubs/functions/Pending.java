// Stand-in for a library's id-switched function object; declared only: no job here reaches it.
package functions;

public final class Pending {
    public Pending(int id) {
    }
}
