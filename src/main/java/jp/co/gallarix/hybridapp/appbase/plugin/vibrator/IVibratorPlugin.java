/*
 * Vibration calls a registered vibrator plugin provides: one fixed duration, or a timing pattern.
 */
package jp.co.gallarix.hybridapp.appbase.plugin.vibrator;

import jp.co.gallarix.hybridapp.appbase.plugin.IPluginBase;

/** "vibrator"として登録されるプラグイン。 */
public interface IVibratorPlugin extends IPluginBase {
    void vibrate(long milliseconds);
    void vibratePattern(long[] pattern);
}
