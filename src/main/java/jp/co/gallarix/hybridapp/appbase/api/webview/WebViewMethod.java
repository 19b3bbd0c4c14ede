/*
 * Runs one WebView API command on the UI thread, chosen by kind. The no-argument form handles
 * navigation and the can-go queries, and the object form loads a url.
 */
package jp.co.gallarix.hybridapp.appbase.api.webview;

import android.app.Activity;
import android.webkit.WebView;

import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

import org.json.JSONObject;

/**
 * WebView API's commands, run on the UI thread: 0 goBack, 1 goForward, 2 reload, 3 loadUrl,
 * 4 canGoBack, any other kind canGoForward.
 */
public final class WebViewMethod implements ApiExecutor.NoArgMethod, ApiExecutor.ObjectArgsMethod {
    /**
     * Fully qualified to tell the API object apart from the imported android.webkit.WebView.
     */
    public final jp.co.gallarix.hybridapp.appbase.api.webview.WebView owner;
    public final int kind;

    public WebViewMethod(jp.co.gallarix.hybridapp.appbase.api.webview.WebView owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void invoke(String callbackId) {
        // The WebView is fetched on the calling thread and only used inside the posted task.
        WebView webView = owner.getWebView();
        ((Activity) owner.context).runOnUiThread(() -> {
            switch (kind) {
                case 0:
                    webView.goBack();
                    break;
                case 1:
                    webView.goForward();
                    break;
                case 2:
                    webView.reload();
                    break;
                case 4:
                    // The query kinds answer with the boolean and return, so no separate success
                    // is sent for them.
                    owner.dispatchEvent(callbackId, webView.canGoBack());
                    return;
                default:
                    owner.dispatchEvent(callbackId, webView.canGoForward());
                    return;
            }
            owner.sendSuccess(callbackId);
        });
    }

    @Override
    public void invoke(String callbackId, JSONObject args) {
        // The object form ignores kind; a missing url is answered with error 1 at once, without
        // posting to the UI thread.
        String url = args.optString("url", null);
        WebView webView = owner.getWebView();
        if (url == null) {
            owner.sendErrorCode(callbackId, 1);
            return;
        }
        ((Activity) owner.context).runOnUiThread(() -> {
            webView.loadUrl(url);
            owner.sendSuccess(callbackId);
        });
    }
}
