/*
 * Notification API object whose single command, requestPermission, asks for POST_NOTIFICATIONS and
 * leaves the answer to a MultiTask built with the same permission list and the command's callback
 * id.
 */
package jp.co.gallarix.hybridapp.appbase.api.notification;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;

import app.tasks.MultiTask;

import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

/** 通知のパーミッションを要求するコマンド実行オブジェクト。 */
public final class Notification extends ApiExecutor {

    public static final String[] PERMISSIONS = new String[] {
            Manifest.permission.POST_NOTIFICATIONS
    };

    public Notification(@NonNull Context context) {
        super(context);
        // MultiTask answers success, or 1000/1001 when refused (whether any of them is held).
        addNoArgMethod("requestPermission", callbackId -> requestPermissions(PERMISSIONS,
                new MultiTask(this, PERMISSIONS, callbackId, 10)));
    }
}
