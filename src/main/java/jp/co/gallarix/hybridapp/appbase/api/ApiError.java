/*
 * Numeric code and optional message, sent to the page as {code, message}.
 */
package jp.co.gallarix.hybridapp.appbase.api;

/** Web側に送信するエラー。 */
public final class ApiError {
    public final String message;
    public final int code;

    public ApiError(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
