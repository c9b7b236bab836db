// Stand-in for the Firebase Android SDK (firebase-storage), written for this app: not the real
// library. One instance per bucket, holding that bucket's objects in memory (bytes plus a
// download token), filled from the "storage" section of the seed data. FirebaseApp.initializeApp
// empties every bucket back to its seeded objects; instances keep their identity.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.internal.StandInState;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseStorage {

    private static final String DEFAULT_BUCKET = "default";

    private static final Map<String, FirebaseStorage> INSTANCES = new HashMap<>();

    static {
        StandInState.addResetHook(FirebaseStorage::resetAll);
    }

    /** Bytes of one stored object and the token that its download URL carries. */
    static final class StoredObject {
        final byte[] bytes;
        final String token;

        StoredObject(byte[] bytes) {
            this.bytes = bytes;
            this.token = UUID.randomUUID().toString();
        }
    }

    private final String bucket;

    /**
     * Objects live only in this map, so nothing reaches a server, another device or a later
     * process, unlike a real Cloud Storage bucket.
     */
    private final Map<String, StoredObject> objects = new HashMap<>();

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
        loadSeed();
    }

    /** The default bucket, named "default" ("gs://default"). */
    public static FirebaseStorage getInstance() {
        // The bucket name is fixed here; the real getInstance() uses the storage bucket from the
        // app's Firebase options.
        return getInstance("gs://" + DEFAULT_BUCKET);
    }

    /** url is a bucket URL such as "gs://erp"; the same bucket always gives the same instance. */
    public static FirebaseStorage getInstance(String url) {
        if (url == null || !url.toLowerCase(Locale.ROOT).startsWith("gs://")) {
            throw new IllegalArgumentException("Please use a gs:// URL for your Firebase Storage bucket.");
        }
        String bucket = url.substring("gs://".length());
        while (bucket.endsWith("/")) {
            bucket = bucket.substring(0, bucket.length() - 1);
        }
        if (bucket.isEmpty() || bucket.contains("/")) {
            throw new IllegalArgumentException("The storage Uri could not be parsed.");
        }
        synchronized (INSTANCES) {
            FirebaseStorage storage = INSTANCES.get(bucket);
            if (storage == null) {
                storage = new FirebaseStorage(bucket);
                INSTANCES.put(bucket, storage);
            }
            return storage;
        }
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        if (location == null || location.isEmpty()) {
            throw new IllegalArgumentException("location must not be null or empty");
        }
        String lower = location.toLowerCase(Locale.ROOT);
        if (lower.startsWith("gs://") || lower.startsWith("http://") || lower.startsWith("https://")) {
            throw new IllegalArgumentException("location should not be a full URL.");
        }
        return getReference().child(location);
    }

    /**
     * Accepts "gs://bucket/path" and the https download URLs made by getDownloadUrl. The bucket
     * must be this instance's bucket.
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (fullUrl == null) {
            throw new IllegalArgumentException("fullUrl must not be null");
        }
        Uri uri = Uri.parse(fullUrl);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        String urlBucket;
        String path;
        if (scheme.equals("gs")) {
            urlBucket = uri.getAuthority();
            path = uri.getPath();
        } else if (scheme.equals("http") || scheme.equals("https")) {
            List<String> segments = uri.getPathSegments();
            if (segments.size() < 4 || !segments.get(0).equals("v0") || !segments.get(1).equals("b")
                    || !segments.get(3).equals("o")) {
                throw new IllegalArgumentException("The storage Uri could not be parsed.");
            }
            urlBucket = segments.get(2);
            path = String.join("/", segments.subList(4, segments.size()));
        } else {
            throw new IllegalArgumentException("The storage Uri could not be parsed.");
        }
        if (urlBucket == null || !urlBucket.equals(bucket)) {
            throw new IllegalArgumentException("The supplied bucketname does not match the storage bucket of the "
                    + "current instance.");
        }
        StorageReference root = getReference();
        return path == null || path.replace("/", "").isEmpty() ? root : root.child(path);
    }

    // region internal object store

    String bucket() {
        return bucket;
    }

    synchronized StoredObject get(String path) {
        return objects.get(path);
    }

    synchronized void put(String path, byte[] bytes) {
        objects.put(path, new StoredObject(bytes));
    }

    private static void resetAll() {
        synchronized (INSTANCES) {
            for (FirebaseStorage storage : INSTANCES.values()) {
                synchronized (storage) {
                    storage.objects.clear();
                    storage.loadSeed();
                }
            }
        }
    }

    /** Seed keys are "gs://bucket/path"; values are text, or "base64:" followed by base64 bytes. */
    private synchronized void loadSeed() {
        String prefix = "gs://" + bucket + "/";
        for (Map.Entry<String, Object> entry : StandInState.seedMap("storage").entrySet()) {
            if (!entry.getKey().startsWith(prefix)) {
                continue;
            }
            String value = String.valueOf(entry.getValue());
            byte[] bytes = value.startsWith("base64:") ? Base64.getDecoder().decode(value.substring(7))
                    : value.getBytes(StandardCharsets.UTF_8);
            objects.put(getReference().child(entry.getKey().substring(prefix.length())).objectPath(), new StoredObject(bytes));
        }
    }

    // endregion
}
