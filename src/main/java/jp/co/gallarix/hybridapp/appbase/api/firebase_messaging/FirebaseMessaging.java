/*
 * Exposes eleven Firebase Messaging commands to the page, each handled by a
 * FirebaseMessagingMethod with its own index. While it is alive, the object is a listener on the
 * "firebase_messaging" plugin and relays each incoming message as an "onMessageReceived" event.
 * onDestroy must run to take it off the plugin's list again. Without that plugin the commands are
 * still registered, but no messages are relayed.
 */
package jp.co.gallarix.hybridapp.appbase.api.firebase_messaging;

import android.content.Context;

import app.messaging.bridge.FirebaseMessagingMethod;

import java.util.HashMap;

import jp.co.gallarix.hybridapp.appbase.api.ApiError;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;
import jp.co.gallarix.hybridapp.appbase.plugin.IPluginBase;
import jp.co.gallarix.hybridapp.appbase.plugin.PluginManager;
import jp.co.gallarix.hybridapp.appbase.plugin.firebase_messaging.FirebaseMessagingPlugin;

/**
 * プッシュメッセージのAPIです。受信したメッセージは"onMessageReceived"イベント(uuid, メッセージ)で
 * ページに知らせます。
 */
public final class FirebaseMessaging extends ApiExecutor
        implements FirebaseMessagingPlugin.OnMessageReceivedListener {

    public FirebaseMessaging(Context context) {
        super(context);
        // The number selects the case in FirebaseMessagingMethod.invoke; 9 and 10 reach the
        // default branches of the no-argument and object overloads.
        addNoArgMethod("getToken", new FirebaseMessagingMethod(this, 0));
        // Object methods receive the page's argument object; the no-arg ones only get the callback
        // id.
        addObjectMethod("removeBackgroundMessage", new FirebaseMessagingMethod(this, 1));
        addNoArgMethod("deleteToken", new FirebaseMessagingMethod(this, 2));
        addObjectMethod("setAutoInitEnabled", new FirebaseMessagingMethod(this, 3));
        addNoArgMethod("isAutoInitEnabled", new FirebaseMessagingMethod(this, 4));
        addObjectMethod("setDeliveryMetricsExportToBigQuery", new FirebaseMessagingMethod(this, 5));
        addNoArgMethod("deliveryMetricsExportToBigQueryEnabled", new FirebaseMessagingMethod(this, 6));
        addObjectMethod("subscribeToTopic", new FirebaseMessagingMethod(this, 7));
        addObjectMethod("unsubscribeFromTopic", new FirebaseMessagingMethod(this, 8));
        addNoArgMethod("getBackgroundMessages", new FirebaseMessagingMethod(this, 9));
        addObjectMethod("send", new FirebaseMessagingMethod(this, 10));

        FirebaseMessagingPlugin plugin = getPlugin();
        if (plugin != null) {
            // Add and remove both lock the list itself, so the two never interleave.
            synchronized (plugin.listeners) {
                plugin.listeners.add(this);
            }
        }
    }

    /** 登録された"firebase_messaging"プラグイン。ない場合は{@code null}。 */
    public static FirebaseMessagingPlugin getPlugin() {
        IPluginBase plugin = PluginManager.getInstance().getPlugin("firebase_messaging");
        // A missing plugin, or one of another type, gives null.
        return plugin instanceof FirebaseMessagingPlugin ? (FirebaseMessagingPlugin) plugin : null;
    }

    /** 失敗した処理の例外を、コード1001と例外のメッセージのエラーにします。 */
    public static ApiError createError(Exception exception) {
        // A null exception still yields code 1001, with a null message.
        return new ApiError(exception == null ? null : exception.getMessage(), 1001);
    }

    @Override
    public void onMessageReceived(String uuid, HashMap<String, Object> data) {
        // uuid and data reach the page as two separate values after the event name.
        dispatchEvent("onMessageReceived", uuid, data);
    }

    @Override
    public void onDestroy() {
        // The plugin is looked up again; if none is registered, nothing is removed.
        FirebaseMessagingPlugin plugin = getPlugin();
        if (plugin != null) {
            synchronized (plugin.listeners) {
                plugin.listeners.remove(this);
            }
        }
    }
}
