/*
 * Executor exposing two argument-less commands, "terminate" and "openApplicationSettings", each
 * backed by an ActivityMethod built with this executor and its own index.
 */
package jp.co.gallarix.hybridapp.appbase.api.application;

import android.content.Context;

import androidx.annotation.NonNull;

import app.bridge.ActivityMethod;

import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

public final class Application extends ApiExecutor {

    public Application(@NonNull Context context) {
        super(context);
        addNoArgMethod("terminate", new ActivityMethod(this, 0));
		addNoArgMethod("openApplicationSettings", new ActivityMethod(this, 1));
    }

}
