/*
 * Reads a string field from a JSONObject through one shared instance, giving "" in place of a
 * value when the field cannot be read.
 */
package com.calnevan.restaurant.common.log;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class JsonHelper {
    public static final JsonHelper instance = new JsonHelper();

    private JsonHelper() {
    }

    public final String optString(JSONObject obj, String key) {
        Intrinsics.checkNotNullParameter(obj, "obj");
        Intrinsics.checkNotNullParameter(key, "key");
        try {
            // A missing key yields "". Any exception thrown by getString is also swallowed and
            // yields "", so callers cannot tell an absent key from a failed read.
            if (obj.has(key)) {
                String string = obj.getString(key);
                Intrinsics.checkNotNullExpressionValue(string, "obj.getString(key)");
                return string;
            }
            return "";
        } catch (Exception ignored) {
            return "";
        }
    }
}
