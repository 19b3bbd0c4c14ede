/*
 * Carries one request's id and reply target into Firebase task listeners and turns each outcome
 * into a bridge reply. onCompleteResult forwards a non-null result string as the event payload and
 * otherwise sends an error built from the exception. onResult sends an empty success event when
 * there is no exception and an error otherwise.
 */
package app.messaging.bridge;

import jp.co.gallarix.hybridapp.appbase.api.firebase_messaging.FirebaseMessaging;
import jp.co.gallarix.hybridapp.appbase.plugin.firebase_messaging.FirebaseMessagingPlugin;

public final class MessagingCallback
        implements FirebaseMessagingPlugin.OnCompleteListener,
        FirebaseMessagingPlugin.OnGetTokenListener {
    public final int mode;
    public final FirebaseMessaging messaging;
    /**
     * The id every reply from this callback is keyed by.
     */
    public final String requestId;

    public MessagingCallback(FirebaseMessaging messaging, String requestId,
            int mode) {
        this.mode = mode;
        this.messaging = messaging;
        this.requestId = requestId;
    }

    @Override
    public void onCompleteResult(String resultJSON, Exception exception) {
        // A null result counts as failure even when exception is also null, in which case
        // createError receives null.
        if (resultJSON != null) {
            messaging.dispatchEvent(requestId, resultJSON);
        } else {
            messaging.sendError(requestId, FirebaseMessaging.createError(exception));
        }
    }

    @Override
    public void onResult(Exception exception) {
        // Mode 0 comes from deleteToken and 1 from unsubscribeFromTopic; modes 2 and 3 fall to
        // default.
        switch (mode) {
            case 0:
                if (exception == null) {
                    messaging.dispatchEvent(requestId);
                } else {
                    messaging.sendError(requestId, FirebaseMessaging.createError(exception));
                }
                return;
            case 1:
                if (exception == null) {
                    messaging.dispatchEvent(requestId);
                } else {
                    messaging.sendError(requestId, FirebaseMessaging.createError(exception));
                }
                return;
            default:
                if (exception == null) {
                    messaging.dispatchEvent(requestId);
                } else {
                    messaging.sendError(requestId, FirebaseMessaging.createError(exception));
                }
                return;
        }
    }
}
