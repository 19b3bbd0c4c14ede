/*
 * Lets page code write to the Android log through six methods: verbose, debug, info, warn, error
 * and log. The constructor registers each name with a ConsoleCommand that holds a fixed index.
 * That command turns the index into a MethodName and calls printLog. printLog picks a tag, reads
 * the required message, writes it at the matching priority, and answers on the same callback key
 * with dispatchEvent on success or sendError on failure.
 */
package jp.co.gallarix.hybridapp.appbase.api.console;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.NoSuchElementException;

import jp.co.gallarix.hybridapp.appbase.JSONUtilities;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * コンソールAPI.
 */
public class Console extends ApiExecutor {
    public enum MethodName {
        VERBOSE, DEBUG, INFO, WARN, ERROR, LOG
    }

    /**
     * @inheritDoc
     */
    public Console(final Context context) {
        super(context);
        // Each index must match a case in ConsoleCommand.invoke, where 0 to 4 select VERBOSE to
        // ERROR and 5 selects LOG.
        addObjectMethod("verbose", new ConsoleCommand(this, 0));
        addObjectMethod("debug", new ConsoleCommand(this, 1));
        addObjectMethod("info", new ConsoleCommand(this, 2));
        addObjectMethod("warn", new ConsoleCommand(this, 3));
        addObjectMethod("error", new ConsoleCommand(this, 4));
        addObjectMethod("log", new ConsoleCommand(this, 5));
    }

    /**
     * コンソールログ出力.
     * @params name ログレベル
     * @params callbackKey コールバックキー
     * @params args パラメータ
     */
    public final void printLog(final MethodName name, final String callbackKey, final JSONObject args) {
        String tag = null;
        try {
            // When args has no "tag", the application's label becomes the tag. That lookup is the
            // only source of NameNotFoundException here.
            tag = JSONUtilities.optString(args, "tag", null).getValue();
            if (tag == null) {
                Context context = this.context.getApplicationContext();
                PackageManager pm = context.getPackageManager();
                ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
                tag = (String) pm.getApplicationLabel(applicationInfo);
            }


            // If the message cannot be read, one of the exceptions caught below ends the call.
            // Nothing is logged and sendError is sent with a null payload.
            String message = JSONUtilities.getString("message", args).get();
            switch (name) {
            case VERBOSE:
                Log.v(tag, message);
                break;
            case DEBUG:
                Log.d(tag, message);
                break;
            case INFO:
                Log.i(tag, message);
                break;
            case WARN:
                Log.w(tag, message);
                break;
            case ERROR:
                Log.e(tag, message);
                break;
            // LOG uses verbose priority, so "log" and "verbose" calls look the same in logcat.
            case LOG:
            default:
                Log.v(tag, message);
                break;
            }
            // The success callback has no payload and is sent only after the Log call returns.
            this.dispatchEvent(callbackKey);
        } catch (JSONException e) {
            this.sendError(callbackKey, null);
        } catch (NoSuchElementException e) {
            this.sendError(callbackKey, null);
        } catch (PackageManager.NameNotFoundException e) {
            this.sendError(callbackKey, null);
        }
    }
}
