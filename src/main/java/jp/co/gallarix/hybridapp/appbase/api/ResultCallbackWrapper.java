/*
 * Adapter that forwards bridge and fragment callbacks to the target it carries. kind decides what
 * the target is for permission results, script results are ignored, and activity results always
 * treat the target as an ActivityResultCallback.
 */
package jp.co.gallarix.hybridapp.appbase.api;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.annotation.Nullable;

import java.util.Map;

import jp.co.gallarix.hybridapp.appbase.ContentsFragment;

public final class ResultCallbackWrapper implements ApiBridge.CallbackResult, ContentsFragment.OnRequestPermissionsResultHandler,
        ContentsFragment.OnActivityResultHandler {

    public final int kind;
    public final Object target;

    public ResultCallbackWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onRequestPermissionsResult(Map grantResults) {
        // Any kind other than 1, such as the 2 used by ApiExecutor.requestPermissions, treats the
        // target as the caller's callback; a null target is skipped, and a target of another type
        // throws ClassCastException.
        switch (kind) {
        case 1:
            // 対象がApiBridgeの場合
            ((ApiBridge) target).setRequestingPermissions(false);
            break;
        default:
            ApiExecutor.RequestPermissionResultCallback callback = (ApiExecutor.RequestPermissionResultCallback) target;

            if (callback != null) {
                callback.onResult((Map<String, Boolean>) grantResults);
            }
            break;
        }
    }

    @Override
    public void onResult(@Nullable Object result) {
        // スクリプトの実行結果は使用しない
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // Only RESULT_OK delivers the data, and every other result code goes to onCancelled;
        // onError is not called here, and the target must be non-null.
        ApiExecutor.ActivityResultCallback callback = (ApiExecutor.ActivityResultCallback) target;
        if (result.getResultCode() == Activity.RESULT_OK) {
            callback.onResult(result.getData());
        } else {
            callback.onCancelled();
        }
    }

}
