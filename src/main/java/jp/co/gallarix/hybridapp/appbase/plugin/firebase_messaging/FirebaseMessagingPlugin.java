/*
 * Plugin object that opens a LevelDB folder named firebase_messaging in the app's files dir and
 * keeps the listeners to tell of received messages. Code that uses db must take dbLock and allow
 * for db being null.
 */
package jp.co.gallarix.hybridapp.appbase.plugin.firebase_messaging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.gallarix.hybridapp.LevelDB;
import jp.co.gallarix.hybridapp.appbase.plugin.IPluginBase;

/**
 * "firebase_messaging"として登録されるプラグイン。受信したメッセージを保存するLevelDBと、
 * 受信を知らせるリスナーを持ちます。
 */
public final class FirebaseMessagingPlugin implements IPluginBase {

    /** 値を返さない処理の終了。成功した場合、exceptionは{@code null}。 */
    public interface OnCompleteListener {
        void onResult(Exception exception);
    }

    /** トークンの取得の終了。失敗した場合、resultJSONは{@code null}。 */
    public interface OnGetTokenListener {
        void onCompleteResult(String resultJSON, Exception exception);
    }

    /** メッセージの受信。uuidは保存したキー。 */
    public interface OnMessageReceivedListener {
        void onMessageReceived(String uuid, HashMap<String, Object> data);
    }

    /** dbを読み書きする間に持つロック。 */
    public final Object dbLock = new Object();
    /** 開けなかった場合は{@code null}。 */
    public LevelDB db;
    public final ArrayList<OnMessageReceivedListener> listeners = new ArrayList<>();

    public FirebaseMessagingPlugin(Context context) {
        r3.d.initializeApp(context);
        try {
            db = new LevelDB(new File(context.getFilesDir(), "firebase_messaging"));
        } catch (IOException e) {
            Log.w("FirebaseMessaging", "Cannot open the message database", e);
        }
    }
}
