/*
 * Base class for a named group of commands that a web page calls through an ApiBridge. Subclasses
 * register handlers by command name, each optionally with required permissions. The bridge then
 * calls invokeMethod with a callback id and decoded JSON arguments, and invokeMethod runs the
 * matching handler on this instance's executor, waits for it, and reports failure back through the
 * bridge. Events and results go the other way as JavaScript built from the bridge's function names
 * and evaluated in the page. The bridge is held weakly and set by attach, so the sending methods
 * return without effect before attach or once the bridge has been collected.
 */
package jp.co.gallarix.hybridapp.appbase.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import compat.PermissionCompat;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import jp.co.gallarix.hybridapp.appbase.JSONUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link ApiBridge}からコマンドを実行するためのクラスです。
 * @see #addObjectMethodWithPermissions(String, ObjectArgsMethod, String[])
 */
public abstract class ApiExecutor {

    /** JSONObjectを引数とするコマンド実行時のコールバック。 */
    @FunctionalInterface
    public interface ObjectArgsMethod {
        /**
         * コマンドを実行します。
         * @param callbackId コマンドごとに生成されたuuid
         * @param args コマンドの引数
         */
        void invoke(String callbackId, JSONObject args);
    }

    /** 配列を引数とするコマンド実行時のコールバック。 */
    @FunctionalInterface
    public interface ArrayArgsMethod {
        /**
         * コマンドを実行します。
         * @return 実行できた場合は{@code true}
         */
        boolean call();
    }

    /** 引数を取らないコマンド実行時のコールバック。 */
    @FunctionalInterface
    public interface NoArgMethod {
        /**
         * コマンドを実行します。
         * @param callbackId コマンドごとに生成されたuuid
         */
        void invoke(String callbackId);
    }

    /** 実行結果を受け取るコールバック。 */
    public interface CallbackResult<T> extends ApiBridge.CallbackResult<T> {
    }

    /** 権限要求の結果を受け取るコールバック。 */
    public interface RequestPermissionResultCallback {
        void onResult(@NonNull Map<String, Boolean> grantResults);
    }

    /** アクティビティの結果を受け取るコールバック。 */
    public interface ActivityResultCallback {
        void onResult(@Nullable Intent data);
        void onCancelled();
        void onError();
    }

    /**
     * One registered command: each add method fills exactly one of the two handler fields, so a
     * command accepts a single argument shape, and permissions may be null.
     */
    public static class MethodSpec {
        public final NoArgMethod noArgMethod;
        public final ObjectArgsMethod objectArgsMethod;
        public final ArrayArgsMethod arrayArgsMethod;
        public final String[] permissions;

        public MethodSpec(NoArgMethod noArgMethod, ObjectArgsMethod objectArgsMethod, String[] permissions) {
            this.noArgMethod = noArgMethod;
            this.objectArgsMethod = objectArgsMethod;
            this.arrayArgsMethod = null;
            this.permissions = permissions;
        }
    }

    /**
     * Used for package-manager lookups, and cast to Activity for permission checks and in
     * subclasses, so it is expected to be an Activity.
     */
    public final Context context;
    /**
     * Registering a name that already exists replaces the earlier spec, and lookups go through the
     * synchronized wrapper without extra locking.
     */
    public final Map<String, MethodSpec> methodSpecs = Collections.synchronizedMap(new HashMap<>());
    /**
     * Shared by every command of this instance; invokeMethod blocks until its submitted task
     * finishes, so the caller waits even though the handler runs on a pool thread.
     */
    public final ExecutorService executor;
    /**
     * Weak so that this executor does not keep the bridge alive; it stays null until attach runs.
     */
    public WeakReference<ApiBridge> bridgeRef;
    /**
     * Sent as the second string argument of every script this class builds, so the page can tell
     * which executor spoke.
     */
    public String executorName;

    /** コンストラクタ。executorは生成されたインスタンスごとに生成します。 */
    public ApiExecutor(@NonNull Context context) {
        this.context = context;
        // A cached pool starts a thread for each concurrent call and reuses idle threads.
        this.executor = Executors.newCachedThreadPool();
    }

