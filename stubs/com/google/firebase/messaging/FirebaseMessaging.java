// Stand-in for Firebase Cloud Messaging's entry, a remote service that no registry serves here:
// the token is made on the device and kept until deleted, topics and settings are kept in the
// app's preferences "com.google.firebase.messaging".
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.util.concurrent.NamedThreadFactory;

import j4.q_2;
import j4.r_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import o3.j_2;
import o3.l_2;
import o3.x_2;

import r3.d;

public final class FirebaseMessaging {
    /** Auto-init: d is the stored "auto_init" preference, read by a(); null while none is stored. */
    public static final class a_2 {
        public final d a;
        /** The listener of the app's data-collection default; never subscribed here. */
        public r_2 c;
        public Boolean d;
        private boolean initialized;

        a_2(d app) {
            a = app;
        }

        public synchronized void a() {
            if (initialized) return;
            SharedPreferences preferences = a.a.getSharedPreferences("com.google.firebase.messaging", 0);
            if (preferences.contains("auto_init")) d = preferences.getBoolean("auto_init", true);
            initialized = true;
        }
    }

    private static FirebaseMessaging instance;
    public final d a;
    /** The instance-id provider: none here, so the token jobs run on h. */
    public c4.a_2 b;
    public final Context d_3;
    public final a_2 g;
    public final ExecutorService h = Executors.newSingleThreadExecutor(new NamedThreadFactory("Firebase-Messaging-Init"));
    /** Its result is where the subscribed topics are kept. */
    public final x_2<SharedPreferences> j;

    private FirebaseMessaging(d app) {
        a = app;
        d_3 = app.a;
        g = new a_2(app);
        j = l_2.e(d_3.getSharedPreferences("com.google.firebase.messaging", 0));
    }

    /** The default app's instance. */
    public static synchronized FirebaseMessaging getInstance() {
        d app = d.b();
        if (instance == null || instance.a != app) instance = new FirebaseMessaging(app);
        return instance;
    }

    /** The token kept on the device, or null. */
    public String f() {
        return d_3.getSharedPreferences("com.google.firebase.messaging", 0).getString("token", null);
    }

    /** Whether auto-init is on: the stored preference, on while none is stored. */
    public boolean g() {
        synchronized (g) {
            g.a();
            return g.d == null || g.d;
        }
    }

    /** Auto-init was turned on: makes the token if there is none. */
    public void i() {
        h.execute(new q_2(this, new j_2<>(), 2));
    }
}
