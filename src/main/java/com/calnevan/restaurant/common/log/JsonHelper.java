package com.calnevan.restaurant.common.log;

import i.x.d.i_2;

import org.json.JSONObject;

public final class JsonHelper {
    public static final JsonHelper instance = new JsonHelper();

    private JsonHelper() {
    }

    /**
     * Returns the value as a string, or "" when the key is absent or reading it throws.
     */
    public final String optString(JSONObject obj, String key) {
        i_2.e(obj, "obj");
        i_2.e(key, "key");
        try {
            if (obj.has(key)) {
                String string = obj.getString(key);
                i_2.d(string, "obj.getString(key)");
                return string;
            }
            return "";
        } catch (Exception ignored) {
            return "";
        }
    }
}