    /** コンストラクタ。スレッド数を指定することでexecutorを生成します。 */
    public ApiExecutor(@NonNull Context context, int threadCount) {
        this.context = context;
        // With threadCount 1, handlers invoked from different threads run one at a time; a count
        // below 1 makes newFixedThreadPool throw IllegalArgumentException.
        this.executor = Executors.newFixedThreadPool(threadCount);
    }

    /** コンストラクタ。executorを直接指定します。 */
    public ApiExecutor(@NonNull Context context, @NonNull ExecutorService executor) {
        this.context = context;
        this.executor = executor;
    }

    /**
     * 引数が{@code null}のコマンドを登録します。
     * @param name コマンド名
     * @param method 実行する処理
     */
    public final void addNoArgMethod(@NonNull String name, @NonNull NoArgMethod method) {
        // Locking the map itself uses the same monitor as the synchronized wrapper, so the put is
        // atomic with respect to every other access through the map.
        synchronized (methodSpecs) {
            methodSpecs.put(name, new MethodSpec(method, null, null));
        }
    }

    /**
     * JSONObjectを引数とするコマンドを登録します。
     * @param name コマンド名
     * @param method 実行する処理
     */
    public final void addObjectMethod(@NonNull String name, @NonNull ObjectArgsMethod method) {
        synchronized (methodSpecs) {
            methodSpecs.put(name, new MethodSpec(null, method, null));
        }
    }

    /**
     * 引数と必要なパーミッションを指定して、コマンドを登録します。
     * @param name コマンド名
     * @param method 実行する処理
     * @param permissions 必要なパーミッションの配列。
     */
    public final void addObjectMethodWithPermissions(@NonNull String name, @NonNull ObjectArgsMethod method, @Nullable String[] permissions) {
        synchronized (methodSpecs) {
            methodSpecs.put(name, new MethodSpec(null, method, permissions));
        }
    }

    /**
     * 指定したイベントを発行します。
     * @param eventName イベント名
     * @param args 引数リスト
     */
    public final void dispatchEvent(@NonNull String eventName, Object... args) {
        // Before attach, or once the bridge is gone, the event is dropped without notice.
        if (bridgeRef == null) return;
        ApiBridge bridge = bridgeRef.get();
        if (bridge == null) return;
        String bridgeName = bridge.name;
        if (bridgeName != null) {
            // The function names are looked up by the bridge's own name; if the bridge has no name
            // or no entry, nothing is sent.
            ApiBridge.FunctionNames names = bridge.functionNames.get(bridgeName);
            if (names != null) {
                // With eventFunction "ev", bridge "b", executor "Barcode" and event "done", and no
                // args, the result is window['ev'] && window['ev']('b', 'Barcode', 'done'); the &&
                // guard makes it a no-op when the page has not defined the function.
                StringBuilder script = new StringBuilder(String.format("window['%1$s'] && window['%1$s']('%2$s', '%3$s', '%4$s'",
                        names.eventFunction, bridge.name, executorName, eventName));
                for (Object arg : args) {
                    // Each argument is appended after ", " in the form JSONUtilities.toJSONString
                    // returns.
                    script.append(String.format(", %s", JSONUtilities.toJSONString(arg)));
                }
                // No callback is passed because events expect no reply.
                bridge.evaluateScript(script.append(");").toString(), null);
            }
        }
    }

    /**
     * 結果を受け取るコールバック付きで、指定したイベントを発行します。
     * @param eventName イベント名
     * @param args 引数リスト
     */
    public final void callScriptWithResult(@NonNull String eventName, Object... args) {
        if (bridgeRef == null) return;
        ApiBridge bridge = bridgeRef.get();
        if (bridge == null) return;
        // A kind 0 wrapper's onResult ignores its value, so the page's return value is discarded.
        ResultCallbackWrapper resultCallback = new ResultCallbackWrapper(0, eventName);
        String bridgeName = bridge.name;
        if (bridgeName != null) {
            ApiBridge.FunctionNames names = bridge.functionNames.get(bridgeName);
            if (names != null) {
                // The script has the same shape as in dispatchEvent, but it calls the page's
                // result function instead of its event function.
                StringBuilder script = new StringBuilder(String.format("window['%1$s'] && window['%1$s']('%2$s', '%3$s', '%4$s'",
                        names.resultFunction, bridge.name, executorName, eventName));
                for (Object arg : args) {
                    script.append(String.format(", %s", JSONUtilities.toJSONString(arg)));
                }
                bridge.evaluateScript(script.append(");").toString(), new ScriptResultCallback(resultCallback));
            }
        }
    }

