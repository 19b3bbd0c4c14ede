/*
 * Each test makes one call at a time and requires exactly one script back. ok expects an
 * HybridApp_onEvent success naming the api and an id. error expects an HybridApp_onError ending in
 * the given value. The expected display values come from Robolectric's default device: 320x470,
 * portrait, density 1.
 */
package jp.co.gallarix.hybridapp.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The start and the bridge: Application, Console, Device, Globalization and WebView through the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptRecorder.class)
public class BridgeTest {
    /**
     * A fresh page, and so a fresh activity and id count, for each test.
     */
    private Page page;

    @Before
    public void start() {
        page = new Page();
    }

    /** The one script the command produced, which must be its success with these values. */
    private String ok(String api, String method, String args) {
        List<String> scripts = page.call(api, method, args);
        assertEquals(scripts.toString(), 1, scripts.size());
        // Only the "id-" prefix is matched, so the check doesn't depend on how many calls came
        // before.
        assertTrue(scripts.get(0), scripts.get(0).startsWith("window['HybridApp_onEvent'] && window['HybridApp_onEvent']('HybridApp', '" + api + "', 'id-"));
        return scripts.get(0);
    }

    private void error(String api, String method, String args, String error) {
        List<String> scripts = page.call(api, method, args);
        assertEquals(scripts.toString(), 1, scripts.size());
        assertTrue(scripts.get(0), scripts.get(0).startsWith("window['HybridApp_onError']"));
        // The error value is the last argument and is compared as text, so both "null" and a
        // {"code":…} object can be expected.
        assertTrue(scripts.get(0), scripts.get(0).endsWith(", " + error + ");"));
    }

    @Test
    public void application() {
        ok("application", "openApplicationSettings", null);
        // The settings screen for the app's own package, given as a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.lastIntent().getAction());
        assertEquals("package:jp.co.gallarix.hybridapp.appbase", page.lastIntent().getDataString());
        ok("application", "terminate", null);
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void console() {
        String[] levels = {"verbose", "debug", "info", "warn", "error", "log"};
        // "log" shares Log.VERBOSE with "verbose".
        int[] priorities = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.VERBOSE};
        for (int i = 0; i < levels.length; i++) {
            ok("console", levels[i], "{\"message\":\"m" + i + "\",\"tag\":\"T\"}");
            // Each call logs one entry under tag T, so the ith entry belongs to the ith level.
            ShadowLog.LogItem item = ShadowLog.getLogsForTag("T").get(i);
            assertEquals(priorities[i], item.type);
            assertEquals("m" + i, item.msg);
        }
        ok("console", "log", "{\"message\":\"labelled\"}");
        // Without a tag, the message is logged under HybridApp.
        assertEquals("labelled", ShadowLog.getLogsForTag("HybridApp").get(0).msg);
        // A missing message fails with the bare value null instead of an error object.
        error("console", "log", "{}", "null");
    }

    @Test
    public void displayAndWindow() {
        assertTrue(ok("device", "getDisplayInfo", null).endsWith("{\"orientation\":\"portrait\",\"density\":1,\"width\":320,\"preferredOrientation\":[\"portrait\",\"landscape\"],\"height\":470});"));
        ok("device", "keepScreenOn", "{\"on\":true}");
        assertTrue((page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Before any level is set there is none to report, so the get is refused with code 3.
        error("device", "getScreenBrightnessLevel", null, "{\"code\":3,\"message\":null}");
        // A level of 150 is reported back as 100, and the get that follows returns 100 as well.
        assertTrue(ok("device", "setScreenBrightnessLevel", "{\"level\":150}").endsWith(", 100);"));
        assertTrue(ok("device", "getScreenBrightnessLevel", null).endsWith(", 100);"));
        ok("device", "resetScreenBrightnessLevel", null);
        // After the reset, screenBrightness is negative, which is the window's value for no
        // override.
        assertTrue(page.activity.getWindow().getAttributes().screenBrightness < 0);
        error("device", "setScreenBrightnessLevel", "{}", "{\"code\":1,\"message\":null}");
        assertTrue(ok("device", "setScreenOrientation", "{\"orientation\":\"landscape\"}").endsWith(", \"landscape\");"));
        // "landscape" maps to the sensor-driven landscape, so either landscape side is allowed.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.activity.getRequestedOrientation());
        error("device", "setScreenOrientation", "{\"orientation\":\"upside\"}", "{\"code\":1,\"message\":null}");
    }

    @Test
    public void beepAndVibrate() {
        // beep plays the notification sound that Page registers with ShadowMediaPlayer; here it
        // only has to succeed.
        ok("device", "beep", "{\"times\":2}");
        Vibrator vibrator = (Vibrator) page.activity.getSystemService(Context.VIBRATOR_SERVICE);
        ok("device", "vibrate", "{\"milliseconds\":[200,100,300]}");
        // The pattern gains a leading 0, the delay before the first 200 ms of vibration.
        assertEquals("[0, 200, 100, 300]", java.util.Arrays.toString(shadowOf(vibrator).getPattern()));
        ok("device", "vibrate", "{\"milliseconds\":[200,0]}");
        // A list ending in a 0 pause is played as a single 1000 ms vibration rather than a
        // pattern.
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        // A milliseconds value that is not an array gets code 1.
        error("device", "vibrate", "{\"milliseconds\":\"long\"}", "{\"code\":1,\"message\":null}");
    }

    @Test
    public void globalization() {
        // Robolectric's default locale is en_US, hence English, en_US, US and USD.
        assertTrue(ok("globalization", "getPreferredLanguage", null).endsWith(", \"English\");"));
        assertTrue(ok("globalization", "getLocaleName", null).endsWith(", \"en_US\");"));
        assertTrue(ok("globalization", "getCountry", null).endsWith(", \"US\");"));
        assertTrue(ok("globalization", "getPreferredLanguages", null).contains("\"currencyCode\":\"USD\""));
        // The lists cover more than the current locale, such as ja and JP.
        assertTrue(ok("globalization", "getAvailableLocales", null).contains("\"languageCode\":\"ja\""));
        assertTrue(ok("globalization", "getISOCountryCodes", null).contains("\"JP\""));
        assertTrue(ok("globalization", "getISOLanguageCodes", null).contains("\"ja\""));
        assertTrue(ok("globalization", "getISOCurrencyCodes", null).contains("\"JPY\""));
    }

    @Test
    public void webView() {
        android.webkit.WebView webView = page.activity.fragment.webView;
        ok("webview", "loadUrl", "{\"url\":\"https://example.com/a\"}");
        assertEquals("https://example.com/a", webView.getUrl());
        // canGoBack is set on the shadow first; canGoForward has no preset answer, so either value
        // passes.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(ok("webview", "canGoBack", null).endsWith(", true);"));
        ok("webview", "goBack", null);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(ok("webview", "canGoForward", null).matches(".*, (true|false)\\);"));
        ok("webview", "goForward", null);
        ok("webview", "reload", null);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void unknownCommands() {
        // An unknown method, an unknown api, and args given to a method that takes none all get
        // code 4.
        error("device", "fly", null, "{\"code\":4,\"message\":null}");
        error("nosuch", "fly", null, "{\"code\":4,\"message\":null}");
        error("device", "getDisplayInfo", "{}", "{\"code\":4,\"message\":null}");
    }
}
