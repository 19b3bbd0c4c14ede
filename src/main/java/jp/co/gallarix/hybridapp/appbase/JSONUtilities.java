/*
 * Reads typed values out of command-argument JSON and wraps each one in a Value. A missing key or
 * an explicit JSON null gives the default, which is null unless one is passed. Only Value.get
 * turns a null into NoSuchElementException. A value that is present but of the wrong type still
 * throws JSONException when it is read. The remaining helpers convert between JSON and Bundle or
 * strings.
 */
package jp.co.gallarix.hybridapp.appbase;

import android.os.Bundle;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * コマンド引数のJSONを読み書きするユーティリティ。
 * get/opt/requireの各メソッドは値を{@link Value}に包んで返します。
 */
public final class JSONUtilities {

    /** 読み出した値。値がない場合は{@link #get()}が{@link NoSuchElementException}を投げます。 */
    public static final class Value<T> {
        /**
         * A null here means the value is absent; a present value is never null, because has
         * excludes JSON null.
         */
        private final T value;

        Value(T value) {
            this.value = value;
        }

        /** 値を返します。値がない場合は{@link NoSuchElementException}。 */
        public T get() {
            if (value == null) throw new NoSuchElementException();
            return value;
        }

        /** 値を返します。値がない場合は{@code null}。 */
        public T getValue() {
            return value;
        }

        /** 値を返します。値がない場合は{@code null}。 */
        public T orNull() {
            return value;
        }
    }

    private JSONUtilities() {}

    private static boolean has(JSONObject obj, String name) {
        // Also accepts a null object, so an optional nested object can be passed without a check.
        return obj != null && obj.has(name) && !obj.isNull(name);
    }

    /** 必須の文字列。ない場合は空の値。 */
    public static Value<String> getString(String name, JSONObject obj) throws JSONException {
        // This overload takes the name first and reads like optString with no default.
        return optString(obj, name, null);
    }

    /** 任意の文字列。ない場合はdefaultValue。 */
    public static Value<String> getString(JSONObject obj, String name, String defaultValue) throws JSONException {
        return optString(obj, name, defaultValue);
    }

    public static Value<String> optString(JSONObject obj, String name, String defaultValue) throws JSONException {
        // getString turns some non-string values into text; for example, "a": 5 yields "5".
        return new Value<>(has(obj, name) ? obj.getString(name) : defaultValue);
    }

    public static Value<Integer> getInt(String name, JSONObject obj) throws JSONException {
        return optInt(obj, name, null);
    }

    public static Value<Integer> getInt(JSONObject obj, String name, Integer defaultValue) throws JSONException {
        return optInt(obj, name, defaultValue);
    }

    /**
     * An absent value does not throw here; the exception comes only when get is called on the
     * result.
     */
    public static Value<Integer> requireInt(String name, JSONObject obj) throws JSONException {
        return optInt(obj, name, null);
    }

    public static Value<Integer> optInt(JSONObject obj, String name, Integer defaultValue) throws JSONException {
        // getInt accepts numbers and numeric strings and truncates fractions, so 2.9 becomes 2;
        // non-numeric values throw JSONException.
        return new Value<>(has(obj, name) ? Integer.valueOf(obj.getInt(name)) : defaultValue);
    }

    public static Value<Long> optLong(JSONObject obj, String name, Long defaultValue) throws JSONException {
        return new Value<>(has(obj, name) ? Long.valueOf(obj.getLong(name)) : defaultValue);
    }

    public static Value<Double> optDouble(JSONObject obj, String name, Double defaultValue) throws JSONException {
        return new Value<>(has(obj, name) ? Double.valueOf(obj.getDouble(name)) : defaultValue);
    }

    public static Value<Boolean> getBoolean(JSONObject obj, String name, Boolean defaultValue) throws JSONException {
        return optBoolean(obj, name, defaultValue);
    }

    public static Value<Boolean> optBoolean(JSONObject obj, String name, Boolean defaultValue) throws JSONException {
        // Besides JSON booleans, getBoolean also accepts the strings "true" and "false" in any
        // letter case.
        return new Value<>(has(obj, name) ? Boolean.valueOf(obj.getBoolean(name)) : defaultValue);
    }

    public static Value<JSONObject> requireObject(String name, JSONObject obj) throws JSONException {
        return optJSONObject(obj, name);
    }

    public static Value<JSONObject> optObject(JSONObject obj, String name) throws JSONException {
        return optJSONObject(obj, name);
    }

    public static Value<JSONObject> optJSONObject(JSONObject obj, String name) throws JSONException {
        return new Value<>(has(obj, name) ? obj.getJSONObject(name) : null);
    }

    /** 型を問わない値。ない場合は空の値。 */
    public static Value<Object> getValue(String name, JSONObject obj) {
        // opt returns the stored value as it is: a JSONObject, JSONArray, String, Number or
        // Boolean.
        return new Value<>(has(obj, name) ? obj.opt(name) : null);
    }

    /** すべての要素が文字列の配列か調べます。 */
    public static boolean isStringArray(JSONArray array) {
        // An empty array counts as a string array.
        for (int i = 0; i < array.length(); i++) {
            if (!(array.opt(i) instanceof String)) return false;
        }
        return true;
    }

    /** オブジェクトの各値を文字列としてBundleにコピーします。 */
    public static void copyToBundle(Bundle bundle, JSONObject obj) throws JSONException {
        for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Numbers and booleans become text, and nested objects and arrays become their JSON
            // text.
            bundle.putString(key, obj.getString(key));
        }
    }

    /** Map、List、配列、文字列、数値、真偽値をJSONの文字列にします。 */
    public static String toJSONString(Object value) {
        // wrap turns maps, collections and arrays into JSONObject or JSONArray and leaves strings
        // unchanged. A bare string then needs quote to become a JSON literal, so ab becomes "ab";
        // null becomes null.
        Object wrapped = JSONObject.wrap(value);
        if (wrapped instanceof String) return JSONObject.quote((String) wrapped);
        return String.valueOf(wrapped);
    }

    /** JSONの文字列を解析します。解析できない場合は{@code null}。 */
    public static Object parse(String json) {
        try {
            // nextValue reads only the first value, so "1 2" gives 1; invalid text gives null
            // through the caught exception.
            return new JSONTokener(json).nextValue();
        } catch (JSONException e) {
            return null;
        }
    }
}
