/*
 * Handles the "updateContents" call. It replaces the app's content with a file named by "source"
 * only when the requested version is higher than the version ContentsManager currently holds. The
 * work is passed to the hosting BaseActivity. Every failure path sends a numeric code with
 * sendErrorCode: 1 for bad arguments or a version that is not newer, 1000 for a missing file, and
 * 1001 when the activity reports that the update failed.
 */
package jp.co.gallarix.hybridapp.appbase.api.contents;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.File;
import java.util.NoSuchElementException;

import jp.co.gallarix.hybridapp.appbase.BaseActivity;
import jp.co.gallarix.hybridapp.appbase.ContentsManager;
import jp.co.gallarix.hybridapp.appbase.ContentsUpdateCallback;
import jp.co.gallarix.hybridapp.appbase.JSONUtilities;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public final class Contents extends ApiExecutor {
    /**
     * @inheritDoc
     */
    public Contents(Context context) {
        super(context);
        // handleUpdate is static, so the lambda passes this instance in for access to context and
        // the error sender.
        this.addObjectMethod("updateContents", (callbackKey, args) -> handleUpdate(this, callbackKey, args));
    }

    /**
     * コンテンツの上書き更新.
     * @param callbackKey コールバックキー
     * @param args パラメータ
     */
    public static void handleUpdate(
            final Contents contents,
            final String callbackKey, final JSONObject args) {
        try {
            // 必須パラメータ
            final int version = JSONUtilities.getInt("version", args).get();
            final String source = JSONUtilities.getString("source", args).get();

            // loadUrlのみ任意
            final String loadUrl = JSONUtilities.optString(args, "loadUrl", null).getValue();

            final ContentsManager manager = ContentsManager.getInstance();
            // Only a strictly higher version goes on. With a current version of 3, a request for 3
            // or 2 skips this block and gets code 1 at the end.
            if (manager.contentsVersion < version) {
                final Context context = contents.context;
                final File file = manager.getContentsFile(context, source, null);

                // A null result, a missing path or a directory all lead to code 1000.
                if(file != null && file.exists() && !file.isDirectory()) {
                    // loadUrl may be absent. Only a non-null value that URLUtil rejects stops the
                    // update with code 1.
                    if (loadUrl != null && !URLUtil.isValidUrl(loadUrl)) {
                        contents.sendErrorCode(callbackKey, 1);
                        // その場所は不正
                        return;
                    }else{
                        ((BaseActivity) context).updateContents(file, version, loadUrl, new ContentsUpdateCallback(){

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure() {
                                contents.sendErrorCode(callbackKey, 1001);

                            }
                        });
                    }
                    // Returns right away so the code 1 at the end of the method is not sent after
                    // the update has started.
                    return;
                } else {
                    contents.sendErrorCode(callbackKey, 1000);
                    // 対象のファイルが存在しない
                    return;
                }
            }
            contents.sendErrorCode(callbackKey, 1);
        } catch (JSONException | NoSuchElementException e) {
            // Reached when "version" or "source" is missing or has the wrong type.
            contents.sendErrorCode(callbackKey, 1);
        }
    }
}
