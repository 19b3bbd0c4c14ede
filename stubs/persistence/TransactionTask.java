// Stand-in for the data transport library's transaction callback; declared only: no job here reaches it.
package persistence;

public final class TransactionTask {
    public TransactionTask(int id, long time) {
    }
}
