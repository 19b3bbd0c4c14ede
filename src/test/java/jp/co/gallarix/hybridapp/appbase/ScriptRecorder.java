package jp.co.gallarix.hybridapp.appbase;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Plays the page's script engine: records every script and answers it with a queued value. */
@Implements(WebView.class)
public class ScriptRecorder extends ShadowWebView {
    public static final List<String> scripts = new ArrayList<>();
    /** What the page's next scripts evaluate to; "null" when none is queued. */
    public static final ArrayDeque<String> results = new ArrayDeque<>();

    @RealObject
    private WebView webView;

    /** Takes the frame its parent lays out, as a real web view does. */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewFrame.class, webView).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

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
