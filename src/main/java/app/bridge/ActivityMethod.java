/*
 * Runs one no-argument Application API command on the activity behind application.context. Kind 0
 * reports success and then finishes the activity. Any other kind opens the system app-details
 * settings screen for this package and reports success once that screen has been started.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import jp.co.gallarix.hybridapp.appbase.api.application.Application;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

/** Application API's commands: 0 terminate, any other kind opens the app's settings screen. */
public final class ActivityMethod implements ApiExecutor.NoArgMethod {
    public final Application application;
    public final int kind;

    public ActivityMethod(Application application, int kind) {
        this.application = application;
        this.kind = kind;
    }

    @Override
    public void invoke(String callbackId) {
        // The application's context must be an Activity; any other context throws
        // ClassCastException before a reply is sent.
        Activity activity = (Activity) application.context;
        switch (kind) {
            case 0:
                // The reply is sent first, and finish runs only later, once the UI thread reaches
                // it.
                application.sendSuccess(callbackId);
                activity.runOnUiThread(activity::finish);
                break;
            default:
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.runOnUiThread(() -> {
                    activity.startActivity(intent);
                    application.sendSuccess(callbackId);
                });
                break;
        }
    }
}
