// Stand-in for the Firebase Android SDK, written for this app: not the real library.
// Shared state of the stand-ins: reads the seed data (/seed.json on the classpath) and runs the
// reset hooks that FirebaseApp.initializeApp uses to bring every stand-in back to the seed.
package com.google.firebase.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Internal to the stand-ins; app code does not use it. */
public final class StandInState {

    private static final String SEED_RESOURCE = "/seed.json";

    private static final List<Runnable> RESET_HOOKS = new CopyOnWriteArrayList<>();

    private static Map<String, Object> seed;

    private StandInState() {
    }

    /** Registers a hook run by {@link #resetAll()}; each stand-in singleton registers one. */
    public static void addResetHook(Runnable hook) {
        RESET_HOOKS.add(hook);
    }

    /** Brings every loaded stand-in back to the seed state. */
    public static void resetAll() {
        for (Runnable hook : RESET_HOOKS) {
            hook.run();
        }
    }

    /**
     * A fresh deep copy of one top-level section of the seed ("auth", "firestore", "storage"), or
     * an empty map or list when the section is missing. Integers come back as Long and decimals as
     * Double.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> seedMap(String section) {
        Object value = loadSeed().get(section);
        if (value instanceof Map) {
            return (Map<String, Object>) copy(value);
        }
        return new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    public static List<Object> seedList(String section) {
        Object value = loadSeed().get(section);
        if (value instanceof List) {
            return (List<Object>) copy(value);
        }
        return new ArrayList<>();
    }

    private static synchronized Map<String, Object> loadSeed() {
        if (seed != null) {
            return seed;
        }
        InputStream in = StandInState.class.getResourceAsStream(SEED_RESOURCE);
        if (in == null) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader != null) {
                in = loader.getResourceAsStream(SEED_RESOURCE.substring(1));
            }
        }
        if (in == null) {
            seed = Collections.emptyMap();
            return seed;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            @SuppressWarnings("unchecked")
            Map<String, Object> parsed = (Map<String, Object>) fromJson(new JSONObject(text));
            seed = parsed;
            return seed;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Could not read " + SEED_RESOURCE, e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    /** Deep copy of a stored value, so callers never share maps or lists with the store. */
    public static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        return value;
    }
}
