// Stand-in for the support library's notification builder (shrunk to t0.p_2), handing on to the
// platform's Notification.Builder; only the members the app calls.
package t0;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class p_2 {
    private static final int MAX_TEXT_LENGTH = 5 * 1024;

    private final Context context;
    private final String channelId;
    private CharSequence title;
    /** the text */
    public CharSequence f;
    /** the intent sent when the notification is clicked */
    public PendingIntent g;
    /** the sub text */
    public CharSequence m;
    /** the priority */
    public int q;
    /** the notification whose when, icon and flags are built into the result */
    public final Notification t = new Notification();

    public p_2(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /** Cuts a text to the length a notification keeps. */
    public static CharSequence b(CharSequence text) {
        return text != null && text.length() > MAX_TEXT_LENGTH ? text.subSequence(0, MAX_TEXT_LENGTH) : text;
    }

    /** Sets the title. */
    public p_2 d(CharSequence title) {
        this.title = b(title);
        return this;
    }

    /** Sets whether a click removes the notification. */
    public p_2 c(boolean autoCancel) {
        if (autoCancel) t.flags |= Notification.FLAG_AUTO_CANCEL;
        else t.flags &= ~Notification.FLAG_AUTO_CANCEL;
        return this;
    }

    /** Builds the notification. */
    @SuppressWarnings("deprecation")
    public Notification a() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setContentTitle(title).setContentText(f).setSubText(m).setContentIntent(g)
                .setWhen(t.when).setAutoCancel((t.flags & Notification.FLAG_AUTO_CANCEL) != 0).setPriority(q);
        if (t.icon != 0) builder.setSmallIcon(t.icon);
        return builder.build();
    }
}
