// Stand-in for the data transport library's payload encoding; declared only: no job here reaches it.
package encoding;

public final class PayloadEncoding {
    public String name;

    public PayloadEncoding(String name) {
    }
}
