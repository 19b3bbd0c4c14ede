// Stand-in for the data transport library's cursor callback; declared only: no job here reaches it.
package persistence;

public final class CursorTask {
    public CursorTask(SQLiteEventStore store, int id) {
    }
}
