// Stand-in for the messaging library's incoming message (shrunk to j4.a0_2): the received bundle
// b, its data c and its notification d, filled by the caller.
package j4;

import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

public final class a0_2 {
    /** The notification fields of a message. */
    public static final class a_2 {
        public final String a, b, d, e, g, h, i, j, k, l, m, o;
        public final String[] c, f;
        public final Uri n;
        public final Integer p, q, r;
        public final int[] s;
        public final Long t;
        public final boolean u, v, w, x, y;
        public final long[] z;

        public a_2(x_2 fields) {
            a = fields.string("title");
            b = fields.string("title_loc_key");
            c = fields.strings("title_loc_args");
            d = fields.string("body");
            e = fields.string("body_loc_key");
            f = fields.strings("body_loc_args");
            g = fields.string("icon");
            h = fields.string("image");
            i = fields.string("sound");
            j = fields.string("tag");
            k = fields.string("color");
            l = fields.string("click_action");
            m = fields.string("android_channel_id");
            n = fields.string("link") == null ? null : Uri.parse(fields.string("link"));
            o = fields.string("ticker");
            p = fields.integer("notification_priority");
            q = fields.integer("visibility");
            r = fields.integer("notification_count");
            s = fields.lights("light_settings");
            t = fields.number("event_time");
            u = fields.flag("sticky");
            v = fields.flag("local_only");
            w = fields.flag("default_sound");
            x = fields.flag("default_vibrate_timings");
            y = fields.flag("default_light_settings");
            z = fields.timings("vibrate_timings");
        }
    }

    public final Bundle b;
    public Map<String, String> c;
    public a_2 d;

    /**
     * Only keeps the bundle: c and d stay null until the caller fills them, unlike Firebase's
     * message, which builds its data and notification from the bundle when asked.
     */
    public a0_2(Bundle bundle) {
        b = bundle;
    }
}
