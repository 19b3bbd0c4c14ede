/*
 * Hosts the app's web content. onCreate builds the WebView container and registers one executor
 * per API name on an ApiBridge. It then exposes the bridge to page scripts as HybridApp, reads the
 * content version and config, syncs notification channels and opens the start URL. Lifecycle
 * events fan out to every registered executor, and permission and activity results go through the
 * ContentsFragment to the handler that requested them. updateContents swaps the content folder for
 * a freshly extracted archive and reloads the page.
 */
package jp.co.gallarix.hybridapp.appbase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.lifecycle.j_2;

import java.io.File;

import jp.co.gallarix.hybridapp.ZipExtractor;
import jp.co.gallarix.hybridapp.appbase.api.ApiBridge;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;
import jp.co.gallarix.hybridapp.appbase.api.application.Application;
import jp.co.gallarix.hybridapp.appbase.api.barcode.Barcode;
import jp.co.gallarix.hybridapp.appbase.api.console.Console;
import jp.co.gallarix.hybridapp.appbase.api.contents.Contents;
import jp.co.gallarix.hybridapp.appbase.api.device.Device;
import jp.co.gallarix.hybridapp.appbase.api.firebase_messaging.FirebaseMessaging;
import jp.co.gallarix.hybridapp.appbase.api.geolocation.Geolocation;
import jp.co.gallarix.hybridapp.appbase.api.globalization.Globalization;
import jp.co.gallarix.hybridapp.appbase.api.image.Image;
import jp.co.gallarix.hybridapp.appbase.api.launcher.Launcher;
import jp.co.gallarix.hybridapp.appbase.api.localnotification.LocalNotification;
import jp.co.gallarix.hybridapp.appbase.api.localstorage.LocalStorage;
import jp.co.gallarix.hybridapp.appbase.api.media.Media;
import jp.co.gallarix.hybridapp.appbase.api.notification.Notification;
import jp.co.gallarix.hybridapp.appbase.api.utilities.Utilities;
import jp.co.gallarix.hybridapp.appbase.api.webview.WebView;
import jp.co.gallarix.hybridapp.appbase.notification.BaseNotification;

/**
 * コンテンツをWebViewに表示し、ページからのコマンドを各APIに渡すアクティビティです。
 * アプリのランチャーです。
 */
public class BaseActivity extends Activity implements j_2 {

    /** このアクティビティの起動のされ方。 */
    public enum LaunchMode {
        /** ランチャーから起動された */
        LAUNCHER,
        /** アプリ内から起動された */
        INTERNAL,
        /** Launcher APIから起動された */
        LAUNCHER_API
    }

    /** ページから見えるブリッジの名前 */
    public static final String BRIDGE_NAME = "HybridApp";

    public LaunchMode launchMode = LaunchMode.LAUNCHER;
    public ContentsFragment fragment;
    public RelativeLayout rootLayout;
    public ApiBridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new ContentsFragment(this);
        rootLayout = fragment.contentView;
        setContentView(rootLayout);

        // Every executor is added before addJavascriptInterface, so the bridge is complete when
        // page scripts can first reach it.
        bridge = new ApiBridge(this, fragment, BRIDGE_NAME);
        bridge.addExecutor("application", new Application(this));
        bridge.addExecutor("barcode", new Barcode(this));
        bridge.addExecutor("console", new Console(this));
        bridge.addExecutor("contents", new Contents(this));
        bridge.addExecutor("device", new Device(this));
        bridge.addExecutor("firebase_messaging", new FirebaseMessaging(this));
        bridge.addExecutor("geolocation", new Geolocation(this));
        bridge.addExecutor("globalization", new Globalization(this));
        bridge.addExecutor("image", new Image(this));
        bridge.addExecutor("launcher", new Launcher(this));
        bridge.addExecutor("localnotification", new LocalNotification(this));
        bridge.addExecutor("localstorage", new LocalStorage(this));
        bridge.addExecutor("media", new Media(this));
        bridge.addExecutor("notification", new Notification(this));
        bridge.addExecutor("utilities", new Utilities(this));
        bridge.addExecutor("webview", new WebView(this));
        fragment.webView.addJavascriptInterface(bridge, BRIDGE_NAME);

        // The recorded version and config are read into the shared ContentsManager before the
        // first page is loaded.
        ContentsManager.getInstance().load(this);
        ContentsManager.getInstance().loadConfig(this);
        BaseNotification.getInstance().syncChannels(this);
        fragment.webView.loadUrl(getStartUrl());
    }

    /** WebViewに最初に表示するURL。 */
    protected String getStartUrl() {
        // 通知のタップで起動された場合は、通知のURL
        Uri url = getIntent().getParcelableExtra("native_notification_click_url");
        // Without a notification URL, the start page is the updated index.html if it exists,
        // otherwise the bundled one.
        return url != null ? url.toString() : ContentsManager.getInstance().getStartUrl(this);
    }

    /**
     * コンテンツをzipアーカイブの中身で置き換え、版を記録し、loadUrl(nullなら開始ページ)を表示します。
     * 呼び出したスレッドで展開します。
     */
    public void updateContents(File file, int version, String loadUrl, ContentsUpdateCallback callback) {
        ContentsManager manager = ContentsManager.getInstance();
        File dir = manager.getContentsDir(this);
        // Extraction goes into a sibling folder with .new appended, for example files/contents.new
        // beside files/contents, so the live folder is replaced only after the whole archive has
        // unpacked.
        File next = new File(dir.getPath() + ".new");
        ZipExtractor extractor = new ZipExtractor();
        // Clears any leftover from an earlier failed attempt, so extraction starts from an empty
        // folder.
        delete(next);
        // Order matters here: the old folder is deleted only after a successful extract, and the
        // rename runs only if that delete worked. On any failure the partial folder is removed and
        // onFailure is called, with the version left unchanged.
        if (!extractor.open(file) || !extractor.extract(next) || !delete(dir) || !next.renameTo(dir)) {
            delete(next);
            callback.onFailure();
            return;
        }
        // The version and config change only once the new folder is in place, so config.json is
        // re-read from the new content.
        manager.setContentsVersion(this, version);
        manager.loadConfig(this);
        String url = loadUrl != null ? loadUrl : manager.getStartUrl(this);
        // The WebView is driven on the UI thread because this method may be running on a worker
        // thread.
        runOnUiThread(() -> fragment.webView.loadUrl(url));
        callback.onSuccess();
    }

    /** ファイルまたはフォルダを中身ごと削除します。ない場合も{@code true}。 */
    private static boolean delete(File file) {
        // Deletes depth-first, because File.delete fails on a non-empty folder; for a plain file,
        // listFiles is null and the file is deleted directly.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        return !file.exists() || file.delete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Executors hear about resume after the activity resumes, and about pause before it
        // pauses.
        for (ApiExecutor executor : bridge.executors.values()) executor.onResume();
    }

    @Override
    protected void onPause() {
        for (ApiExecutor executor : bridge.executors.values()) executor.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Each executor gets onDestroy and then shutdown, all before the WebView is destroyed.
        for (ApiExecutor executor : bridge.executors.values()) {
            executor.onDestroy();
            executor.shutdown();
        }
        fragment.webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
