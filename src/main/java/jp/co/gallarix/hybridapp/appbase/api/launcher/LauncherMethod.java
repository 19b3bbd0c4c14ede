/*
 * Implements one launcher API call per instance, choosing its behaviour from the kind number given
 * at construction. Kind 0 reports whether a URL can be viewed. Kind 1 opens a URL with a view
 * intent. Kind 2 starts an intent built by the launcher, and kind 3 reports whether such an intent
 * resolves. Any other value opens the URL in a WebViewActivity. Each branch reads its JSON
 * arguments first, answers bad input with launcher.dispatchError(cid, 1) and returns early, then
 * reports through dispatchEvent or dispatchError with the same cid. Each branch casts the
 * launcher's context, so it must be an Activity, and a BaseActivity for the web view branch.
 */
package jp.co.gallarix.hybridapp.appbase.api.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.NoSuchElementException;

import jp.co.gallarix.hybridapp.appbase.BaseActivity;
import jp.co.gallarix.hybridapp.appbase.ContentsWebViewOption;
import jp.co.gallarix.hybridapp.appbase.JSONUtilities;
import jp.co.gallarix.hybridapp.appbase.WebViewActivity;
import jp.co.gallarix.hybridapp.appbase.api.ActivityLaunchTask;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.IntentLaunchTask;

public final class LauncherMethod implements ApiExecutor.ObjectArgsMethod {

    /**
     * Selects the branch in invoke; values outside 0 to 3 all take the web view path.
     */
    public final int kind;

    /**
     * Supplies the context, the intent building and the dispatch calls that every branch reports
     * through.
     */
    public final Launcher launcher;

    public LauncherMethod(Launcher launcher, int kind) {
        this.kind = kind;
        this.launcher = launcher;
    }

