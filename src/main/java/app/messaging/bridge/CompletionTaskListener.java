/*
 * Forwards the completion of an i_2 task whose result is not needed to a plugin completion
 * listener.
 */
package app.messaging.bridge;

import jp.co.gallarix.hybridapp.appbase.plugin.firebase_messaging.FirebaseMessagingPlugin;

import o3.i_2;

/**
 * 値を返さないタスクの終了をリスナーに渡します。成功ならnull、失敗なら例外です。
 */
public final class CompletionTaskListener implements i_2.Listener {
    public final FirebaseMessagingPlugin.OnCompleteListener listener;

    public CompletionTaskListener(FirebaseMessagingPlugin.OnCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(i_2<?> task) {
        // Any result value is dropped; only the exception reaches the listener, and it is null
        // when there is none.
        listener.onResult(task.getException());
    }
}
