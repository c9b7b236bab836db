// Stand-in for the Firebase Android SDK (firebase-firestore), written for this app: not the real
// library. Sentinel values for writes; delete() removes a field in update().
package com.google.firebase.firestore;

public abstract class FieldValue {

    private static final FieldValue DELETE = new FieldValue() {
        @Override
        public String toString() {
            return "FieldValue.delete()";
        }
    };

    FieldValue() {
    }

    /**
     * Only delete() exists here; the real class also offers serverTimestamp(), increment(),
     * arrayUnion() and arrayRemove().
     */
    public static FieldValue delete() {
        return DELETE;
    }
}
