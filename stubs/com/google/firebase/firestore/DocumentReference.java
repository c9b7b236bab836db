// Stand-in for the Firebase Android SDK (firebase-firestore), written for this app: not the real
// library. A document path in the in-memory store; set/update/delete apply at once and return
// completed tasks whose listeners run on the main looper.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        String child = FirebaseFirestore.normalizePath(collectionPath);
        if (FirebaseFirestore.segmentCount(child) % 2 != 1) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd "
                    + "number of segments, but " + child + " has " + FirebaseFirestore.segmentCount(child));
        }
        return new CollectionReference(firestore, path + "/" + child);
    }

    public Task<DocumentSnapshot> get() {
        // Reads the in-memory store and returns a finished task. The real get() reads the server,
        // or the cache when offline, and completes later.
        return Tasks.forResult(firestore.getDocument(path));
    }

    /** Replaces the whole document with data (a Map or a POJO). */
    public Task<Void> set(Object data) {
        Map<String, Object> document = PojoMapper.toDocument(data);
        return write(new FirebaseFirestore.Write(FirebaseFirestore.Write.SET, path, document));
    }

    /**
     * Changes only the given fields (keys are dotted field paths; FieldValue.delete() removes a
     * field). Fails with NOT_FOUND when the document does not exist.
     */
    public Task<Void> update(Map<String, ?> data) {
        Map<String, Object> fields = FirebaseFirestore.updateData(data);
        return write(new FirebaseFirestore.Write(FirebaseFirestore.Write.UPDATE, path, fields));
    }

    public Task<Void> delete() {
        return write(new FirebaseFirestore.Write(FirebaseFirestore.Write.DELETE, path, null));
    }

    private Task<Void> write(FirebaseFirestore.Write write) {
        try {
            // The write is applied before returning, so the task is already done. The real SDK
            // completes it only when the server acknowledges the write.
            firestore.commit(Collections.singletonList(write));
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentReference && path.equals(((DocumentReference) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
