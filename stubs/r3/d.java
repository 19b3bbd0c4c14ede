// Stand-in for the Firebase app (shrunk to r3.d), which no registry serves here: the default app
// over the application's context.
package r3;

import android.content.Context;

import j4.r_2;

public final class d {
    private static d instance;
    public final Context a;

    private d(Context context) {
        a = context;
    }

    /** Makes the default app for the application's context; a later call for the same one keeps it. */
    public static synchronized void initializeApp(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.a != application) instance = new d(application);
    }

    /** The default app. */
    public static synchronized d b() {
        if (instance == null) throw new IllegalStateException("Default FirebaseApp is not initialized");
        return instance;
    }

    /** Checks that the app may be used: it is never deleted here. */
    public void a() {
    }

    /** Unsubscribes a listener of the data-collection default; that default never changes here, so none is subscribed. */
    public void a(r_2 listener) {
    }
}
