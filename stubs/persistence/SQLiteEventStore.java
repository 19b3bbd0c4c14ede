// Stand-in for the data transport library's SQLite event store; declared only: no job here reaches it.
package persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import encoding.PayloadEncoding;

import java.util.function.Supplier;

import metrics.EventDropped;

import transport.TransportContext;

/**
 * Only declares the event store's members; both static helpers throw here, unlike the library,
 * whose versions query the database and read a cursor.
 */
public abstract class SQLiteEventStore {
    public interface Function {
        Object apply(Object input);
    }

    public interface Clock {
        long getTime();
    }

    public static PayloadEncoding DEFAULT_ENCODING;
    public Limits limits;
    public Clock clock;
    public Supplier<String> packageNameProvider;

    public abstract SQLiteDatabase getDb();

    public abstract void recordLogEventDropped(long count, EventDropped.Reason reason, String logSource);

    public abstract Object inTransaction(TransactionTask task);

    public static Long getTransportContextId(SQLiteDatabase database, TransportContext context) {
        throw new UnsupportedOperationException();
    }

    public static Object tryWithCursor(Cursor cursor, Object function) {
        throw new UnsupportedOperationException();
    }
}
