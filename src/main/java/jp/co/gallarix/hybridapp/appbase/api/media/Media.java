/*
 * Media API object that registers the open and save commands and builds, for each picked document
 * URI, a map of its uri, display name, MIME type and size. It can also copy the content into a
 * private folder or embed it as Base64. DocumentPickerCallback calls createFileInfo once per
 * selected URI and dispatches the collected maps.
 */
package jp.co.gallarix.hybridapp.appbase.api.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.regex.Pattern;

import jp.co.gallarix.hybridapp.appbase.FileUtilities;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

/**
 * メディアAPI。ファイル選択画面でファイルを選ばせ(open)、画像を共有のメディアストレージに保存します(save)。
 */
public final class Media extends ApiExecutor {
	/** 画像を選ぶMIMEタイプのパターン("image/*"、"image/png"など)。 */
	public static final Pattern IMAGE_TYPE_PATTERN = Pattern.compile("image/.+");
	/** 動画を選ぶMIMEタイプのパターン。 */
	public static final Pattern VIDEO_TYPE_PATTERN = Pattern.compile("video/.+");
	/** 選ばれたファイルをコピーするフォルダ(アプリのファイル領域からの相対パス)。 */
	public static final String PICKED_DIR = "media";

	public Media(@NonNull final Context context) {
		super(context);
		addObjectMethod("open", new MediaMethod(this, 0));
		// Before Android 10 the image is written to public storage, which needs the write permission.
		addObjectMethodWithPermissions("save", new MediaMethod(this, 1), Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
				? new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"} : null);
	}

	/**
	 * 選ばれたファイルの情報(uri, name, mimeType, size)を作ります。requestAsFileならファイル領域に
	 * コピーしてそのパスを"path"に、requestAsDataなら内容をBase64で"data"に入れます。読めない場合は
	 * それらを入れません。
	 */
	public HashMap createFileInfo(final Uri uri, final boolean requestAsFile, final boolean requestAsData) {
		final ContentResolver resolver = context.getContentResolver();
		final HashMap info = new HashMap();
		// The last path segment is only a fallback: the provider's DISPLAY_NAME replaces it when
		// the query returns a row.
		String name = uri.getLastPathSegment();
		long size = -1;
		// A null cursor is allowed by try-with-resources and leaves name and size at their
		// fallbacks.
		try (Cursor cursor = resolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
			if (null != cursor && cursor.moveToFirst()) {
				name = cursor.getString(0);
				if (!cursor.isNull(1)) {
					size = cursor.getLong(1);
				}
			}
		}
		String mimeType = resolver.getType(uri);
		// When the provider gives no type, it is guessed from the name's extension, e.g. "a.png"
		// gives "image/png"; with no name it stays null.
		if (null == mimeType && null != name) {
			mimeType = URLConnection.guessContentTypeFromName(name);
		}
		info.put("uri", uri.toString());
		info.put("name", name);
		info.put("mimeType", mimeType);

		File file = null;
		try {
			if (requestAsFile) {
				final File dir = new File(context.getFilesDir(), PICKED_DIR);
				dir.mkdirs();
				// The temp file keeps the extension from the last dot, e.g. "photo.jpg" gives a
				// name like "media_123.jpg"; with no dot the suffix is null and createTempFile
				// uses ".tmp".
				final int dot = null == name ? -1 : name.lastIndexOf('.');
				file = File.createTempFile("media_", 0 > dot ? null : name.substring(dot), dir);
				try (InputStream input = resolver.openInputStream(uri); OutputStream output = new FileOutputStream(file)) {
					FileUtilities.copy(input, output);
				}
				// The copied length replaces the provider's SIZE, and the path is relative to the
				// files dir, e.g. "media/media_123.jpg".
				size = file.length();
				info.put("path", PICKED_DIR + "/" + file.getName());
			}
			if (requestAsData) {
				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (InputStream input = null != file ? new FileInputStream(file) : resolver.openInputStream(uri)) {
					FileUtilities.copy(input, bytes);
				}
				// NO_WRAP keeps the Base64 on one line, and "data" is put only after the whole
				// read, so a failed read never leaves partial data.
				size = bytes.size();
				info.put("data", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
			}
		} catch (final IOException | SecurityException e) {
			// On a read or permission failure the copy is deleted and "path" removed, while uri,
			// name and mimeType are still returned.
			if (null != file) {
				file.delete();
			}
			info.remove("path");
		}
		// size is reported only when known; -1, from no SIZE value and no copy, omits the key.
		if (0 <= size) {
			info.put("size", size);
		}
		return info;
	}
}
