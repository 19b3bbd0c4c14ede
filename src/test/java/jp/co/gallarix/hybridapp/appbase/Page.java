package jp.co.gallarix.hybridapp.appbase;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.File;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the page and the host around the launcher activity: calls the bridge as the page's script
 * would, on a thread of its own, and answers what the app asks of the system.
 */
public final class Page {
    public ActivityController<BaseActivity> controller;
    public BaseActivity activity;
    /** The web view screen the host opened for the app, or null. */
    public ActivityController<WebViewActivity> screen;
    /** The system's media store, where media save writes. */
    public MediaStoreHost mediaStore;
    private int nextId = 1;
    private int seen;

    public Page() {
        this(true);
    }

    /** The host, and with start the launcher activity started as the system would. */
    public Page(boolean start) {
        // The host knows a browser: an activity that views http and https URLs.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        packageManager.addIntentFilterForActivity(browser, filter);
        if (start) start(null);
    }

    /** Starts the launcher activity as the system would, with the intent (null: from the launcher). */
    public void start(Intent intent) {
        // The device's notification sound, which beep plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(300, 0));
        mediaStore = Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        controller = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        activity = controller.get();
        seen = ScriptRecorder.scripts.size();
    }

    /** Finishes the activity and starts a new one. */
    public void restart() {
        controller.pause().stop().destroy();
        start(null);
    }

    /**
     * Taps the nth posted notification (from 1) as the system would: the activity its content
     * intent names starts with that intent in place of the running one. Returns the scripts that follow.
     */
    public List<String> click(int n) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = shadowOf(shadowOf(manager).getAllNotifications().get(n - 1).contentIntent).getSavedIntent();
        controller.pause().stop().destroy();
        start(intent);
        return idle(100);
    }

    /** Calls api.method with the JSON args (or null) and returns the scripts the app evaluated. */
    public List<String> call(String api, String method, String args) {
        String id = "id-" + nextId++;
        Thread thread = new Thread(() -> activity.bridge.invokeMethod(api, method, id, args), "JavaBridge");
        thread.start();
        while (thread.isAlive() && !activity.bridge.requestingPermissions) run(10);
        return idle(50);
    }

    /** Runs the UI thread for at least ms milliseconds; returns the scripts evaluated since last asked. */
    public List<String> idle(long ms) {
        run(ms);
        synchronized (ScriptRecorder.scripts) {
            List<String> scripts = new ArrayList<>(ScriptRecorder.scripts.subList(seen, ScriptRecorder.scripts.size()));
            seen = ScriptRecorder.scripts.size();
            return scripts;
        }
    }

    private static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                break;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the pending permission request; returns the scripts that follow. */
    public List<String> answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // As the system's answer does, ends the request so that the next one is shown.
        ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return idle(100);
    }

    /** Returns a result to the activity that was started for one; returns the scripts that follow. */
    public List<String> answerActivity(int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.peekNextStartedActivityForResult().intent, resultCode, data);
        return idle(100);
    }

    /** Starts, as the system would, the web view screen that the app started for a result. */
    public WebViewActivity openScreen() {
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        idle(50);
        return screen.get();
    }

    /** Clicks the screen's button with that word; once the screen has finished, hands its result back. */
    public List<String> tap(String word) {
        WebViewActivity shown = screen.get();
        ArrayList<View> found = new ArrayList<>();
        shown.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) view.performClick();
        }
        if (!shown.isFinishing()) return idle(50);
        screen.pause().stop().destroy();
        screen = null;
        return answerActivity(shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
    }

    /** Shows the stand-in camera a frame that holds TEXT as a FORMAT code, made by zxing's writers. */
    public static void cameraFrame(String format, String text) throws Exception {
        BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.valueOf(format), 400, 300);
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
        }
        File file = File.createTempFile("frame", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        System.setProperty("camera.frame", file.getPath());
    }

    /** Touches the view with one finger at each x, all at height y. */
    public void touch(View view, int action, float y, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        run(10);
    }

    /** The last intent the app started, or null. */
    public Intent lastIntent() {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** The alarms the app has set, the earliest first. */
    public List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();
        alarms.sort(Comparator.comparingLong(alarm -> alarm.triggerAtTime));
        return alarms;
    }

    /** Fires the nth alarm (from 1) as the system would; returns the scripts that follow. */
    public List<String> fire(int n) {
        shadowOf(alarmManager()).fireAlarm(alarms().get(n - 1));
        return idle(100);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    /** Sends the broadcast as the host would; returns the scripts that follow. */
    public List<String> broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        return idle(100);
    }

    /** The last broadcast sent, or null. */
    public Intent lastBroadcast() {
        List<Intent> intents = shadowOf(activity.getApplication()).getBroadcastIntents();
        return intents.isEmpty() ? null : intents.get(intents.size() - 1);
    }
}
