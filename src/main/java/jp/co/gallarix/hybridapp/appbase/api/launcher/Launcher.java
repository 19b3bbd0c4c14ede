/*
 * Registers five page commands, each handled by a LauncherMethod with its own index. It also holds
 * helpers for those commands. createIntent turns a JSON description into an Intent, and
 * applyToolBarOption turns a toolbar description into a ContentsWebViewOption toolbar that
 * WebViewActivity draws. dispatchError lets the result callbacks in this package report numeric
 * codes.
 */
package jp.co.gallarix.hybridapp.appbase.api.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.Iterator;

import jp.co.gallarix.hybridapp.appbase.ContentsWebViewOption;
import jp.co.gallarix.hybridapp.appbase.JSONUtilities;
import jp.co.gallarix.hybridapp.appbase.R;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher API. URLをブラウザやアプリ内のWebView画面で開き、インテントを起動します。
 * The indexes match the kinds in LauncherMethod.invoke.
 */
public final class Launcher extends ApiExecutor {

    public Launcher(Context context) {
        super(context);
        addObjectMethod("canOpenURL", new LauncherMethod(this, 0));
        addObjectMethod("openURL", new LauncherMethod(this, 1));
        addObjectMethod("launchIntent", new LauncherMethod(this, 2));
        addObjectMethod("canLaunchIntent", new LauncherMethod(this, 3));
        addObjectMethod("openWebView", new LauncherMethod(this, 4));
    }

    /** エラーコードをWebViewに送信します。 */
    public void dispatchError(String callbackId, int errorCode) {
        // IntentResultCallback and WebViewClosedCallback use it with code 1000.
        sendErrorCode(callbackId, errorCode);
    }

    /**
     * 引数からインテントを作ります。action, data, type, package, className, categories (文字列の配列),
     * extras (文字列、数値、真偽値のオブジェクト) を読みます。
     * @return actionもclassNameもない場合や、値の型が違う場合は{@code null}
     */
    @Nullable
    public Intent createIntent(JSONObject args) {
        try {
            String action = JSONUtilities.getString(args, "action", null).orNull();
            String data = JSONUtilities.getString(args, "data", null).orNull();
            String type = JSONUtilities.getString(args, "type", null).orNull();
            String packageName = JSONUtilities.getString(args, "package", null).orNull();
            String className = JSONUtilities.getString(args, "className", null).orNull();
            // Data, type or package alone are not enough to build an intent.
            if (action == null && className == null) return null;
            Intent intent = new Intent(action);
            // The two are set together because setData clears the type and setType clears the
            // data.
            intent.setDataAndType(data == null ? null : Uri.parse(data), type);
            if (className != null) {
                // With className but no package, the class is looked up in this app, e.g.
                // {"className":"a.B"} names a.B inside the app's own package.
                intent.setClassName(packageName == null ? context.getPackageName() : packageName, className);
            } else {
                intent.setPackage(packageName);
            }
            // A missing array means no categories; a non-array value throws JSONException and the
            // method returns null.
            JSONArray categories = args.has("categories") ? args.getJSONArray("categories") : new JSONArray();
            for (int i = 0; i < categories.length(); i++) intent.addCategory(categories.getString(i));
            JSONObject extras = JSONUtilities.optJSONObject(args, "extras").orNull();
            if (extras != null) {
                for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = extras.get(key);
                    // Boolean is checked before Number, and Integer and Long keep their type;
                    // other numbers become double, so {"a":1,"b":1.5} gives int 1 and double 1.5.
                    // Any other value, such as a nested object, makes the whole result null.
                    if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
                    else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
                    else if (value instanceof Long) intent.putExtra(key, (Long) value);
                    else if (value instanceof Number) intent.putExtra(key, ((Number) value).doubleValue());
                    else if (value instanceof String) intent.putExtra(key, (String) value);
                    else return null;
                }
            }
            return intent;
        } catch (JSONException e) {
            // Any JSON type mismatch ends in null instead of an exception.
            return null;
        }
    }

    /**
     * ツールバーの設定 (title, height, buttons: "back", "forward", "reload", "close") を読み、builderに渡します。
     * @param scaledDensity heightをピクセルにする倍率
     * @param top 上のツールバーの場合は{@code true}、下の場合は{@code false}
     */
    public static void applyToolBarOption(Activity activity, ContentsWebViewOption.Builder builder, JSONObject option,
                                          float scaledDensity, boolean top) throws JSONException {
        ContentsWebViewOption.ToolBar toolBar = new ContentsWebViewOption.ToolBar();
        toolBar.title = JSONUtilities.getString(option, "title", null).orNull();
        // Height is in density units: a height of 56 at scaledDensity 2.0 gives 112 pixels, and a
        // missing height gives 48 × 2.0 = 96.
        toolBar.height = Math.round(JSONUtilities.optDouble(option, "height", 48.0).get().floatValue() * scaledDensity);
        // Without a "buttons" array the toolbar has only its title.
        JSONArray buttons = option.has("buttons") ? option.getJSONArray("buttons") : new JSONArray();
        for (int i = 0; i < buttons.length(); i++) {
            String action = buttons.getString(i);
            int label;
            switch (action) {
                case "back":
                    label = R.string.launcher_back;
                    break;
                case "forward":
                    label = R.string.launcher_forward;
                    break;
                case "reload":
                    label = R.string.launcher_reload;
                    break;
                case "close":
                    label = R.string.launcher_close;
                    break;
                default:
                    // An unknown button name throws, so setToolBar is never reached for this bar.
                    throw new JSONException("Unknown tool bar button: " + action);
            }
            // actions and labels grow in step, because WebViewActivity.createToolBar pairs them by
            // index.
            toolBar.actions.add(action);
            toolBar.labels.add(activity.getString(label));
        }
        builder.setToolBar(top, toolBar);
    }
}
