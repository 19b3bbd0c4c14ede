/*
 * Carries the picker intent, its DocumentPickerCallback and the call id from the permission
 * request to its answer, so that the picker can be opened once the answer arrives.
 */
package jp.co.gallarix.hybridapp.appbase.api.media;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.Map;

import jp.co.gallarix.hybridapp.appbase.api.ActivityLaunchTask;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

/**
 * ファイル選択画面の前に要求したメディアの読み取り権限の結果を受け取ります。すべて許可されれば
 * 選択画面を開き、そうでなければエラー2を送ります。
 */
final class MediaPermissionCallback implements ApiExecutor.RequestPermissionResultCallback {
	public final Media media;
	public final String[] permissions;
	public final Intent intent;
	public final DocumentPickerCallback callback;
	public final String callId;

	MediaPermissionCallback(Media media, String[] permissions, Intent intent, DocumentPickerCallback callback, String callId) {
		this.media = media;
		this.permissions = permissions;
		this.intent = intent;
		this.callback = callback;
		this.callId = callId;
	}

	@Override
	public void onResult(@NonNull final Map<String, Boolean> grantResults) {
		for (String permission : permissions) {
			// A permission missing from grantResults counts as refused, and the first refusal ends
			// the check with error 2.
			if (!Boolean.TRUE.equals(grantResults.get(permission))) {
				media.sendErrorCode(callId, 2);
				return;
			}
		}
		((Activity) media.context).runOnUiThread(new ActivityLaunchTask(media, intent, callback, 1));
	}
}
