/*
 * Starts an intent for a result from the bridge's fragment, pairing the callback with kind in a
 * ResultCallbackWrapper. When the executor's bridge reference is already cleared, run does
 * nothing; when no activity matches the intent, callback.onError is called instead.
 */
package jp.co.gallarix.hybridapp.appbase.api;

import android.content.ActivityNotFoundException;
import android.content.Intent;

/** Starts an activity for a result on the UI thread and hands the result to the callback. */
public final class ActivityLaunchTask implements Runnable {
    public final ApiExecutor executor;
    public final Intent intent;
    public final ApiExecutor.ActivityResultCallback callback;
    public final int kind;

    public ActivityLaunchTask(ApiExecutor executor, Intent intent, ApiExecutor.ActivityResultCallback callback, int kind) {
        this.executor = executor;
        this.intent = intent;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        ApiBridge bridge = executor.bridgeRef.get();
        if (bridge == null) return;
        try {
            bridge.fragment.startActivityForResult(intent, new ResultCallbackWrapper(kind, callback));
        } catch (ActivityNotFoundException e) {
            callback.onError();
        }
    }
}
