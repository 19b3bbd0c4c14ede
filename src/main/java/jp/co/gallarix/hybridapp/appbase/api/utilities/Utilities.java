/*
 * File-transfer API object: its six commands are FileTransferMethod instances with kinds 0–5, and
 * it implements the listeners of the downloader, uploader and zip extractor. Each job has a
 * callback id and a volatile handle here. Progress arrives as named events, and the finish
 * callback clears the handle and answers the stored id with the result or error 1001. parseUrl,
 * toHeaderMap and parseUploadFile turn command arguments into the values those jobs take.
 */
package jp.co.gallarix.hybridapp.appbase.api.utilities;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.gallarix.hybridapp.ZipExtractor;
import jp.co.gallarix.hybridapp.appbase.ContentsManager;
import jp.co.gallarix.hybridapp.appbase.JSONUtilities;
import jp.co.gallarix.hybridapp.appbase.api.ApiError;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ファイル転送API(ダウンロード、アップロード、zipの展開とそれぞれのキャンセル)。
 * 進捗は"onDownloadProgress"、"onUploadProgress"、"onUnzipProgress"のイベント(済んだ量, 全体)で、
 * 終了はコマンドのコールバックで知らせます。転送や展開の失敗とキャンセルはエラー1001です。
 */
public final class Utilities extends ApiExecutor
        implements HttpDownloader.Listener, HttpUploader.Listener, ZipExtractor.Listener {

    /** 実行中のダウンロード、アップロード、展開。なければ{@code null} */
    public volatile HttpDownloader downloader;
    public volatile HttpUploader uploader;
    public volatile ZipExtractor zipExtractor;
    /**
     * Read by the matching finish callback to answer the command that started the job.
     */
    public String downloadCallbackId;
    public String uploadCallbackId;
    public String unzipCallbackId;
    public File unzipSourceFile;
    public File unzipDestinationFile;

    public Utilities(Context context) {
        super(context);
        addObjectMethod("download", new FileTransferMethod(this, 0));
        addNoArgMethod("cancelDownload", new FileTransferMethod(this, 1));
        addObjectMethod("upload", new FileTransferMethod(this, 2));
        addNoArgMethod("cancelUpload", new FileTransferMethod(this, 3));
        addObjectMethod("unzip", new FileTransferMethod(this, 4));
        addNoArgMethod("cancelUnzip", new FileTransferMethod(this, 5));
    }

    /** http(s)のURLにします。URLでない場合は{@code null}。 */
    public static URL parseUrl(String source) {
        try {
            URL url = new URL(source);
            return url.getProtocol().equals("http") || url.getProtocol().equals("https") ? url : null;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** ヘッダーのオブジェクトをマップにします。値が文字列でないものがある場合は{@code null}。 */
    public static HashMap<String, String> toHeaderMap(JSONObject headers) {
        HashMap<String, String> map = new HashMap<>();
        for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = headers.opt(key);
            // One non-string value, e.g. the number 5, rejects the whole header object rather than
            // skipping that header.
            if (!(value instanceof String)) return null;
            map.put(key, (String) value);
        }
        return map;
    }

    /**
     * 送信するパート{"file"(ファイル領域からのパス)または"data"(文字列), "name", "fileName",
     * "contentType", "transferEncoding"("binary"か"base64")}を読みます。使えない場合は{@code null}。
     */
    public HttpUploader.UploadFile parseUploadFile(JSONObject object) throws JSONException {
        String path = JSONUtilities.optString(object, "file", null).orNull();
        String data = JSONUtilities.optString(object, "data", null).orNull();
        String encoding = JSONUtilities.optString(object, "transferEncoding", "binary").orNull();
        File file = path != null ? ContentsManager.getInstance().resolveFile(context, path, null) : null;
        // When "file" is given, it must resolve to an existing regular file; only when it is
        // absent must "data" be present.
        if (path != null ? file == null || !file.isFile() : data == null) return null;
        // transferEncoding defaults to "binary" and is matched ignoring case, so "BASE64" selects
        // BASE64; an unknown value falls through to null.
        for (HttpUploader.TransferEncoding transferEncoding : HttpUploader.TransferEncoding.values()) {
            if (transferEncoding.headerValue.equalsIgnoreCase(encoding)) {
                // fileName defaults to the resolved file's own name, and data is sent as its UTF-8
                // bytes.
                return new HttpUploader.UploadFile(JSONUtilities.optString(object, "name", null).orNull(),
                        JSONUtilities.optString(object, "fileName", file != null ? file.getName() : null).orNull(),
                        JSONUtilities.optString(object, "contentType", null).orNull(), file,
                        data != null ? data.getBytes(StandardCharsets.UTF_8) : null, transferEncoding);
            }
        }
        return null;
    }

    /** 値を持たないエラーを送信します。 */
    public void sendError(String callbackId, int code) {
        sendErrorCode(callbackId, code);
    }

    public void cancelDownload() {
        // Reading the volatile field into a local keeps the check and the cancel on the same
        // downloader.
        HttpDownloader downloader = this.downloader;
        if (downloader != null) downloader.cancel();
    }

    public void cancelUpload() {
        HttpUploader uploader = this.uploader;
        if (uploader != null) uploader.cancel();
    }

    @Override
    public void onProgress(HttpDownloader downloader, long loaded, long total) {
        dispatchEvent("onDownloadProgress", loaded, total);
    }

    @Override
    public void onFinish(HttpDownloader downloader, IOException error) {
        String callbackId = downloadCallbackId;
        // The handle is cleared before answering, so a cancelDownload arriving after the finish
        // finds nothing to cancel.
        this.downloader = null;
        if (error != null) {
            // The message carries the transfer's reason, e.g. "cancelled" or "HTTP 404", under
            // code 1001.
            sendError(callbackId, new ApiError(error.getMessage(), 1001));
        } else {
            // Success answers with the downloaded file's absolute path.
            dispatchEvent(callbackId, downloader.file.getAbsolutePath());
        }
    }

    @Override
    public void onProgress(HttpUploader uploader, long sent, long total) {
        dispatchEvent("onUploadProgress", sent, total);
    }

    @Override
    public void onFinish(HttpUploader uploader, int status, String response, IOException error) {
        String callbackId = uploadCallbackId;
        this.uploader = null;
        if (error != null) {
            sendError(callbackId, new ApiError(error.getMessage(), 1001));
        } else {
            // Success answers with the HTTP status and the response text.
            dispatchEvent(callbackId, status, response);
        }
    }

    @Override
    public void onZipProgress(ZipExtractor extractor, int extracted, int total) {
        dispatchEvent("onUnzipProgress", extracted, total);
    }

    @Override
    public void onZipFinished(ZipExtractor extractor, boolean succeeded) {
        String callbackId = unzipCallbackId;
        zipExtractor = null;
        if (succeeded) {
            sendSuccess(callbackId);
        } else {
            // A failed unzip has the message "cancelled" only when the extractor was cancelled,
            // otherwise none.
            sendError(callbackId, new ApiError(extractor.cancelled ? "cancelled" : null, 1001));
        }
    }
}
