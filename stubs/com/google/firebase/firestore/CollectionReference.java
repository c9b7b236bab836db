// Stand-in for the Firebase Android SDK (firebase-firestore), written for this app: not the real
// library. A collection of the in-memory store; as a Query it matches all of its documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    /** A reference to a new document with a random 20-character id. */
    public DocumentReference document() {
        return new DocumentReference(firestore, collectionPath + "/" + FirebaseFirestore.randomId());
    }

    public DocumentReference document(String documentPath) {
        String path = collectionPath + "/" + FirebaseFirestore.normalizePath(documentPath);
        if (FirebaseFirestore.segmentCount(path) % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even "
                    + "number of segments, but " + path + " has " + FirebaseFirestore.segmentCount(path));
        }
        return new DocumentReference(firestore, path);
    }

    /** Writes data (a Map or a POJO) to a new document with a random id. */
    public Task<DocumentReference> add(Object data) {
        DocumentReference reference = document();
        Task<Void> write = reference.set(data);
        // The write has already run, so the task is already complete. The real add() completes
        // once the backend accepts the write.
        return write.isSuccessful() ? Tasks.forResult(reference) : Tasks.<DocumentReference>forException(write.getException());
    }
}
