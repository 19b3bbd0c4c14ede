/*
 * Builds the WebView container for an activity and keeps a table from request code to pending
 * handler. This lets permission requests and started activities be matched to their result
 * callbacks. The activity forwards each result here, and the entry is removed on first delivery,
 * so each handler runs at most once.
 */
package jp.co.gallarix.hybridapp.appbase;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;

import java.util.HashMap;
import java.util.Map;

/**
 * コンテンツを表示するWebViewを持つビューです。パーミッション要求とアクティビティの結果を
 * 要求元に届けます。
 */
public final class ContentsFragment {

    /** パーミッション要求の結果を受け取るハンドラ。 */
    public interface OnRequestPermissionsResultHandler {
        void onRequestPermissionsResult(Map grantResults);
    }

    /** アクティビティの結果を受け取るハンドラ。 */
    public interface OnActivityResultHandler {
        void onActivityResult(ActivityResult result);
    }

    public final Activity activity;
    public final RelativeLayout contentView;
    public final WebView webView;
    /**
     * Each value is an OnRequestPermissionsResultHandler or an OnActivityResultHandler; the result
     * methods check the type before calling it.
     */
    private final Map<Integer, Object> handlers = new HashMap<>();
    private int nextRequestCode = 1;

    public ContentsFragment(Activity activity) {
        this.activity = activity;
        contentView = new RelativeLayout(activity);
        webView = new WebView(activity);
        // JavaScript and DOM storage are on for the content pages, and the plain WebViewClient
        // keeps link navigation inside this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        contentView.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private int register(Object handler) {
        // Codes count up from 1 (1, 2, 3 and so on), one per request, within this object.
        int requestCode = nextRequestCode++;
        handlers.put(requestCode, handler);
        return requestCode;
    }

    public void requestPermissions(String[] permissions, OnRequestPermissionsResultHandler handler) {
        activity.requestPermissions(permissions, register(handler));
    }

    public void startActivityForResult(Intent intent, OnActivityResultHandler handler) {
        int requestCode = register(handler);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            handlers.remove(requestCode);
            throw e;
        }
    }

    /** {@link Activity#onRequestPermissionsResult}から呼ばれます。 */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Object handler = handlers.remove(requestCode);
        // The entry is removed even when the code is unknown or belongs to an activity-result
        // handler; such results are ignored.
        if (!(handler instanceof OnRequestPermissionsResultHandler)) return;
        HashMap<String, Boolean> results = new HashMap<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant entry counts as denied; for example, two
            // permissions with one result make the second one false.
            results.put(permissions[i], i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        ((OnRequestPermissionsResultHandler) handler).onRequestPermissionsResult(results);
    }

    /** {@link Activity#onActivityResult}から呼ばれます。 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Object handler = handlers.remove(requestCode);
        if (handler instanceof OnActivityResultHandler) {
            ((OnActivityResultHandler) handler).onActivityResult(new ActivityResult(resultCode, data));
        }
    }
}
