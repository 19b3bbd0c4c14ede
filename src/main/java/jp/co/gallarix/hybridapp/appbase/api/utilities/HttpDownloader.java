/*
 * Downloads a URL into a file on a thread of its own. run opens the connection through
 * HttpTransfer, streams the body into the file in 64 KiB chunks while reporting cumulative
 * progress, then calls onFinish. A cancel from another thread stops the loop and is reported as a
 * "cancelled" error.
 */
package jp.co.gallarix.hybridapp.appbase.api.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * URLの内容をファイルにダウンロードします。進捗と終了は{@link #listener}に通知します。
 * 2xx以外の応答、通信の失敗、キャンセルはエラーとして終了し、書きかけのファイルは削除します。
 */
public final class HttpDownloader extends HttpTransfer {

    /** ダウンロードの進捗と終了を受け取るリスナー。 */
    public interface Listener {
        /** totalは長さが不明な場合-1。 */
        void onProgress(HttpDownloader downloader, long loaded, long total);

        /** 終了時。成功した場合はerrorが{@code null}。 */
        void onFinish(HttpDownloader downloader, IOException error);
    }

    public final File file;
    /** ダウンロードごとにスレッドを起こします。 */
    public final Executor executor = command -> new Thread(command, "HttpDownloader").start();
    /**
     * Must be set before run, which calls it without a null check.
     */
    public Listener listener;

    public HttpDownloader(URL url, HashMap<String, String> headers, File file) {
        super(url, headers);
        this.file = file;
    }

    @Override
    public void run() {
        IOException error = null;
        try {
            HttpURLConnection connection = openConnection();
            int status = connection.getResponseCode();
            // Any status outside 200–299 is an error, e.g. 404 / 100 = 4 gives "HTTP 404".
            if (status / 100 != 2) throw new IOException("HTTP " + status);
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[65536];
                long loaded = 0;
                for (int read; !cancelled && (read = in.read(buffer)) >= 0; ) {
                    out.write(buffer, 0, read);
                    listener.onProgress(this, loaded += read, total);
                }
            }
            // A cancelled loop ends without an exception, so this throw routes it through the
            // catch that deletes the partial file.
            if (cancelled) throw new IOException("cancelled");
        } catch (IOException e) {
            // A failure caused by cancel disconnecting the stream is also reported as "cancelled".
            error = cancelled ? new IOException("cancelled") : e;
            file.delete();
        } finally {
            // connection here is the inherited field set by openConnection, since the local one is
            // out of scope.
            if (connection != null) connection.disconnect();
        }
        listener.onFinish(this, error);
    }
}
