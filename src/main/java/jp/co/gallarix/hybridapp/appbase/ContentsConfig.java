/*
 * Parses the notification section of the content config JSON into two maps of raw objects, keyed
 * by channel id and group id. The getters read single string fields from those maps. A missing
 * section, a missing map or a non-object entry is skipped rather than rejected, so an empty JSON
 * object gives empty maps, and every getter then returns null or the default importance.
 */
package jp.co.gallarix.hybridapp.appbase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * コンテンツの設定ファイル({@link ContentsManager#CONFIG_FILE})の内容です。
 * <pre>
 * {"notification": {
 *   "channels": {"id": {"name": "…", "description": "…", "group": "groupId", "importance": "DEFAULT"}},
 *   "groups": {"groupId": {"name": "…", "description": "…"}}}}
 * </pre>
 */
public final class ContentsConfig {

    /** 通知チャンネルの重要度。 */
    public enum Importance {
        NONE, MIN, LOW, DEFAULT, HIGH, MAX
    }

    /** 通知チャンネル。idからその設定 */
    public final Map<String, JSONObject> channels = new HashMap<>();
    /** 通知チャンネルのグループ。idからその設定 */
    public final Map<String, JSONObject> groups = new HashMap<>();

    public ContentsConfig(JSONObject json) {
        JSONObject notification = json.optJSONObject("notification");
        if (notification != null) {
            put(notification.optJSONObject("channels"), channels);
            put(notification.optJSONObject("groups"), groups);
        }
    }

    private static void put(JSONObject from, Map<String, JSONObject> to) {
        if (from == null) return;
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject value = from.optJSONObject(key);
            // Entries whose value is not an object, for example "id": "x", are dropped.
            if (value != null) to.put(key, value);
        }
    }

    private static String get(Map<String, JSONObject> map, String id, String name) {
        JSONObject entry = map.get(id);
        // Returns null for an unknown id, an absent field or an explicit JSON null. optString
        // turns other non-string values, such as numbers, into text.
        return entry == null || entry.isNull(name) ? null : entry.optString(name, null);
    }

    public String getChannelName(String channelId) {
        return get(channels, channelId, "name");
    }

    public String getChannelDescription(String channelId) {
        return get(channels, channelId, "description");
    }

    public String getChannelGroupId(String channelId) {
        return get(channels, channelId, "group");
    }

    /** 指定のない、または不明な重要度は{@link Importance#DEFAULT}。 */
    public Importance getChannelImportance(String channelId) {
        String importance = get(channels, channelId, "importance");
        try {
            // valueOf needs an exact, case-sensitive name, so "HIGH" matches while "high" falls
            // back to DEFAULT.
            return importance == null ? Importance.DEFAULT : Importance.valueOf(importance);
        } catch (IllegalArgumentException e) {
            return Importance.DEFAULT;
        }
    }

    public String getGroupName(String groupId) {
        return get(groups, groupId, "name");
    }

    public String getGroupDescription(String groupId) {
        return get(groups, groupId, "description");
    }
}
