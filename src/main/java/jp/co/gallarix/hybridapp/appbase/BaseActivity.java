package jp.co.gallarix.hybridapp.appbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.lifecycle.j_2;

import jp.co.gallarix.hybridapp.appbase.api.ApiBridge;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;
import jp.co.gallarix.hybridapp.appbase.api.application.Application;
import jp.co.gallarix.hybridapp.appbase.api.barcode.Barcode;
import jp.co.gallarix.hybridapp.appbase.api.console.Console;
import jp.co.gallarix.hybridapp.appbase.api.device.Device;
import jp.co.gallarix.hybridapp.appbase.api.geolocation.Geolocation;
import jp.co.gallarix.hybridapp.appbase.api.globalization.Globalization;
import jp.co.gallarix.hybridapp.appbase.api.notification.Notification;
import jp.co.gallarix.hybridapp.appbase.api.webview.WebView;
import jp.co.gallarix.hybridapp.appbase.plugin.PluginManager;
import jp.co.gallarix.hybridapp.appbase.plugin.vibrator.VibratorPlugin;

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
        PluginManager.getInstance().registerPlugin("vibrator", new VibratorPlugin(getApplicationContext()));

        fragment = new ContentsFragment(this);
        rootLayout = fragment.contentView;
        setContentView(rootLayout);

        bridge = new ApiBridge(this, fragment, BRIDGE_NAME);
        bridge.addExecutor("application", new Application(this));
        bridge.addExecutor("console", new Console(this));
        bridge.addExecutor("device", new Device(this));
        bridge.addExecutor("globalization", new Globalization(this));
        bridge.addExecutor("webview", new WebView(this));
        bridge.addExecutor("geolocation", new Geolocation(this));
        bridge.addExecutor("notification", new Notification(this));
        bridge.addExecutor("barcode", new Barcode(this));
        fragment.webView.addJavascriptInterface(bridge, BRIDGE_NAME);

        ContentsManager.getInstance().load(this);
        fragment.webView.loadUrl(ContentsManager.getInstance().getStartUrl(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ApiExecutor executor : bridge.executors.values()) executor.onResume();
    }

    @Override
    protected void onPause() {
        for (ApiExecutor executor : bridge.executors.values()) executor.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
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
