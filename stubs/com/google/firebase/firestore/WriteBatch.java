// Stand-in for the Firebase Android SDK (firebase-firestore), written for this app: not the real
// library. Collects writes and applies them together on commit(): all of them or, when an update
// targets a missing document, none. A committed batch accepts no more writes.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {

    private final FirebaseFirestore firestore;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();
    private boolean committed;

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        checkNotCommitted();
        writes.add(new FirebaseFirestore.Write(FirebaseFirestore.Write.SET, documentRef.getPath(),
                PojoMapper.toDocument(data)));
        return this;
    }

    public WriteBatch update(DocumentReference documentRef, java.util.Map<String, ?> data) {
        checkNotCommitted();
        writes.add(new FirebaseFirestore.Write(FirebaseFirestore.Write.UPDATE, documentRef.getPath(),
                FirebaseFirestore.updateData(data)));
        return this;
    }

    public Task<Void> commit() {
        checkNotCommitted();
        committed = true;
        try {
            // The writes are applied before commit() returns and the task is already complete,
            // unlike the real SDK, whose commit task completes only once the backend confirms the
            // writes.
            firestore.commit(new ArrayList<>(writes));
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    private void checkNotCommitted() {
        if (committed) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
    }
}
