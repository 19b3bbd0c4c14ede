package j4;

import jp.co.gallarix.hybridapp.appbase.plugin.firebase_messaging.FirebaseMessagingPlugin;

import o3.i_2;

/** トークンを返すタスクの終了を、トークンまたは例外としてリスナーに渡します。kindは4(トークンの取得)だけが使われます。 */
public final class n0_2 implements i_2.Listener {
    public final FirebaseMessagingPlugin.OnGetTokenListener listener;

    public n0_2(int kind, FirebaseMessagingPlugin.OnGetTokenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(i_2<?> task) {
        listener.onCompleteResult((String) task.getResult(), task.getException());
    }
}
