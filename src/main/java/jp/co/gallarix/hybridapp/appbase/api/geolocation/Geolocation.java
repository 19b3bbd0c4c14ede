/*
 * Offers one command, requestPermission, which asks for fine and coarse location together and
 * leaves the page's answer to a MultiTask of kind 9 tied to the coarse permission.
 */
package jp.co.gallarix.hybridapp.appbase.api.geolocation;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;

import app.tasks.MultiTask;

import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

/** 位置情報のパーミッションを要求するコマンド実行オブジェクト。 */
public final class Geolocation extends ApiExecutor {

    /** 要求するパーミッション。精度はユーザーが選びます。 */
    public static final String[] PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Each call sends a new request; nothing here checks for an earlier grant.
     */
    public Geolocation(@NonNull Context context) {
        super(context);
        // MultiTask 9 answers success once location is allowed at either precision, else 1000.
        addNoArgMethod("requestPermission", callbackId -> requestPermissions(PERMISSIONS,
                new MultiTask(this, Manifest.permission.ACCESS_COARSE_LOCATION, callbackId, 9)));
    }
}
