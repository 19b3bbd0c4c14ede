/*
 * Exposes six web-view operations by name through the ApiExecutor registry, binding each name to a
 * WebViewMethod built with this executor and its own index from 0 to 5.
 */
package jp.co.gallarix.hybridapp.appbase.api.webview;

import android.content.Context;

import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

public final class WebView extends ApiExecutor
{
    public WebView(Context context)
    {
        super(context);

        addNoArgMethod("goBack", new WebViewMethod(this, 0));
        addNoArgMethod("goForward", new WebViewMethod(this, 1));
        addNoArgMethod("reload", new WebViewMethod(this, 2));
        // Only loadUrl is registered through addObjectMethod; the other five take no argument.
        addObjectMethod("loadUrl", new WebViewMethod(this, 3));
        addNoArgMethod("canGoBack", new WebViewMethod(this, 4));
        addNoArgMethod("canGoForward", new WebViewMethod(this, 5));
    }
}
