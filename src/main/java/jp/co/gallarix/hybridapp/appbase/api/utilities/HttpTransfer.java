/*
 * Base for the downloader and uploader. It holds the target URL and headers, plus the cancelled
 * flag and current connection that cancel sets from another thread while run uses them.
 */
package jp.co.gallarix.hybridapp.appbase.api.utilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** {@link HttpDownloader}と{@link HttpUploader}に共通の、接続と中止。 */
abstract class HttpTransfer implements Runnable {
    public final URL url;
    public final HashMap<String, String> headers;
    volatile boolean cancelled;
    volatile HttpURLConnection connection;

    HttpTransfer(URL url, HashMap<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    /** 転送を中止します。 */
    public void cancel() {
        cancelled = true;
        // The volatile field is read once, so the null check and the disconnect see the same
        // connection.
        HttpURLConnection connection = this.connection;
        if (connection != null) connection.disconnect();
    }

    /** 接続を開き、{@link #headers}を要求ヘッダーに設定します。 */
    HttpURLConnection openConnection() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The connection is published before the headers are set, so a cancel arriving now can
        // already disconnect it.
        this.connection = connection;
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }
}
