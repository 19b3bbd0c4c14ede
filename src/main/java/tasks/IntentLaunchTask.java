package tasks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import jp.co.gallarix.hybridapp.appbase.api.launcher.Launcher;

/**
 * Starts the Launcher API's intent on the UI thread, without waiting for a result, and tells the
 * page whether it started (error 1000 when no activity handles it). kind is the caller's number
 * for this task.
 */
public final class IntentLaunchTask implements Runnable {
    public final Launcher launcher;
    public final Intent intent;
    public final String callbackId;
    public final int kind;

    public IntentLaunchTask(Launcher launcher, Intent intent, String callbackId, int kind) {
        this.launcher = launcher;
        this.intent = intent;
        this.callbackId = callbackId;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            ((Activity) launcher.context).startActivity(intent);
            launcher.dispatchEvent(callbackId);
        } catch (ActivityNotFoundException e) {
            launcher.dispatchError(callbackId, 1000);
        }
    }
}
