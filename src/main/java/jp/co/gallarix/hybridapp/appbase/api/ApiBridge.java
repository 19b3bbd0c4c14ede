/*
 * Connects page JavaScript to ApiExecutor objects registered by API name. invokeMethod runs on the
 * JavaScript thread: it finds the executor, asks for missing declared permissions and blocks until
 * setRequestingPermissions(false) wakes it, then forwards the parsed arguments. Answers go back as
 * scripts run on the UI thread that call the page functions stored in functionNames under the
 * bridge's own name.
 */
package jp.co.gallarix.hybridapp.appbase.api;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import compat.PermissionCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.gallarix.hybridapp.appbase.BaseActivity;
import jp.co.gallarix.hybridapp.appbase.ContentsFragment;
import jp.co.gallarix.hybridapp.appbase.JSONUtilities;

/**
 * WebView上のページとAPIの橋渡しをするクラスです。
 * ページは{@code window[name].invokeMethod(api, method, callbackId, argsJson)}でコマンドを呼び出し、
 * 結果は{@link FunctionNames}の関数で受け取ります。
 */
public final class ApiBridge {

    /** 実行結果を受け取るコールバック。 */
    public interface CallbackResult<T> {
        /**
         * result may be null.
         */
        void onResult(@Nullable T result);
    }

    /** ページ側で結果を受け取る関数の名前。 */
    public static final class FunctionNames {
        /** 成功とイベント: (bridge, api, callbackIdまたはイベント名, 値...) */
        public final String eventFunction;
        /** 結果を返すイベント: (bridge, api, イベント名, 値...) */
        public final String resultFunction;
        /** エラー: (bridge, api, callbackId, {code, message}) */
        public final String errorFunction;

        public FunctionNames(String eventFunction, String resultFunction, String errorFunction) {
            this.eventFunction = eventFunction;
            this.resultFunction = resultFunction;
            this.errorFunction = errorFunction;
        }
    }

    /**
     * Also the key of the functionNames entry that sendError and sendData read, and the first
     * argument of every page call.
     */
    public final String name;
    public final Map<String, FunctionNames> functionNames = new HashMap<>();
    public final Map<String, ApiExecutor> executors = new HashMap<>();
    public final WebView webView;
    public final ContentsFragment fragment;
    public final BaseActivity host;
    /**
     * Raised by invokeMethod before a permission request; while it is true the calling thread
     * waits on this object's monitor.
     */
    public boolean requestingPermissions;

    public ApiBridge(@NonNull BaseActivity host, @NonNull ContentsFragment fragment, @NonNull String name) {
        this.host = host;
        this.fragment = fragment;
        this.webView = fragment.webView;
        this.name = name;
        // For name "app" this registers "app_onEvent", "app_onResult" and "app_onError".
        functionNames.put(name, new FunctionNames(name + "_onEvent", name + "_onResult", name + "_onError"));
    }

    /** APIを登録します。 */
    public void addExecutor(@NonNull String api, @NonNull ApiExecutor executor) {
        // The executor learns its bridge and name before it can be reached through the map.
        executor.attach(this, api);
        executors.put(api, executor);
    }

    /**
     * ページから呼ばれるコマンドの入口です。JavaScriptのスレッドで呼ばれ、コマンドが終わるまで戻りません。
     * コマンドに必要なパーミッションのうち、宣言済みで未許可のものは先にユーザーに要求します。
     * @param args JSONの文字列。オブジェクト、配列、またはnull
     */
    @JavascriptInterface
    public void invokeMethod(String api, String method, String callbackId, String args) {
        ApiExecutor executor = executors.get(api);
        if (executor == null) {
            // Unknown API: error code 4 with a null message, and no executor runs.
            sendError(api, callbackId, new ApiError(null, 4));
            return;
        }
        // null means the method needs no permissions.
        String[] required = executor.getRequiredPermissions(method);
        if (required != null) {
            ArrayList<String> missing = new ArrayList<>();
            for (String permission : required) {
                // Each permission is checked on its own; permissions the executor has not declared
                // are never requested.
                if (executor.isPermissionDeclared(permission) && !hasPermissions(new String[] {permission}))
                    missing.add(permission);
            }
            if (!missing.isEmpty()) {
                // The flag goes up before the request is posted; the wait below ends only after
                // setRequestingPermissions(false) is called.
                setRequestingPermissions(true);
                requestPermissions(missing.toArray(new String[0]), new ResultCallbackWrapper(1, this));
                // The loop re-checks the flag after every wake-up, so a notifyAll for another
                // caller or a spurious wake-up does not let the command run early.
                synchronized (this) {
                    try {
                        while (requestingPermissions) wait();
                    } catch (InterruptedException e) {
                        // On interrupt the command is not run and the page is sent no error.
                        return;
                    }
                }
            }
        }
        // Runs once the request is answered, whatever the user chose; a null args string is passed
        // as null, not parsed.
        executor.invokeMethod(method, callbackId, args == null ? null : JSONUtilities.parse(args));
    }

    /**
     * notifyAll wakes every thread blocked in invokeMethod, and each one re-reads the flag.
     */
    public synchronized void setRequestingPermissions(boolean requesting) {
        requestingPermissions = requesting;
        notifyAll();
    }

    /** スクリプトをUIスレッドで実行します。 */
    public void evaluateScript(@NonNull String script, @Nullable CallbackResult callback) {
        // evaluateJavascript must be called on the UI thread; its callback receives the script's
        // value as a JSON string.
        host.runOnUiThread(() -> webView.evaluateJavascript(script,
                callback == null ? null : value -> callback.onResult(value)));
    }

    public void sendError(ApiExecutor executor, String callbackId, @Nullable ApiError error) {
        sendError(executor.executorName, callbackId, error);
    }

    private void sendError(String api, String callbackId, @Nullable ApiError error) {
        // Always uses the bridge's own entry; api only appears as an argument.
        FunctionNames names = functionNames.get(name);
        HashMap<String, Object> value = null;
        if (error != null) {
            value = new HashMap<>();
            value.put("code", error.code);
            value.put("message", error.message);
        }
        // Each argument is JSON-encoded so strings arrive quoted, and the window check makes the
        // call do nothing when the page has no such function.
        evaluateScript(String.format("window['%1$s'] && window['%1$s'](%2$s, %3$s, %4$s, %5$s);", names.errorFunction,
                JSONUtilities.toJSONString(name), JSONUtilities.toJSONString(api),
                JSONUtilities.toJSONString(callbackId), JSONUtilities.toJSONString(value)), null);
    }

    /** コマンド名とデータをイベントとして送信します。 */
    public void sendData(String command, HashMap data) {
        FunctionNames names = functionNames.get(name);
        // The api argument is null for events, and the command name takes the place of the
        // callback id.
        evaluateScript(String.format("window['%1$s'] && window['%1$s'](%2$s, null, %3$s, %4$s);", names.eventFunction,
                JSONUtilities.toJSONString(name), JSONUtilities.toJSONString(command), JSONUtilities.toJSONString(data)), null);
    }

    /** ユーザーにパーミッションを要求します。結果はcallbackに渡されます。 */
    public void requestPermissions(@NonNull String[] permissions, @NonNull ResultCallbackWrapper callback) {
        // Returns at once; the answer arrives later through callback.
        host.runOnUiThread(() -> fragment.requestPermissions(permissions, callback));
    }

    /** すべてのパーミッションが許可されているか調べます。 */
    public boolean hasPermissions(@NonNull String[] permissions) {
        // An empty array yields true.
        for (String permission : permissions) {
            if (!PermissionCompat.checkPermission(host, permission)) return false;
        }
        return true;
    }
}
