// Stand-in for the messaging library's notification fields (shrunk to j4.x_2): reads the
// "gcm.n.NAME" values of an incoming bundle; "gcm.n.e" = "1" marks a notification.
package j4;

import android.graphics.Color;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

public final class x_2 {
    private final Bundle bundle;

    public x_2(Bundle bundle) {
        this.bundle = bundle;
    }

    /** Whether the bundle holds a notification. */
    public static boolean l(Bundle bundle) {
        return "1".equals(bundle.getString("gcm.n.e"));
    }

    public String string(String name) {
        return bundle.getString("gcm.n." + name);
    }

    /** "1" or "true". */
    public boolean flag(String name) {
        return "1".equals(string(name)) || "true".equals(string(name));
    }

    /** A whole number; null when missing or unreadable. */
    public Long number(String name) {
        try {
            return string(name) == null ? null : Long.valueOf(string(name));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Integer integer(String name) {
        Long value = number(name);
        return value == null ? null : value.intValue();
    }

    /** A JSON array of strings; null when missing or unreadable. */
    public String[] strings(String name) {
        JSONArray array = array(name);
        if (array == null) return null;
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) values[i] = array.optString(i);
        return values;
    }

    /** A JSON array of milliseconds. */
    public long[] timings(String name) {
        JSONArray array = array(name);
        if (array == null) return null;
        long[] values = new long[array.length()];
        for (int i = 0; i < values.length; i++) values[i] = array.optLong(i);
        return values;
    }

    /** A JSON array ["#rrggbb", on ms, off ms] as the colour and the two times. */
    public int[] lights(String name) {
        JSONArray array = array(name);
        try {
            return array == null ? null : new int[] {Color.parseColor(array.optString(0)), array.optInt(1), array.optInt(2)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private JSONArray array(String name) {
        try {
            return string(name) == null ? null : new JSONArray(string(name));
        } catch (JSONException e) {
            return null;
        }
    }
}
