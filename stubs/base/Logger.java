// Stand-in for a camera library's logger; declared only: no job here reaches it.
package base;

public final class Logger {
    public static void d(String tag, String message) {
        throw new UnsupportedOperationException();
    }

    public static void w(String tag, String message) {
        throw new UnsupportedOperationException();
    }
}
