/*
 * Routes calls from the app's API executor to Firebase Cloud Messaging operations, with one
 * operation per instance chosen by the integer mode fixed at construction. The no-argument invoke
 * covers modes 0, 2, 4 and 6 and otherwise lists stored background messages. The object-argument
 * invoke covers 1, 3, 5, 7 and 8 and otherwise sends a message. Every operation replies with error
 * code 1000 when no messaging plugin is registered, and those taking arguments reply with code 1
 * when a field is missing or malformed. Synchronous operations reply at once through
 * messaging.dispatchEvent, while token and topic operations attach a listener wrapping a
 * MessagingCallback that replies when the task completes.
 */
package app.messaging.bridge;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.util.concurrent.NamedThreadFactory;

import j4.a0_2;
import j4.p_2;
import j4.q_2;
import j4.r_2;
import j4.v_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.Executors;

import jp.co.gallarix.hybridapp.LevelDB;
import jp.co.gallarix.hybridapp.appbase.JSONUtilities;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;
import jp.co.gallarix.hybridapp.appbase.api.firebase_messaging.FirebaseMessaging;
import jp.co.gallarix.hybridapp.appbase.plugin.firebase_messaging.FirebaseMessagingPlugin;

import o3.i_2;
import o3.j_2;
import o3.k_2;
import o3.l_2;
import o3.n_2;
import o3.w_2;
import o3.x_2;

import org.json.JSONException;
import org.json.JSONObject;

import r3.d;

/**
 * Either interface's invoke accepts any mode, and a mode its switch does not list falls to that
 * switch's default branch.
 */
