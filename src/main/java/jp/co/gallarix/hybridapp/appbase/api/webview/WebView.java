package jp.co.gallarix.hybridapp.appbase.api.webview;

import android.content.Context;

import i5.a_2;

import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

public final class WebView extends ApiExecutor
{
    public WebView(Context context)
    {
        super(context);

        // Registers six method names; loadUrl is the only one registered with an object argument,
        // the rest take none.
        addNoArgMethod("goBack", new a_2(this, 0));
        addNoArgMethod("goForward", new a_2(this, 1));
        addNoArgMethod("reload", new a_2(this, 2));
        addObjectMethod("loadUrl", new a_2(this, 3));
        addNoArgMethod("canGoBack", new a_2(this, 4));
        addNoArgMethod("canGoForward", new a_2(this, 5));
    }
}
