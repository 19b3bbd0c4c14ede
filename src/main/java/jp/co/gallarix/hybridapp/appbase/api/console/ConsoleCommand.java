/*
 * Links one console method name to Console.printLog. The index fixed in the constructor chooses
 * the log level on every invoke, and the callback key and args are passed on unchanged.
 */
package jp.co.gallarix.hybridapp.appbase.api.console;

import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

import org.json.JSONObject;

/**
 * コンソールコマンド.
 */
public final class ConsoleCommand implements ApiExecutor.ObjectArgsMethod {
    /** 呼び出すログレベルの番号 */
    public final int index;

    /** コンソールAPI */
    public final Console console;




    /**
     * @inheritDoc
     */
    public ConsoleCommand(final Console console, final int index) {
        this.index = index;
        this.console = console;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void invoke(final String callbackKey, final JSONObject args) {
        // Indices 0 to 4 map to VERBOSE through ERROR. Index 5 and any other value, such as -1 or
        // 9, go to LOG, so a bad index still logs at verbose priority instead of failing.
        switch(this.index) {
        case 0:
            this.console.printLog(Console.MethodName.VERBOSE, callbackKey, args);
            break;
        case 1:
            this.console.printLog(Console.MethodName.DEBUG, callbackKey, args);
            break;
        case 2:
            this.console.printLog(Console.MethodName.INFO, callbackKey, args);
            break;
        case 3:
            this.console.printLog(Console.MethodName.WARN, callbackKey, args);
            break;
        case 4:
            this.console.printLog(Console.MethodName.ERROR, callbackKey, args);
            break;
        case 5:
        default:
            this.console.printLog(Console.MethodName.LOG, callbackKey, args);
            break;
        }
    }
}
