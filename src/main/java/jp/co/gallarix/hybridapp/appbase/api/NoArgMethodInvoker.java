package jp.co.gallarix.hybridapp.appbase.api;

import java.util.concurrent.Callable;

/** Runs a registered no-arg handler on the executor; the no-arg twin of {@link MethodInvoker}. */
public final class NoArgMethodInvoker implements Callable<Boolean> {
    public final ApiExecutor.MethodSpec spec;
    public final String callbackId;

    public NoArgMethodInvoker(ApiExecutor.MethodSpec spec, String callbackId) {
        this.spec = spec;
        this.callbackId = callbackId;
    }

    @Override
    public Boolean call() {
        spec.noArgMethod.invoke(callbackId);
        return true;
    }
}
