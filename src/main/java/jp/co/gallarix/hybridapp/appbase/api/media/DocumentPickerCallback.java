/*
 * Receives the system document picker's result, turns each chosen URI into a file-info map through
 * Media.createFileInfo, and dispatches the list to the call named by callId; cancelling is
 * answered with an error code instead.
 */
package jp.co.gallarix.hybridapp.appbase.api.media;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

/**
 * Intent.ACTION_OPEN_DOCUMENTで表示されたファイル選択画面の結果を受け取るコールバック。
 */
class DocumentPickerCallback implements ApiExecutor.ActivityResultCallback {
	public final Media media;
	public final String callId;
	/**
	 * Passed unchanged to createFileInfo for every URI: the first copies each file into app
	 * storage, the second adds its bytes as Base64.
	 */
	public final boolean requestAsFile;
	public final boolean requestAsData;

	@Override
	public void onResult(final @Nullable Intent result) {
		// A single pick arrives in `getData`, and a multiple pick arrives in `ClipData`. A null
		// result or an empty selection dispatches an empty list.
		final ArrayList fileInfos = new ArrayList();
		if (result != null) {
			final Uri uri = result.getData();
			// getData is checked first, so when an intent carries both a single URI and ClipData,
			// only the single URI is reported.
			if (uri == null) {
				final ClipData clipData = result.getClipData();
				if (clipData != null) {
					final int count = clipData.getItemCount();
					for (int i = 0; i < count; i++) {
						final ClipData.Item item = clipData.getItemAt(i);
						fileInfos.add(
								media.createFileInfo(item.getUri(),
										requestAsFile, requestAsData));
					}
				}
			}
			else {
				fileInfos.add(media.createFileInfo(uri,
						requestAsFile, requestAsData));
			}
		}
		media.dispatchEvent(this.callId, fileInfos);
	}

	@Override
	public void onCancelled() {
		// Cancelling the picker is reported as error 1000.
		media.sendErrorCode(this.callId, 1000);
	}

	@Override
	public void onError() {

	}

	public DocumentPickerCallback(Media media, String callId, boolean requestAsFile, boolean requestAsData) {
		this.media = media;
		this.callId = callId;
		this.requestAsFile = requestAsFile;
		this.requestAsData = requestAsData;
	}
}
