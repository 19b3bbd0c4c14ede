/*
 * Forwards the completion of an i_2 task that yields a token string to a plugin token listener, in
 * a single call.
 */
package app.messaging.bridge;

import jp.co.gallarix.hybridapp.appbase.plugin.firebase_messaging.FirebaseMessagingPlugin;

import o3.i_2;

/** トークンを返すタスクの終了を、トークンまたは例外としてリスナーに渡します。 */
public final class TokenTaskListener implements i_2.Listener {
    public final FirebaseMessagingPlugin.OnGetTokenListener listener;

    public TokenTaskListener(FirebaseMessagingPlugin.OnGetTokenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(i_2<?> task) {
        // Result and exception go out together; the cast throws ClassCastException if the result
        // is not a String.
        listener.onCompleteResult((String) task.getResult(), task.getException());
    }
}
