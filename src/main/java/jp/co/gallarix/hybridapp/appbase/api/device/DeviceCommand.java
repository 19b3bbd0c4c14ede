/*
 * Carries out each Device method chosen by the index fixed at construction. The no-arg invoke
 * handles indices 0, 2 and 4, and the object invoke handles the others. Each private method reads
 * its arguments, changes the hosting Activity's window or state, and answers on the callback key
 * through device.dispatchEvent or device.sendErrorCode. Window changes are posted with
 * runOnUiThread. Beeping stores a BeeperTask on the shared Device so later calls and lifecycle
 * events can cancel it. Vibration is handled by the "vibrator" plugin from PluginManager.
 */
package jp.co.gallarix.hybridapp.appbase.api.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;

import jp.co.gallarix.hybridapp.appbase.JSONUtilities;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;
import jp.co.gallarix.hybridapp.appbase.plugin.IPluginBase;
import jp.co.gallarix.hybridapp.appbase.plugin.PluginManager;
import jp.co.gallarix.hybridapp.appbase.plugin.vibrator.IVibratorPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * デバイスコマンド.
 */
public final class DeviceCommand implements ApiExecutor.NoArgMethod, ApiExecutor.ObjectArgsMethod {
    /** 呼び出すメソッドの番号 */
    public final int index;

    /** デバイスAPI */
    public final Device device;

    /**
     * @inheritDoc
     */
    public DeviceCommand(final Device device, final int index) {
        this.index = index;
        this.device = device;
    }


