/*
 * Gives page code access to device features: display info, keep-screen-on, window brightness,
 * beep, vibration and screen orientation. The constructor registers eight DeviceCommand instances,
 * and each index is later used in DeviceCommand's switches. The beeperTask field is shared with
 * DeviceCommand.beep, which stores the running beep there. onResume and onPause both cancel that
 * task and return the window brightness to the user's system setting.
 */
package jp.co.gallarix.hybridapp.appbase.api.device;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.os.AsyncTask;
import android.view.Window;
import android.view.WindowManager;

import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

public final class Device extends ApiExecutor {
    /** ビープ音再生タスク */
    public BeeperTask beeperTask = null;

    /**
     * @inheritDoc
     */
    public Device(final Context context) {
        super(context);
        // Indices 0, 2 and 4 are registered as no-arg methods and the rest as object methods. Each
        // must match a case in the DeviceCommand.invoke overload of the same kind.
        addNoArgMethod("getDisplayInfo", new DeviceCommand(this, 0));
        addObjectMethod("keepScreenOn", new DeviceCommand(this, 1));
        addNoArgMethod("getScreenBrightnessLevel", new DeviceCommand(this, 2));
        addObjectMethod("setScreenBrightnessLevel", new DeviceCommand(this, 3));
        addNoArgMethod("resetScreenBrightnessLevel", new DeviceCommand(this, 4));
        addObjectMethod("beep", new DeviceCommand(this, 5));
        addObjectMethod("vibrate", new DeviceCommand(this, 6));
        addObjectMethod("setScreenOrientation", new DeviceCommand(this, 7));
    }
    /**
     * @inheritDoc
     */
    @Override
    public void onResume() {
        if (this.beeperTask != null){
            // cancel(true) interrupts the task's sleep. BeeperTask then stops the ringtone on its
            // next isCancelled check.
            this.beeperTask.cancel(true);
            this.beeperTask = null;
        }

        final Activity activity = (Activity)this.context;
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();

        // BRIGHTNESS_OVERRIDE_NONE removes any value set by setScreenBrightnessLevel. The changed
        // params are applied through runOnUiThread so the window update happens on the UI thread.
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.runOnUiThread(() -> window.setAttributes(params));
    };

    /**
     * floatの画面の明るさを、ユーザの設定に戻す
     */
    @Override
    public void onPause(){
        if (this.beeperTask != null){
            this.beeperTask.cancel(true);
            this.beeperTask = null;
        }
        final Activity activity = (Activity)this.context;
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.runOnUiThread(() -> window.setAttributes(params));
    }

    /**
     * Plays one ringtone repeatCount times on a background thread. Each play starts only after the
     * previous one has finished sounding.
     */
    public static class BeeperTask extends AsyncTask<Void, Void, Void> {
        /** 再生するノーティフィケーションオブジェクト */
        public final Ringtone ringtone;

        /** 繰り返し回数 */
        public final int repeatCount;

        /**
         * @inheritDoc
         */
        public BeeperTask(final Ringtone ringtone, final int repeatCount) {
            this.ringtone = ringtone;
            this.repeatCount = repeatCount;
        }

        /**
         * @inheritDoc
         */
        @Override
        protected Void doInBackground(final Void... params) {
            // A repeatCount of 0 or less plays nothing. DeviceCommand.beep always passes at least
            // 1.
            for (int i = 0; i < this.repeatCount; i++) {
                if (this.isCancelled()) {
                    break;
                }
                this.ringtone.play();
                // Polls every 100 ms. After a cancel, the sound is stopped, the inner loop breaks
                // and the outer isCancelled check ends the task. The InterruptedException from
                // cancel(true) is ignored for that reason.
                while (this.ringtone.isPlaying()) {
                    if (isCancelled()) {
                        this.ringtone.stop();
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // NOP
                    }
                }
            }
            return null;
        }
    }


}
