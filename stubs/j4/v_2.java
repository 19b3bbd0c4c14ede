// Stand-in for the messaging library's delivery-metrics settings (shrunk to j4.v_2).
package j4;

import r3.d;

public final class v_2 {
    /** Whether delivery metrics are exported: the stored "export_to_big_query" preference, off while none is stored. */
    public static boolean a() {
        d app = d.b();
        app.a();
        return app.a.getSharedPreferences("com.google.firebase.messaging", 0).getBoolean("export_to_big_query", false);
    }
}