    /**
     * @inheritDoc
     */
    @Override
    public void invoke(final String callbackKey) {
        // Index 4 and any unmatched index reset the brightness. An object-method index sent to
        // this overload would therefore reset brightness instead of failing.
        switch (this.index) {
        case 0:
            this.getDisplayInfo(callbackKey);
            break;
        case 2:
            this.getScreenBrightnessLevel(callbackKey);
            break;
        case 4:
        default:
            this.resetScreenBrightnessLevel(callbackKey);
            break;
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void invoke(final String callbackKey, final JSONObject args) {
        // Index 7 and any unmatched index set the orientation. If "orientation" is missing, that
        // call sends code 1.
        switch (this.index) {
        case 1:
            this.keepScreenOn(callbackKey, args);
            break;
        case 3:
            this.setScreenBrightnessLevel(callbackKey, args);
            break;
        case 5:
            this.beep(callbackKey, args);
            break;
        case 6:
            this.vibrate(callbackKey, args);
            break;
        case 7:
        default:
            this.setScreenOrientation(callbackKey, args);
            break;
        }
    }

    /**
     * ディスプレイ情報の取得.
     * @param callbackKey コールバックキー
     */
    @SuppressLint("NewApi")
    private void getDisplayInfo(final String callbackKey) {
        HashMap<String, Object> map = new HashMap<String, Object>();

        WindowManager wm =
            ((Activity)this.device.context).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();

        String orientation = null;
        // Rotations 0 and 180 both report "portrait", and 90 and 270 both report "landscape".
        // Upside-down rotations are not told apart.
        switch (display.getRotation()) {
        case Surface.ROTATION_0:
            orientation = "portrait";
            break;
        case Surface.ROTATION_90:
            orientation = "landscape";
            break;
        case Surface.ROTATION_180:
            orientation = "portrait";
            break;
        case Surface.ROTATION_270:
            orientation = "landscape";
            break;
        default:
            orientation = "unspecified";
            break;
        }
        map.put("orientation", orientation);

        // The width and height come from the current metrics, so they swap when the display is
        // rotated. density is scaledDensity, which includes the user's font scale.
        display.getMetrics(dm);
        map.put("width", Integer.valueOf(dm.widthPixels));
        map.put("height", Integer.valueOf(dm.heightPixels));
        map.put("density", Float.valueOf(dm.scaledDensity));

        // This is a fixed list of both orientations and is not read from the activity's settings.
        ArrayList<String> preferredOrientation = new ArrayList<String>();
        preferredOrientation.add("portrait");
        preferredOrientation.add("landscape");
        map.put("preferredOrientation", preferredOrientation);
        this.device.dispatchEvent(callbackKey, map);
    }

    /**
     * スクリーンオンキープの設定
     * @params callbackKey コールバックキー
     * @params args パラメータ
     */
    private void keepScreenOn(final String callbackKey, final JSONObject args) {
        try {
            // If "on" is missing or not a boolean, the window is left unchanged and code 1 is sent.
            boolean on = args.getBoolean("on");
            Activity activity = (Activity) this.device.context;
            activity.runOnUiThread(() -> {
                if(on){
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }else{
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        } catch (JSONException e) {
            this.device.sendErrorCode(callbackKey, 1);
            return;
        }
        // Success is sent as soon as the flag change is posted, possibly before the UI thread
        // applies it.
        this.device.dispatchEvent(callbackKey);

    }

    /**
     * 画面輝度の取得.
     * <table border="1" cellspacing="0">
     * <thead>
     * <tr><th>エラーコード</th><th>内容</th></tr>
     * </thead>
     * <tbody>
     * <tr><td>3</td><td>ユーザ設定</td></tr>
     * </tbody>
     * </table>
     *
     * @param callbackKey コールバックキー
     */
    private void getScreenBrightnessLevel(final String callbackKey) {
        final Activity activity = (Activity)this.device.context;
        // A negative value, such as BRIGHTNESS_OVERRIDE_NONE, means the window follows the user
        // setting and gets code 3. Otherwise 0.5f is rounded to 50.
        final float level = activity.getWindow().getAttributes().screenBrightness;
        if (0.0f <= level) {
            this.device.dispatchEvent(
                    callbackKey,
                    Integer.valueOf(Math.round(level * 100)));
        } else {
            this.device.sendErrorCode(callbackKey, 3);
        }
    }

    /**
     * 画面輝度の設定.
     * <table border="1" cellspacing="0">
     * <thead>
     * <tr><th>エラーコード</th><th>内容</th></tr>
     * </thead>
     * <tbody>
     * <tr><td>1</td><td>引数に不正な値を指定</td></tr>
     * </tbody>
     * </table>
     *
     * @param callbackKey コールバックキー
     * @param args パラメータ
     */
    private void setScreenBrightnessLevel(final String callbackKey, final JSONObject args) {
        try {
            // Clamps the value to 1 to 100: 0 becomes 1 and 150 becomes 100. A missing or
            // non-numeric "level" sends code 1.
            final int level = Math.min(Math.max(args.getInt("level"), 1), 100);
            final Activity activity = (Activity)this.device.context;
            final Window window = activity.getWindow();
            final WindowManager.LayoutParams params = window.getAttributes();
            // Float division maps 40 to 0.4f. The lowest level, 1, gives 0.01f, so this call never
            // sets the window fully dark.
            params.screenBrightness = ((float)level) / 100;

            activity.runOnUiThread(() -> {
                window.setAttributes(params);
                // The callback returns the clamped level, not the raw argument, and is sent only
                // after setAttributes has run.
                this.device.dispatchEvent(
                        callbackKey,
                        Integer.valueOf(level));
            });
        } catch (JSONException e) {
            this.device.sendErrorCode(callbackKey, 1);
        }
    }

    /**
     * 画面輝度のリセット.
     * @param callbackKey コールバックキー
     */
    private void resetScreenBrightnessLevel(final String callbackKey) {
        final Activity activity = (Activity)this.device.context;
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        // This is the same reset that Device.onPause performs. Here the callback waits until the
        // attributes are applied.
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

        activity.runOnUiThread(() -> {
            window.setAttributes(params);
            this.device.dispatchEvent(callbackKey);
        });
    }

    /**
     * ビープ音の再生.
     * @param callbackKey コールバックキー
     * @param args パラメータ
     */
    private void beep(final String callbackKey, final JSONObject args) {
        // 直前のビープタスクはキャンセル
        if (this.device.beeperTask != null) {
            // The earlier beep is cancelled before the arguments are read, so even a call with bad
            // arguments stops it.
            this.device.beeperTask.cancel(true);
            this.device.beeperTask = null;
        }

        // ビープ音設定と取得
        try {
            // A times value below 1 becomes 1. If "times" is missing, the previous beep is still
            // cancelled, nothing plays and code 1 is sent.
            final int times = Math.max(args.getInt("times"), 1);
            // Plays the default notification sound, looked up through the application context.
            final Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            final Ringtone ringtone = RingtoneManager.getRingtone(this.device.context.getApplicationContext(), uri);
            // Stored on Device so the next beep, onPause or onResume can cancel it.
            this.device.beeperTask = new Device.BeeperTask(ringtone, times);

            // ビープ音再生開始
            this.device.beeperTask.execute();
        } catch (JSONException e) {
            this.device.sendErrorCode(callbackKey, 1);
            return;
        }

        this.device.dispatchEvent(callbackKey);
    }

    /**
     * バイブレーション.
     * バイブPluginを利用する。
     */
    private void vibrate(final String callbackKey, final JSONObject args) {
        // pattern or value を取得する
        long value = 1000;
        long[] pattern = null;
        try {
            // "milliseconds" may be an Integer, a Long or a JSONArray. Any other type, or a
            // missing key, sends code 1 without vibrating.
            Object obj = args.get("milliseconds");
            if (obj instanceof Integer) {
                value = (Integer) obj;
            }else if (obj instanceof Long) {
                value = (Long) obj;
            }else if (obj instanceof JSONArray) {
                JSONArray patternData = (JSONArray) obj;
                // The array gets one more slot than the input. Slot 0 is set to 0 and the input
                // values are shifted by one, so [200,100,300] becomes {0,200,100,300}. An empty
                // array gives {0}.
                pattern = new long[patternData.length() + 1];

                pattern[0] = 0;
                for (int i = 0; i < patternData.length(); i++) {
                    long v = patternData.getLong(i);
                    // Any value of 0 or less drops the whole pattern, and the call falls back to
                    // one vibration of value = 1000. So [200,0] becomes vibrate(1000).
                    if(v <= 0){
                        // 0以下の値を含む場合はパターンを使わない
                        pattern = null;
                        break;
                    }
                    pattern[i + 1] = v;
                }
                value = 1000;
            }else{
                // 不正なオブジェクトです
                this.device.sendErrorCode(callbackKey, 1);
                return;
            }
        } catch (JSONException e) {
            this.device.sendErrorCode(callbackKey, 1);
            return;
        }

        // If no plugin is registered as "vibrator", or it does not implement IVibratorPlugin,
        // nothing vibrates and code 5 is sent.
        IPluginBase base = PluginManager.getInstance().getPlugin("vibrator");
        if(base instanceof IVibratorPlugin){
            IVibratorPlugin vibrator = (IVibratorPlugin)base;
            if(pattern == null){
                vibrator.vibrate(value);
            }else{
                vibrator.vibratePattern(pattern);
            }
            this.device.dispatchEvent(callbackKey);
        }else{
            this.device.sendErrorCode(callbackKey, 5);
        }
    }

    /**
     * 画面回転方向の設定.
     *
     * @param callbackKey コールバックキー
     * @param args パラメータ
     */
    private void setScreenOrientation(final String callbackKey, final JSONObject args) {
        // 引数
        String orientation;
        int activityInfoValue;
        try {
            // Only "portrait", "landscape" and "unspecified" are accepted. Any other string, a
            // missing key or a wrong type sends code 1 and leaves the orientation unchanged.
            orientation = JSONUtilities.getString("orientation", args).get();
            switch(orientation) {
            case "portrait":
                // The SENSOR_ variants let the sensor choose between the two directions of the
                // requested orientation, or among all rotations for "unspecified".
                activityInfoValue = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case "landscape":
                activityInfoValue = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case "unspecified":
                activityInfoValue = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                break;
            default:
                this.device.sendErrorCode(callbackKey, 1);
                return;
            }
        } catch (JSONException e) {
            this.device.sendErrorCode(callbackKey, 1);
            return;
        } catch (NoSuchElementException e) {
            this.device.sendErrorCode(callbackKey, 1);
            return;
        }

        // 画面の回転方向を設定する
        final Activity activity = (Activity)this.device.context;
        // The orientation request and the callback both run on the UI thread. The callback sends
        // back the accepted string unchanged.
        activity.runOnUiThread(() -> {
            activity.setRequestedOrientation(activityInfoValue);
            this.device.dispatchEvent(callbackKey, orientation);
        });
    }
}
