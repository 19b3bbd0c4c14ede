// Stand-in for the support library's alarm helper (shrunk to t0.f_2), handing on to the platform's
// AlarmManager; only the member the app calls.
package t0;

import android.app.AlarmManager;
import android.app.PendingIntent;

public final class f_2 {
    private f_2() {
    }

    /** Sets an exact alarm that also fires while the device idles. */
    public static void b(AlarmManager alarmManager, int type, long triggerAt, PendingIntent operation) {
        alarmManager.setExactAndAllowWhileIdle(type, triggerAt, operation);
    }
}