public final class FirebaseMessagingMethod implements
        ApiExecutor.NoArgMethod,
        ApiExecutor.ObjectArgsMethod {
    /**
     * Selects the operation in both invoke methods; assigned once in the constructor.
     */
    public final int mode;
    /**
     * Target for every reply; results and errors are keyed by the request id passed to each
     * method.
     */
    public final FirebaseMessaging messaging;


    public FirebaseMessagingMethod(FirebaseMessaging messaging, int mode) {
        this.mode = mode;
        this.messaging = messaging;
    }


    // Fetches the registration token.
    private void getToken(String requestId) {
        // Without a registered plugin the request fails with code 1000 and no Firebase call is
        // made.
        if (FirebaseMessaging.getPlugin() == null) {
            messaging.sendErrorCode(requestId, 1000);
            return;
        }
        // Mode 2 marks this callback as a token request; it is wrapped in TokenTaskListener below.
        MessagingCallback callback = new MessagingCallback(messaging, requestId,
                2);

        com.google.firebase.messaging.FirebaseMessaging instance =
                com.google.firebase.messaging.FirebaseMessaging.getInstance();
        // The token task has two sources: provider.b() when field b is set, otherwise the task of
        // a completion source filled by a q_2 runnable (flag 2) run on the instance's executor h.
        c4.a_2 provider = instance.b;
        i_2 tokenTask;
        if (provider != null) {
            tokenTask = provider.b();
        } else {
            j_2 source = new j_2<>();
            q_2 runnable = new q_2(instance, source, 2);
            instance.h.execute(runnable);
            tokenTask = source.a;
        }
        // Nothing is dispatched here; the reply comes only when the task completes.
        tokenTask.b(new TokenTaskListener(callback));
    }


    // Removes a stored background message by its uuid.
    private void removeBackgroundMessage(String requestId, final JSONObject args) {
        FirebaseMessagingPlugin firebaseMessagingPlugin =
                FirebaseMessaging.getPlugin();
        if (firebaseMessagingPlugin == null) {
            messaging.sendErrorCode(requestId, 1000);
            return;
        }
        String key = "";

        try {
            // A missing or non-string uuid ends the request with code 1 before the database is
            // touched.
            key = JSONUtilities.getString("uuid", args).get();
        } catch (JSONException | NoSuchElementException e) {
            messaging.sendErrorCode(requestId, 1);
            return;
        }

        // Deleting under dbLock keeps this from interleaving with listBackgroundMessages, which
        // reads under the same lock; when db is null the delete is skipped.
        synchronized (firebaseMessagingPlugin.dbLock) {
            LevelDB db = firebaseMessagingPlugin.db;
            if (db != null) {
                db.delete(key);
            }
        }
        // Success is reported even if the key did not exist or db was null.
        messaging.dispatchEvent(requestId);
    }


    private void deleteToken(String requestId) {
        if (FirebaseMessaging.getPlugin() == null) {
            messaging.sendErrorCode(requestId, 1000);
            return;
        }
        // Mode 0 marks this callback as a token deletion.
        MessagingCallback callback = new MessagingCallback(messaging, requestId,
                0);

        com.google.firebase.messaging.FirebaseMessaging instance =
                com.google.firebase.messaging.FirebaseMessaging.getInstance();
        j_2 source;
        x_2 task;
        // Three branches produce the task: with field b set, a q_2 runnable (flag 0) runs on
        // executor h; when f() returns null, l_2.e(null) is used; otherwise q_2 (flag 1) runs on a
        // separate thread.
        if (instance.b != null) {
            source = new j_2<>();
            q_2 runnable = new q_2(instance, source, 0);
            instance.h.execute(runnable);
            task = source.a;
        } else if (instance.f() == null) {
            task = l_2.e(null);
        } else {
            source = new j_2<>();
            // A new single-thread executor is created each time this branch runs.
            Executors.newSingleThreadExecutor(
                    new NamedThreadFactory("Firebase-Messaging-Network-Io"))
                    .execute(new q_2(instance, source, 1));
            task = source.a;
        }
        task.b(new CompletionTaskListener(callback));
    }


    private void setAutoInitEnabled(String requestId, final JSONObject args) {
        // Delegates unchanged to setAutoInit.
        setAutoInit(requestId, args);
    }


    // Stores the "auto_init" preference and applies it to the instance.
    private void setAutoInit(String requestId, final JSONObject args) {
        boolean autoInitEnabled = false;
        try {
            // Arguments are validated before the plugin check, so malformed input reports code 1
            // even when no plugin is registered, unlike removeBackgroundMessage, which checks the
            // plugin first.
            autoInitEnabled = JSONUtilities.getBoolean(args,
                    "enable", true).get();
        } catch (JSONException | NoSuchElementException e) {
            messaging.sendErrorCode(requestId, 1);
            return;
        }

        if (FirebaseMessaging.getPlugin() == null) {
            messaging.sendErrorCode(requestId, 1000);
            return;
        }

        com.google.firebase.messaging.FirebaseMessaging instance =
                com.google.firebase.messaging.FirebaseMessaging.getInstance();
        com.google.firebase.messaging.FirebaseMessaging.a_2 autoInit =
                instance.g;
        // Holding the lock on g makes the listener hand-off, the preference write and the flag
        // update one step for any other code locking the same object.
        synchronized (autoInit) {
            autoInit.a();
            // A pending listener c is passed to autoInit.a.a once and the field cleared, so a
            // later call skips this step.
            r_2 listener = autoInit.c;
            if (listener != null) {
                autoInit.a.a(listener);
                autoInit.c = null;
            }
            d app = instance.a;
            app.a();
            // The value is stored under auto_init in the private com.google.firebase.messaging
            // preferences, so it persists across restarts; apply() writes to disk asynchronously.
            SharedPreferences.Editor editor = app.a.getSharedPreferences(
                    "com.google.firebase.messaging", Context.MODE_PRIVATE).edit();
            editor.putBoolean("auto_init", autoInitEnabled);
            editor.apply();
            // instance.i() runs only when enabling; disabling just stores the flag.
            if (autoInitEnabled) {
                instance.i();
            }
            // The in-memory flag d is set last, after the preference has been written.
            autoInit.d = autoInitEnabled;
        }
        messaging.dispatchEvent(requestId);
    }


    private void isAutoInitEnabled(String requestId) {
        if (FirebaseMessaging.getPlugin() == null) {
            messaging.sendErrorCode(requestId, 1000);
            return;
        }

        // Whatever g() returns is dispatched as the payload unchanged.
        Object value = com.google.firebase.messaging.FirebaseMessaging
                .getInstance()
                .g();
        messaging.dispatchEvent(requestId, value);
    }


    // Stores the "export_to_big_query" preference.
    private void setDeliveryMetricsExportToBigQuery(String requestId, final JSONObject args) {
        boolean exportToBigQuery = false;
        try {
            exportToBigQuery = JSONUtilities.getBoolean(args,
                    "enable", true).get();
        } catch (JSONException | NoSuchElementException e) {
            messaging.sendErrorCode(requestId, 1);
            return;
        }
        if (FirebaseMessaging.getPlugin() == null) {
            messaging.sendErrorCode(requestId, 1000);
            return;
        }

        com.google.firebase.messaging.FirebaseMessaging.getInstance();
        d app = d.b();
        app.a();
        SharedPreferences sharedPreferences =
                app.a.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        // Only the stored preference changes; no field of the messaging instance is updated here.
        sharedPreferences.edit()
                .putBoolean("export_to_big_query", exportToBigQuery)
                .apply();

        messaging.dispatchEvent(requestId);
    }


    private void deliveryMetricsExportToBigQueryEnabled(String requestId) {
        if (FirebaseMessaging.getPlugin() == null) {
            messaging.sendErrorCode(requestId, 1000);
            return;
        }

        com.google.firebase.messaging.FirebaseMessaging.getInstance();
        Object value = v_2.a();
        messaging.dispatchEvent(requestId, value);
    }


    // Queues the topic change on the topics subscriber task.
    private void subscribeToTopic(String requestId, final JSONObject args) {
        String topic = "";
        try {
            // A missing or non-string topic ends the request with code 1 before any Firebase call.
            topic = JSONUtilities.getString("topic", args).get();
        } catch (JSONException | NoSuchElementException e) {
            messaging.sendErrorCode(requestId, 1);
            return;
        }
        if (FirebaseMessaging.getPlugin() == null) {
            messaging.sendErrorCode(requestId, 1000);
            return;
        }
        // Mode 3 is stored in the callback; onResult treats every mode the same way.
        MessagingCallback callback = new MessagingCallback(messaging, requestId,
                3);

        x_2 subscriberTask = com.google.firebase.messaging.FirebaseMessaging
                .getInstance().j;
        // This differs from unsubscribeFromTopic only in the p_2 flag (1 here, 0 there) and in the
        // callback mode (3 here, 1 there).
        p_2 continuation = new p_2(topic, 1);
        // The listener combines executor k_2.a, the continuation and a fresh result task; it is
        // registered on subscriberTask.b before s() is called on the subscriber task.
        w_2 executor = k_2.a;
        x_2 result = new x_2<>();
        n_2 listener = new n_2(executor, continuation, result, 2);
        subscriberTask.b.a(listener);
        subscriberTask.s();
        // The caller sees only result, so the reply waits for the continuation's outcome rather
        // than the subscriber task itself.
        result.b(new CompletionTaskListener(callback));
    }


    // Queues the topic change on the topics subscriber task.
    private void unsubscribeFromTopic(String requestId, final JSONObject args) {
        String topic = "";
        try {
            topic = JSONUtilities.getString("topic", args).get();
        } catch (JSONException | NoSuchElementException e) {
            messaging.sendErrorCode(requestId, 1);
            return;
        }
        if (FirebaseMessaging.getPlugin() == null) {
            messaging.sendErrorCode(requestId, 1000);
            return;
        }
        // Mode 1 is stored in the callback; the request otherwise follows the same path as
        // subscribeToTopic.
        MessagingCallback callback = new MessagingCallback(messaging, requestId,
                1);

        x_2 subscriberTask = com.google.firebase.messaging.FirebaseMessaging
                .getInstance().j;
        p_2 continuation = new p_2(topic, 0);
        w_2 executor = k_2.a;
        x_2 result = new x_2<>();
        n_2 listener = new n_2(executor, continuation, result, 2);
        subscriberTask.b.a(listener);
        subscriberTask.s();
        result.b(new CompletionTaskListener(callback));
    }


    // Builds the message and sends it through Google Play services.
    private void send(String requestId, final JSONObject args) {
        try {
            // receiver is required; the optional fields become null when absent, and ttl is read
            // with -1 as its fallback value.
            String  receiver = JSONUtilities.getString("receiver", args).get();
            String  messageId =
                    JSONUtilities.optString(args, "messageId", null).orNull();
            String  messageType =
                    JSONUtilities.optString(args, "messageType", null).orNull();
            JSONObject message =
                    JSONUtilities.optJSONObject(args, "message").orNull();
            int     ttl = JSONUtilities.getInt(args, "ttl", -1).get();
            String  collapseKey =
                    JSONUtilities.optString(args, "collapseKey", null).orNull();

            // The plugin is checked only after all fields parse, so bad input reports code 1 even
            // with no plugin.
            if (FirebaseMessaging.getPlugin() == null) {
                messaging.sendErrorCode(requestId, 1000);
                return;
            }

            // Every message value is converted with toString, so numbers and nested objects arrive
            // as text; for example {"n":5} gives n mapped to "5".
            HashMap<String,String> mapMessage = null;
            if (message != null) {
                mapMessage = new HashMap<String,String>();
                Iterator<String> keys = message.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    // A JSONException here is caught below, giving code 1 before anything is
                    // broadcast.
                    String val = message.get(key).toString();
                    mapMessage.put(key, val);
                }
            }

            Bundle data = new Bundle();
            android.util.ArrayMap<String, String> mapParams =
                    new android.util.ArrayMap<String, String>();

            // An empty receiver throws IllegalArgumentException, which neither catch clause
            // handles, so it leaves send instead of producing an error code.
            if (TextUtils.isEmpty(receiver) ) {
                throw new IllegalArgumentException("Invalid to: " +
                        receiver);
            }

            data.putString("google.to", receiver);
            if (messageType != null) {
                data.putString("message_type", messageType);
            }
            if (messageId != null) {
                data.putString("google.message_id", messageId);
            }
            if (mapMessage != null) {
                mapParams.clear();
                mapParams.putAll(mapMessage);
            }
            if (collapseKey != null) {
                data.putString("collapse_key", collapseKey);
            }
            // A ttl of 0 or the -1 fallback omits google.ttl; a ttl of 3600 is stored as the
            // string "3600".
            if (ttl > 0) {
                data.putString("google.ttl", String.valueOf(ttl));
            }
            com.google.firebase.messaging.FirebaseMessaging instance =
                    com.google.firebase.messaging.FirebaseMessaging.getInstance();

            // Message entries go in first and data is added over them, so a message key such as
            // google.to is replaced by the request's own field.
            Bundle messageBundle = new Bundle();
            for (Map.Entry<String, String> entry : mapParams.entrySet()) {
                messageBundle.putString(entry.getKey(), entry.getValue());
            }
            messageBundle.putAll(data);
            data.remove("from");
            a0_2 remoteMessage = new a0_2(messageBundle);

            if (TextUtils.isEmpty(remoteMessage.b.getString("google.to"))) {
                throw new IllegalArgumentException("Missing 'to'");
            }
            Intent intent = new Intent("com.google.android.gcm.intent.SEND");
            // The pending intent identifies this app to Google Play services.
            Intent appIntent = new Intent();
            appIntent.setPackage("com.google.example.invalidpackage");
            Context context = instance.d_3;
            intent.putExtra("app",
                    PendingIntent.getBroadcast(context, 0, appIntent,
                            PendingIntent.FLAG_IMMUTABLE));
            // The broadcast is addressed to the Google Play services package and only receivers
            // holding the GTALK_SERVICE permission get it; no result is awaited.
            intent.setPackage("com.google.android.gms");
            intent.putExtras(remoteMessage.b);
            context.sendOrderedBroadcast(intent,
                    "com.google.android.gtalkservice.permission.GTALK_SERVICE");

        } catch (JSONException jsonException) {
            // Both parsing failures map to code 1, and each occurs before the broadcast, so
            // nothing has been sent.
            messaging.sendErrorCode(requestId, 1);
            return;
        } catch (NoSuchElementException noSuchElementException) {
            messaging.sendErrorCode(requestId, 1);
            return;
        }

        // Success means the broadcast was handed to the system, not that the message was
        // delivered.
        messaging.dispatchEvent(requestId);
    }


    // Lists the background messages stored in the plugin's database.
    private void listBackgroundMessages(String requestId) {
        FirebaseMessagingPlugin firebaseMessagingPlugin =
                FirebaseMessaging.getPlugin();
        if (firebaseMessagingPlugin == null) {
            messaging.sendErrorCode(requestId, 1000);
            return;
        }

        ArrayList<Object> list = new ArrayList<>();
        HashMap<String, Object> messages = new HashMap<>();
        // Entries are copied under dbLock and the response list is built after the lock is
        // released, keeping the locked section short.
        synchronized (firebaseMessagingPlugin.dbLock) {
            LevelDB db = firebaseMessagingPlugin.db;
            if (db != null) {
                for (String uuid : db.keys()) {
                    // Keys whose value is missing or does not parse are skipped rather than
                    // failing the request.
                    String json = firebaseMessagingPlugin.db.get(uuid);
                    if (json != null) {
                        Object remoteMessage = JSONUtilities.parse(json);
                        if (remoteMessage != null) {
                            messages.put(uuid, remoteMessage);
                        }
                    }
                }
            }
        }
        // Items follow HashMap iteration order, not database key order; each has the form {uuid,
        // remoteMessage}.
        for (Map.Entry<String, Object> entry : messages.entrySet()) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("uuid", entry.getKey());
            item.put("remoteMessage", entry.getValue());
            list.add(item);
        }
        // With no database open, an empty list is dispatched.
        messaging.dispatchEvent(requestId, list);
    }


    @Override
    public void invoke(String requestId) {
        // Modes 0, 2, 4 and 6 have cases; every other mode, including the argument-taking ones,
        // lists background messages.
        switch(mode) {
            case 0:
                getToken(requestId);
                break;

            case 2:
                deleteToken(requestId);
                break;

            case 4:
                isAutoInitEnabled(requestId);
                break;

            case 6:
                deliveryMetricsExportToBigQueryEnabled(requestId);
                break;

            default:
                listBackgroundMessages(requestId);
                break;
        }
    }


    @Override
    public void invoke(String requestId, JSONObject args) {
        // Modes 1, 3, 5, 7 and 8 have cases; any other mode, including 0, runs send.
        switch(mode) {
            case 1:
                removeBackgroundMessage(requestId, args);
                break;

            case 3:
                setAutoInitEnabled(requestId, args);
                break;

            case 5:
                setDeliveryMetricsExportToBigQuery(requestId, args);
                break;

            case 7:
                subscribeToTopic(requestId, args);
                break;

            case 8:
                unsubscribeFromTopic(requestId, args);
                break;

            default:
                send(requestId, args);
                break;
        }
    }
}
