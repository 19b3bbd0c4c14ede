// Stand-in for the data transport library's logger; declared only: no job here reaches it.
package logging;

public final class Logging {
    public static void log(String tag, String message, Object argument) {
        throw new UnsupportedOperationException();
    }
}
