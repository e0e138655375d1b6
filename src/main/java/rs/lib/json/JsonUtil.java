/*
 * Reads and writes JSONObject fields through static helpers that wrap org.json's opt and put
 * calls. The getters accept a null parent. The setters and getOrCreateJson write through put,
 * which rethrows JSONException unchecked.
 */
package rs.lib.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The getters take a null parent and then answer null or the default. A null value removes the
 * key.
 */
public final class JsonUtil {
    public static JSONObject getJson(JSONObject parent, String name) {
        // optJSONObject gives null when the key is missing or holds something other than an
        // object.
        return parent == null ? null : parent.optJSONObject(name);
    }

    public static JSONObject getOrCreateJson(JSONObject parent, String name, boolean create) {
        JSONObject json = getJson(parent, name);
        // A child is only created when create is true and the parent exists; otherwise a missing
        // child stays null.
        if (json == null && create && parent != null) {
            json = new JSONObject();
            put(parent, name, json);
        }
        return json;
    }

    public static String getString(JSONObject parent, String name) {
        // isNull is true for a missing key and for JSON null, so both give null instead of the
        // empty string from optString; other values come back as text.
        return parent == null || parent.isNull(name) ? null : parent.optString(name);
    }

    public static boolean getBoolean(JSONObject parent, String name) {
        // optBoolean gives false for a missing key or a value it cannot read as a boolean.
        return parent != null && parent.optBoolean(name);
    }

    public static long getLong(JSONObject parent, String name, long defaultValue) {
        // optLong falls back to defaultValue when the key is missing or its value is not a number.
        return parent == null ? defaultValue : parent.optLong(name, defaultValue);
    }

    public static void setString(JSONObject parent, String name, String value) {
        put(parent, name, value);
    }

    public static void setBoolean(JSONObject parent, String name, boolean value) {
        put(parent, name, value);
    }

    public static void setLong(JSONObject parent, String name, long value) {
        put(parent, name, value);
    }

    public static void remove(JSONObject parent, String name) {
        // Unlike the getters, this helper takes no null parent.
        parent.remove(name);
    }

    private static void put(JSONObject parent, String name, Object value) {
        try {
            // org.json's put removes the key when the value is null, and throws JSONException for
            // a null name or a non-finite number.
            parent.put(name, value);
        } catch (JSONException e) {
            // Wrapping the exception keeps the setters free of checked exceptions.
            throw new IllegalArgumentException(e);
        }
    }
}
