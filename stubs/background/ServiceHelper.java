// Stand-in for a library's service intent handler; declared only: no job here reaches it.
package background;

import android.content.Intent;

public final class ServiceHelper {
    public static void handle(Intent intent) {
        throw new UnsupportedOperationException();
    }
}
