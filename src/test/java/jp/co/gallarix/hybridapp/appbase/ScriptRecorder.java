package jp.co.gallarix.hybridapp.appbase;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Plays the page's script engine: records every script and answers it with a queued value. */
@Implements(WebView.class)
public class ScriptRecorder extends ShadowWebView {
    public static final List<String> scripts = new ArrayList<>();
    /** What the page's next scripts evaluate to; "null" when none is queued. */
    public static final ArrayDeque<String> results = new ArrayDeque<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        synchronized (scripts) {
            scripts.add(script);
        }
        if (callback != null) {
            String result = results.poll();
            callback.onReceiveValue(result == null ? "null" : result);
        }
    }
}