    @Override
    public final void invoke(final String cid, final JSONObject args) {
        switch (kind) {
            case 0: {
                // Reports whether some activity can view the given URL.
                String url;
                // Any JSONException or NoSuchElementException while reading url ends the call with
                // error 1 before anything is resolved.
                try {
                    url = JSONUtilities.getString("url", args).get();
                } catch (JSONException | NoSuchElementException e) {
                    launcher.dispatchError(cid, 1);
                    return;
                }
                Uri uri = Uri.parse(url);
                if (uri == null) {
                    launcher.dispatchError(cid, 1);
                    return;
                }
                Activity activity = (Activity) launcher.context;
                // Resolution only asks the package manager and starts nothing; a null component
                // also counts as false.
                ComponentName name = new Intent("android.intent.action.VIEW", uri)
                        .resolveActivity(activity.getPackageManager());
                // The fallback component means no real activity handles the intent.
                launcher.dispatchEvent(cid, name != null
                        && !"{com.android.fallback/com.android.fallback.Fallback}".equals(name.toShortString()));
                break;
            }
            case 1: {
                // Opens the URL in a web browser, passing optional request headers.
                String url;
                JSONObject headers;
                try {
                    url = JSONUtilities.getString("url", args).get();
                    // headers is optional: when absent it stays null and no extra is attached to
                    // the intent.
                    headers = JSONUtilities.optJSONObject(args, "headers").orNull();
                } catch (JSONException | NoSuchElementException e) {
                    launcher.dispatchError(cid, 1);
                    return;
                }
                Uri uri = Uri.parse(url);
                if (uri == null) {
                    launcher.dispatchError(cid, 1);
                    return;
                }
                Bundle headerBundle = null;
                if (headers != null) {
                    try {
                        // The bundle is built before the intent exists, so a header that fails to
                        // copy reports error 1 without opening anything.
                        headerBundle = new Bundle();
                        JSONUtilities.copyToBundle(headerBundle, headers);
                    } catch (JSONException e) {
                        launcher.dispatchError(cid, 1);
                        return;
                    }
                }
                Activity activity = (Activity) launcher.context;
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                if (headerBundle != null) {
                    // The header pairs go under the same extra key as Browser.EXTRA_HEADERS.
                    intent.putExtra("com.android.browser.headers", headerBundle);
                }
                try {
                    // Unlike kind 2 and the web view branch, this starts the activity directly on
                    // the calling thread. Success dispatches an event with no value, and a missing
                    // handler maps to error 1000.
                    activity.startActivity(intent);
                    launcher.dispatchEvent(cid);
                } catch (ActivityNotFoundException e) {
                    launcher.dispatchError(cid, 1000);
                }
                break;
            }
            case 2: {
                // Launches the intent described by the arguments, optionally waiting for its result.
                boolean requestForResult;
                try {
                    // requestForResult defaults to false when absent; a present value that fails
                    // to read yields error 1.
                    requestForResult = JSONUtilities.getBoolean(args, "requestForResult", false).get();
                } catch (JSONException | NoSuchElementException e) {
                    launcher.dispatchError(cid, 1);
                    return;
                }
                // A null intent from createIntent is reported as error 1.
                Intent intent = launcher.createIntent(args);
                if (intent == null) {
                    launcher.dispatchError(cid, 1);
                    return;
                }
                Activity activity = (Activity) launcher.context;
                // With requestForResult the callback is bound to the launcher and this cid, and
                // the return skips the plain launch below.
                if (requestForResult) {
                    IntentResultCallback callback = new IntentResultCallback(launcher, cid);
                    ActivityLaunchTask task = new ActivityLaunchTask(launcher, intent, callback, 1);
                    activity.runOnUiThread(task);
                    return;
                }
                // Without a result request, IntentLaunchTask receives the cid itself; both kinds
                // of task are posted with runOnUiThread rather than run here.
                IntentLaunchTask task = new IntentLaunchTask(launcher, intent, cid, 7);
                activity.runOnUiThread(task);
                break;
            }
            case 3: {
                // Reports whether the intent described by the arguments can be resolved.
                Intent intent = launcher.createIntent(args);
                if (intent == null) {
                    launcher.dispatchError(cid, 1);
                    return;
                }
                PackageManager packageManager = ((Activity) launcher.context).getPackageManager();
                boolean resolvable;
                // An explicit component is checked by looking up that exact activity, so no
                // fallback filter is needed. An implicit intent uses the same fallback test as
                // kind 0.
                if (intent.getComponent() != null) {
                    resolvable = intent.resolveActivityInfo(packageManager, 0) != null;
                } else {
                    ComponentName name = intent.resolveActivity(packageManager);
                    resolvable = name != null
                            && !"{com.android.fallback/com.android.fallback.Fallback}".equals(name.toShortString());
                }
                launcher.dispatchEvent(cid, resolvable);
                break;
            }
            default: {
                // Opens the URL in a new web view activity with optional top and bottom tool bars.
                String url;
                // toolBar, toolBar.top and toolBar.bottom are all optional; a missing object
                // leaves the matching bar unset.
                JSONObject topToolBar = null;
                JSONObject bottomToolBar;
                try {
                    url = JSONUtilities.getString("url", args).get();
                    JSONObject toolBar = JSONUtilities.optJSONObject(args, "toolBar").orNull();
                    if (toolBar != null) {
                        topToolBar = JSONUtilities.optJSONObject(toolBar, "top").orNull();
                        bottomToolBar = JSONUtilities.optJSONObject(toolBar, "bottom").orNull();
                    } else {
                        bottomToolBar = null;
                    }
                } catch (JSONException | NoSuchElementException | IllegalArgumentException e) {
                    launcher.dispatchError(cid, 1);
                    return;
                }
                ContentsWebViewOption.Builder builder = new ContentsWebViewOption.Builder();
                BaseActivity activity = (BaseActivity) launcher.context;
                Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                defaultDisplay.getMetrics(metrics);
                // The default display's scaledDensity is handed to each applyToolBarOption call
                // along with that bar's JSON.
                float scaledDensity = metrics.scaledDensity;
                try {
                    // Toolbar options are applied before the URL and launch mode are checked, so a
                    // bad toolbar reports error 1 even when the launch mode would be refused. The
                    // true and false flags select top and bottom.
                    if (topToolBar != null) {
                        Launcher.applyToolBarOption(activity, builder, topToolBar, scaledDensity, true);
                    }
                    if (bottomToolBar != null) {
                        Launcher.applyToolBarOption(activity, builder, bottomToolBar, scaledDensity, false);
                    }
                } catch (JSONException | NoSuchElementException e) {
                    launcher.dispatchError(cid, 1);
                    return;
                }
                Uri uri = Uri.parse(url);
                if (uri == null) {
                    launcher.dispatchError(cid, 1);
                    return;
                }
                BaseActivity.LaunchMode launchMode = activity.launchMode;
                // An activity running in INTERNAL or LAUNCHER_API mode may not open another
                // launcher web view, and that case is error 1003.
                if (launchMode == BaseActivity.LaunchMode.INTERNAL
                        || launchMode == BaseActivity.LaunchMode.LAUNCHER_API) {
                    launcher.dispatchError(cid, 1003);
                    return;
                }
                // The new WebViewActivity receives the URL as data, the action.VIEW_LAUNCHER
                // action and the built options under webview_options. WebViewClosedCallback holds
                // the cid for the later report.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.setAction("action.VIEW_LAUNCHER");
                intent.setData(uri);
                intent.putExtra("webview_options", builder.build());
                WebViewClosedCallback callback = new WebViewClosedCallback(launcher, cid);
                ActivityLaunchTask task = new ActivityLaunchTask(launcher, intent, callback, 1);
                activity.runOnUiThread(task);
                break;
            }
        }
    }

}
