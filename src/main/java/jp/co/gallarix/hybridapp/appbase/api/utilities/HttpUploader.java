/*
 * Uploads a prepared multipart/form-data body. The caller writes the body into bodyFile with a
 * boundary; run then posts it in fixed-length streaming mode, reports cumulative progress, reads a
 * 2xx response as UTF-8 text and passes status, text or error to onFinish. The body file is
 * deleted after the run, so each body serves one run.
 */
package jp.co.gallarix.hybridapp.appbase.api.utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * {@link #bodyFile}に書かれたmultipart/form-dataの本文をPOSTで送信します。進捗と終了は
 * {@link #listener}に通知します。本文のファイルは送信後に削除します。
 */
public final class HttpUploader extends HttpTransfer {

    /** パートの本文の転送エンコーディング。 */
    public enum TransferEncoding {
        /**
         * headerValue is what parseUploadFile matches, ignoring case.
         */
        BINARY("binary"), BASE64("base64");

        /** Content-Transfer-Encodingヘッダーの値 */
        public final String headerValue;

        TransferEncoding(String headerValue) {
            this.headerValue = headerValue;
        }
    }

    /** 送信するパート。{@link #file}が{@code null}の場合は{@link #data}を送信します。 */
    public static final class UploadFile {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final File file;
        public final byte[] data;
        public final TransferEncoding transferEncoding;

        public UploadFile(String name, String fileName, String contentType, File file, byte[] data,
                          TransferEncoding transferEncoding) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.file = file;
            this.data = data;
            this.transferEncoding = transferEncoding;
        }
    }

    /** アップロードの進捗と終了を受け取るリスナー。 */
    public interface Listener {
        void onProgress(HttpUploader uploader, long sent, long total);

        /** 終了時。成功した場合はerrorが{@code null}で、responseは応答の本文。 */
        void onFinish(HttpUploader uploader, int status, String response, IOException error);
    }

    public final ArrayList<UploadFile> files;
    /**
     * One 64 KiB buffer per uploader, used both to send the body and to read the response.
     */
    public final byte[] buffer = new byte[65536];
    /** 送信する本文のファイルと、その区切り文字列 */
    public File bodyFile;
    /**
     * Must match the boundary used when writing bodyFile, since it is sent in the Content-Type
     * header.
     */
    public String boundary;
    /** アップロードごとにスレッドを起こします。 */
    public final Executor executor = command -> new Thread(command, "HttpUploader").start();
    /**
     * Must be set before run, which calls it without a null check.
     */
    public Listener listener;

    public HttpUploader(URL url, HashMap<String, String> headers, ArrayList<UploadFile> files) {
        super(url, headers);
        this.files = files;
    }

    @Override
    public void run() {
        // status stays 0 when no response code was read, as after a failed send or a cancel.
        int status = 0;
        String response = null;
        IOException error = null;
        try {
            HttpURLConnection connection = openConnection();
            long total = bodyFile.length();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Fixed-length mode sends Content-Length and streams without holding the whole body in
            // memory, so exactly total bytes must be written.
            connection.setFixedLengthStreamingMode(total);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (InputStream in = new FileInputStream(bodyFile); OutputStream out = connection.getOutputStream()) {
                long sent = 0;
                // The loop stops early only on cancel; the throw below then turns that into a
                // "cancelled" error before any response is read.
                for (int read; !cancelled && (read = in.read(buffer)) >= 0; ) {
                    out.write(buffer, 0, read);
                    listener.onProgress(this, sent += read, total);
                }
            }
            if (cancelled) throw new IOException("cancelled");
            status = connection.getResponseCode();
            // A non-2xx status keeps its code for onFinish but yields no response text, e.g.
            // status 500 with error "HTTP 500".
            if (status / 100 != 2) throw new IOException("HTTP " + status);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                for (int read; (read = in.read(buffer)) >= 0; ) body.write(buffer, 0, read);
            }
            response = new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            error = cancelled ? new IOException("cancelled") : e;
        } finally {
            if (connection != null) connection.disconnect();
            // The body file is deleted and the field cleared even on failure, so another run needs
            // a newly written body.
            bodyFile.delete();
            bodyFile = null;
        }
        listener.onFinish(this, status, response, error);
    }
}