    /** 属する{@link ApiBridge}のWebViewオブジェクトを返します。 */
    @Nullable
    public final WebView getWebView() {
        ApiBridge bridge = bridgeRef.get();
        if (bridge == null) return null;
        return bridge.webView;
    }

    /**
     * 値を持たない成功をWebViewに送信します。
     * @param callbackId コマンドごとに生成されたuuid
     */
    public final void sendSuccess(String callbackId) {
        // The callback id becomes the event name, with no arguments, so the page learns of success
        // through its event function.
        dispatchEvent(callbackId);
    }

    /**
     * {@code invokeMethod}の呼び出しで発生したエラーをWebViewに送信します。
     * @param callbackId コマンドごとに生成されたuuid
     * @param errorCode Web側に送信するエラーコード
     */
    public final void sendErrorCode(String callbackId, int errorCode) {
        sendError(callbackId, new ApiError(null, errorCode));
    }

    /**
     * {@code invokeMethod}の呼び出しで発生したエラーをWebViewに送信します。
     * @param callbackId コマンドごとに生成されたuuid
     * @param error 送信するエラー
     */
    public final void sendError(String callbackId, ApiError error) {
        if (bridgeRef == null) return;
        ApiBridge bridge = bridgeRef.get();
        if (bridge == null) return;
        // The bridge is given this executor so it can identify where the error came from.
        bridge.sendError(this, callbackId, error);
    }

    /**
     * 指定したコマンドの実行に必要なパーミッションを返します。
     * @return 指定されたコマンドに定義されたパーミッションの配列。登録がない場合は{@code null}
     */
    public final String[] getRequiredPermissions(@NonNull String method) {
        MethodSpec spec = methodSpecs.get(method);
        // Returns null both for unknown commands and for commands registered through
        // addNoArgMethod or addObjectMethod, which store no permissions.
        return (spec != null) ? spec.permissions : null;
    }

