/*
 * Turns the outcome of an activity started by launchIntent into an event or an error for callId. A
 * result builds a map with "data" and "extras". Cancel and launch failure both send code 1000
 * through Launcher.dispatchError.
 */
package jp.co.gallarix.hybridapp.appbase.api.launcher;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.HashMap;

import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

/**
 * launchIntentで結果を要求して起動したアクティビティの結果を受け取るコールバック。
 * The page gets {data, extras} of the result; a cancelled or missing activity is error 1000.
 */
class IntentResultCallback implements ApiExecutor.ActivityResultCallback {
    public final Launcher launcher;
    public final String callId;

    public IntentResultCallback(Launcher launcher, String callId) {
        this.launcher = launcher;
        this.callId = callId;
    }

    @Override
    public void onResult(@Nullable Intent data) {
        // "data" is left out when the result intent is null, but "extras" is always sent, empty if
        // there are none.
        HashMap<String, Object> result = new HashMap<>();
        HashMap<String, Object> extras = new HashMap<>();
        if (data != null) {
            // getDataString may be null; the key is then present with a null value.
            result.put("data", data.getDataString());
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Values are copied as the bundle holds them, with no conversion.
                for (String key : bundle.keySet()) extras.put(key, bundle.get(key));
            }
        }
        result.put("extras", extras);
        launcher.dispatchEvent(callId, result);
    }

    @Override
    public void onCancelled() {
        launcher.dispatchError(callId, 1000);
    }

    @Override
    public void onError() {
        launcher.dispatchError(callId, 1000);
    }
}
