// Stand-in for the Firebase Android SDK (firebase-storage), written for this app: not the real
// library. A path in one bucket of the in-memory storage: upload from a Uri, download to a file
// or to memory, and download URLs that getReferenceFromUrl accepts back.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    private final FirebaseStorage storage;

    /** Path without a leading slash; "" for the bucket root. */
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** Repeated, leading and trailing slashes are dropped: "a//b/" gives child "a/b". */
    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        StringBuilder builder = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('/');
            }
            builder.append(segment);
        }
        return new StorageReference(storage, builder.toString());
    }

    /** "/prod/foods/dish1.jpg"; "/" for the root. */
    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getBucket() {
        return storage.bucket();
    }

    /** Reads the Uri through the app's ContentResolver and stores the bytes at this path. */
    public UploadTask putFile(Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri cannot be null");
        }
        UploadTask task = new UploadTask(this, uri);
        task.start();
        return task;
    }

    /** Fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        // The lookup is made at once and the returned task is already complete; the real SDK asks
        // the server, so its task completes later.
        FirebaseStorage.StoredObject object = storage.get(path);
        if (object == null) {
            return Tasks.forException(notFound());
        }
        return Tasks.forResult(Uri.parse("https://firebasestorage.googleapis.com/v0/b/" + storage.bucket() + "/o/"
                + Uri.encode(path) + "?alt=media&token=" + object.token));
    }

    /** Writes the stored bytes to destinationFile; fails when nothing is stored here. */
    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask(this, destinationFile);
        task.start();
        return task;
    }

    /** Fails when nothing is stored here or the object is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        FirebaseStorage.StoredObject object = storage.get(path);
        if (object == null) {
            return Tasks.forException(notFound());
        }
        if (object.bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded."));
        }
        return Tasks.forResult(object.bytes.clone());
    }

    // region internal

    String objectPath() {
        return path;
    }

    FirebaseStorage storage() {
        return storage;
    }

    /**
     * This stub reports a missing object with a FileNotFoundException, while the real SDK fails
     * with a StorageException whose code is ERROR_OBJECT_NOT_FOUND. Code that checks for that type
     * or code sees a different result here.
     */
    FileNotFoundException notFound() {
        return new FileNotFoundException("Object does not exist at location: " + this);
    }

    // endregion

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof StorageReference)) {
            return false;
        }
        StorageReference reference = (StorageReference) other;
        return storage.bucket().equals(reference.storage.bucket()) && path.equals(reference.path);
    }

    @Override
    public int hashCode() {
        return (storage.bucket() + "/" + path).hashCode();
    }

    /** "gs://bucket/path". */
    @Override
    public String toString() {
        return "gs://" + storage.bucket() + "/" + path;
    }
}
