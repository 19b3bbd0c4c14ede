/*
 * Answers openWebView's call id once the launched screen ends. A result and a cancel both send a
 * plain event carrying only the id. onError, which ActivityLaunchTask calls when no activity
 * matches the intent, sends code 1000.
 */
package jp.co.gallarix.hybridapp.appbase.api.launcher;

import android.content.Intent;

import androidx.annotation.Nullable;

import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

/**
 * openWebViewで開いたWebView画面が閉じられたことをページに伝えるコールバック。
 * However the screen was closed, the page gets a success.
 */
class WebViewClosedCallback implements ApiExecutor.ActivityResultCallback {
    public final Launcher launcher;
    public final String callId;

    public WebViewClosedCallback(Launcher launcher, String callId) {
        this.launcher = launcher;
        this.callId = callId;
    }

    @Override
    public void onResult(@Nullable Intent data) {
        launcher.dispatchEvent(callId);
    }

    @Override
    public void onCancelled() {
        // Leaving the screen without the close button finishes it without RESULT_OK, and that path
        // is reported the same as a close.
        launcher.dispatchEvent(callId);
    }

    @Override
    public void onError() {
        launcher.dispatchError(callId, 1000);
    }
}
