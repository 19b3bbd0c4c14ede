/*
 * Reports the result of an exact-alarm settings request as an event under alertId. The event
 * carries one Boolean: true on a result, false on a cancel. onError sends no event.
 */
package jp.co.gallarix.hybridapp.appbase.api.localnotification;

import android.content.Intent;

import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

class ExactAlarmRequestCallback implements ApiExecutor.ActivityResultCallback {
    public final String alertId;
    public final LocalNotification notification;

    public ExactAlarmRequestCallback(LocalNotification notification, String alertId) {
        this.notification = notification;
        this.alertId = alertId;
    }

    @Override
    public void onResult(Intent intent) {
        // The event's values are a one-element array holding the Boolean.
        notification.dispatchEvent(alertId, new Object[]{Boolean.TRUE});
    }

    @Override
    public void onError() {}

    @Override
    public void onCancelled() {
        // A cancel is answered with false instead of an error code.
        notification.dispatchEvent(alertId, new Object[]{Boolean.FALSE});
    }
}
