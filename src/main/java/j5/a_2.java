package j5;

import jp.co.gallarix.hybridapp.appbase.plugin.firebase_messaging.FirebaseMessagingPlugin;

import o3.i_2;

/**
 * 値を返さないタスクの終了をリスナーに渡します。成功ならnull、失敗なら例外です。
 * kind(0: 購読, 1: 購読解除, 2: トークンの削除)で振る舞いは変わりません。
 */
public final class a_2 implements i_2.Listener {
    public final FirebaseMessagingPlugin.OnCompleteListener listener;

    public a_2(FirebaseMessagingPlugin.OnCompleteListener listener, int kind) {
        this.listener = listener;
    }

    @Override
    public void onComplete(i_2<?> task) {
        listener.onResult(task.getException());
    }
}
