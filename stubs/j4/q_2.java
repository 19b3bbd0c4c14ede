// Stand-in for the messaging library's token job (shrunk to j4.q_2): kind 2 completes the source
// with the token kept on the device, made first if there is none; the other kinds delete it.
package j4;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.UUID;

import o3.j_2;

public final class q_2 implements Runnable {
    private final FirebaseMessaging messaging;
    private final j_2<String> source;
    private final int kind;

    public q_2(FirebaseMessaging messaging, j_2 source, int kind) {
        this.messaging = messaging;
        this.source = source;
        this.kind = kind;
    }

    @Override
    public void run() {
        String token = null;
        synchronized (messaging) {
            if (kind == 2) token = messaging.f();
            if (kind == 2 && token == null) token = UUID.randomUUID().toString();
            messaging.d_3.getSharedPreferences("com.google.firebase.messaging", 0).edit()
                    .putString("token", token).commit();
        }
        source.a.setResult(token);
    }
}
