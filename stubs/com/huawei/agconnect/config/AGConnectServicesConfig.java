// Stand-in for the Huawei AppGallery Connect core library, written for this app: reads values
// from the "agconnect-services.json" asset by a slash-separated path such as "client/app_id".
// Without the asset, or without the path in it, getString returns null.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AGConnectServicesConfig {

    private static final String ASSET = "agconnect-services.json";

    private final Context context;
    private JSONObject root;
    private boolean loaded;

    private AGConnectServicesConfig(Context context) {
        this.context = context;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        Context application = context.getApplicationContext();
        return new AGConnectServicesConfig(application != null ? application : context);
    }

    public String getString(String path) {
        JSONObject node = load();
        if (node == null || path == null) {
            return null;
        }
        String[] parts = path.split("/");
        Object value = node;
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (!(value instanceof JSONObject)) {
                return null;
            }
            value = ((JSONObject) value).opt(part);
            if (value == null || value == JSONObject.NULL) {
                return null;
            }
        }
        return value == node ? null : String.valueOf(value);
    }

    private synchronized JSONObject load() {
        if (!loaded) {
            loaded = true;
            try (InputStream in = context.getAssets().open(ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                root = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                root = null;
            }
        }
        return root;
    }
}
