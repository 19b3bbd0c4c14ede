/*
 * Registers the vibrator and firebase_messaging plugins with the shared PluginManager once per
 * process. Application.onCreate runs before any activity or service of the app is created.
 */
package jp.co.gallarix.hybridapp.appbase;

import android.app.Application;

import jp.co.gallarix.hybridapp.appbase.plugin.PluginManager;
import jp.co.gallarix.hybridapp.appbase.plugin.firebase_messaging.FirebaseMessagingPlugin;
import jp.co.gallarix.hybridapp.appbase.plugin.vibrator.VibratorPlugin;

/**
 * アプリのプロセスの開始時にプラグインを登録します。メッセージの受信だけで起動された場合にも、
 * 受信したメッセージが保存されるように、アクティビティより前に登録します。
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PluginManager.getInstance().registerPlugin("vibrator", new VibratorPlugin(this));
        PluginManager.getInstance().registerPlugin("firebase_messaging", new FirebaseMessagingPlugin(this));
    }
}
