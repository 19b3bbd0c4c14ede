/*
 * Vibrator plugin built on the system Vibrator service and VibrationEffect, which needs API 26.
 */
package jp.co.gallarix.hybridapp.appbase.plugin.vibrator;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

/** 端末のバイブレータで振動させるプラグイン。 */
public final class VibratorPlugin implements IVibratorPlugin {
    public final Vibrator vibrator;

    public VibratorPlugin(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void vibrate(long milliseconds) {
        // One vibration of the given length at the device's default strength.
        vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    /** patternは待ち時間と振動時間を交互に並べたもの。繰り返しません。 */
    @Override
    public void vibratePattern(long[] pattern) {
        // A repeat index of -1 plays once, e.g. {0, 200, 100, 200} buzzes 200 ms, pauses 100 ms,
        // then buzzes 200 ms.
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
    }
}
