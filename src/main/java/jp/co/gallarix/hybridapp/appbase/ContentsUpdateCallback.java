/*
 * updateContents calls one of these once per call.
 */
package jp.co.gallarix.hybridapp.appbase;

/** {@link BaseActivity#updateContents}の結果を受け取るコールバック。 */
public interface ContentsUpdateCallback {
    void onSuccess();
    void onFailure();
}
