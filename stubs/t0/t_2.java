// Stand-in for the support library's notification manager (shrunk to t0.t_2), handing on to the
// platform's NotificationManager; only the members the app calls.
package t0;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class t_2 {
    /** guards {@link #g} */
    public static final Object f = new Object();
    /** the side channel, made on first use */
    public static c_2 g;

    public final NotificationManager b;

    public t_2(Context context) {
        b = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A notification to be posted through the side channel. */
    public static final class a_2 {
        public final String packageName;
        public final int id;
        public final Notification notification;

        public a_2(String packageName, int id, Notification notification) {
            this.packageName = packageName;
            this.id = id;
            this.notification = notification;
        }
    }

    /** The side channel: message 0 posts its {@link a_2} on the main thread. */
    public static final class c_2 implements Handler.Callback {
        public final Context context;
        public final Handler b;

        public c_2(Context context) {
            this.context = context;
            b = new Handler(Looper.getMainLooper(), this);
        }

        @Override
        public boolean handleMessage(android.os.Message message) {
            if (message.what != 0) return false;
            a_2 task = (a_2) message.obj;
            new t_2(context).b.notify(null, task.id, task.notification);
            return true;
        }
    }
}
