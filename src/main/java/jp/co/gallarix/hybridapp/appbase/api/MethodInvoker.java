/*
 * Task run on an ApiExecutor's pool that calls a command's handler for its argument shape and
 * returns whether the command counts as executed.
 */
package jp.co.gallarix.hybridapp.appbase.api;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class MethodInvoker implements Callable<Boolean> {
    static final int OBJECT_ARGS = 0;
    static final int ARRAY_ARGS = 1;

    public final int argumentType;
    public final ApiExecutor.MethodSpec spec;
    public final String callbackId;
    public final Object args;

    public MethodInvoker(ApiExecutor.MethodSpec spec, String callbackId, Object args, int argumentType) {
        this.argumentType = argumentType;
        this.spec = spec;
        this.callbackId = callbackId;
        this.args = args;
    }

    @Override
    public Boolean call() {
        // OBJECT_ARGS counts as success once the handler returns; any other type, ARRAY_ARGS
        // included, returns the array handler's own boolean. A handler exception propagates out of
        // call and reaches invokeMethod as ExecutionException.
        switch (argumentType) {
            case OBJECT_ARGS:
                spec.objectArgsMethod.invoke(callbackId, (JSONObject) args);
                return true;
            case ARRAY_ARGS:
            default:
                return spec.arrayArgsMethod.call();
        }
    }
}
