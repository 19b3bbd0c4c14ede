package jp.co.gallarix.hybridapp.appbase.api;

/** Hands the value of an evaluated script to the wrapper's onResult. */
public final class ScriptResultCallback implements ApiBridge.CallbackResult<String> {
    public final ResultCallbackWrapper wrapper;

    public ScriptResultCallback(ResultCallbackWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onResult(String result) {
        wrapper.onResult(result);
    }
}