    /**
     * {@code AndroidManifest.xml}に指定したパーミッションの定義があるか調べます。
     * @param permission 調べるパーミッションの文字列。
     * @return 定義してある場合は{@code true}
     */
    public final boolean isPermissionDeclared(@NonNull String permission) {
        try {
            // With GET_PERMISSIONS, requestedPermissions lists the manifest's requested
            // permissions; a NameNotFoundException falls through to false.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo != null) {
                String[] requestedPermissions = packageInfo.requestedPermissions;
                if (requestedPermissions != null) {
                    for (String requested : requestedPermissions) {
                        // Only an exact string match counts.
                        if (requested.equals(permission))
                            return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     *  ユーザーに権限をリクエストするダイアログを表示します。
     * @param permissions 要求するパーミッションの配列
     * @param callback 結果を受け取るコールバック
     */
    public final void requestPermissions(@NonNull String[] permissions,
                                         @NonNull RequestPermissionResultCallback callback) {
        if (bridgeRef == null) return;
        ApiBridge bridge = bridgeRef.get();
        if (bridge == null) return;

        // Any kind other than 1 makes the wrapper forward the grant map to the callback; when no
        // bridge is attached, the callback is never called.
        bridge.requestPermissions(permissions, new ResultCallbackWrapper(2, callback));
    }

    /**
     * アクセス権が有効になっているかを取得する。
     * @param permissions 調べるパーミッションの配列
     * @return 現在のアクセス権状態
     */
    public final boolean hasPermissions(@NonNull String[] permissions) {
        ApiBridge bridge = bridgeRef.get();
        return bridge != null && bridge.hasPermissions(permissions);
    }

    /**
     * 指定したパーミッションのいずれかについて、アクティビティ上での状態を調べます。
     * @param permissions 調べるパーミッションの配列
     * @return いずれかが該当する場合は{@code true}
     */
    public final boolean hasAnyPermission(@NonNull String[] permissions) {
        // The cast throws ClassCastException if this executor was built with a non-Activity
        // context.
        Activity context = (Activity) this.context;
        boolean granted = false;

        for ( String permission : permissions ) {
            // The results are combined with OR, so one granted permission is enough, and an empty
            // array gives false.
            granted |= PermissionCompat.checkPermission(context, permission);
        }

        return granted;
    }

    /**
     * コマンド名とデータを{@link ApiBridge}に送信します。
     *
     * @param command コマンド名
     * @param data 送信するデータ
     */
    public final void sendEventMap(@NonNull String command,
                                      @NonNull HashMap data) {
        if (bridgeRef == null) return;
        ApiBridge bridge = bridgeRef.get();
        if (bridge == null) return;
        // The map goes to the bridge together with the command name.
        bridge.sendData(command, data);
    }

    /**
     * 登録されたコマンドを実行します。実行できなかった場合はエラーを送信します。
     * @param method 呼び出すメソッドの名前
     * @param callbackId コマンドごとに生成されたuuid
     * @param args メソッドを呼び出した際に渡される引数
     */
    public final void invokeMethod(@NonNull String method, @NonNull String callbackId, @Nullable Object args) {
        final MethodSpec spec = methodSpecs.get(method);

        Callable<Boolean> task = null;
        if (spec != null) {
            // The argument's type picks the handler: JSONObject uses the object handler, JSONArray
            // the array handler, and anything else, null included, the no-arg handler. A
            // JSONObject sent to a command registered by addNoArgMethod leaves task null, which
            // leads to the error below.
            if (args instanceof JSONObject) {
                if (spec.objectArgsMethod != null)
                    task = new MethodInvoker(spec, callbackId, args, MethodInvoker.OBJECT_ARGS);
            } else if (args instanceof JSONArray) {
                if (spec.arrayArgsMethod != null)
                    task = new MethodInvoker(spec, callbackId, args, MethodInvoker.ARRAY_ARGS);
            } else {
                if (spec.noArgMethod != null)
                    task = new NoArgMethodInvoker(spec, callbackId);
            }
        }

        boolean invoked = false;

        if (task != null) {
            try {
                // get() blocks until the handler returns. A handler exception arrives as
                // ExecutionException, and a shut-down pool throws RejectedExecutionException; both
                // are swallowed, so invoked stays false.
                invoked = executor.submit(task).get();
            } catch (InterruptedException | ExecutionException | RejectedExecutionException ignored) {
            }
        }

        // Error code 4 covers an unknown command, an argument shape with no handler, a handler
        // exception, and a handler that returns false.
        if (!invoked) {
            if (bridgeRef == null) return;
            ApiBridge bridge = bridgeRef.get();
            if (bridge == null) return;
            bridge.sendError(this, callbackId, new ApiError(null, 4));
        }
    }

    /** コンテンツのライフタイムに応じたメソッドの呼び出し。 初期状態ではなにも実行しません。 */
    public void onResume() {}

    /** コンテンツのライフタイムに応じたメソッドの呼び出し。 初期状態ではなにも実行しません。 */
    public void onPause() {}


    /** コンテンツのライフタイムに応じたメソッドの呼び出し。 初期状態ではなにも実行しません。 */
    public void onDestroy() {}

    /** Executorを停止します。 */
    public void shutdown() {
        // After shutdown the pool takes no new tasks, so later invokeMethod calls fail with
        // RejectedExecutionException and send error 4.
        executor.shutdown();
    }

    /**
     * Must run before any command or event traffic; the name is used in every script and error
     * this executor sends.
     */
    public final void attach(@NonNull ApiBridge bridge, @NonNull String name) {
        bridgeRef = new WeakReference<>(bridge);
        executorName = name;
    }

}
