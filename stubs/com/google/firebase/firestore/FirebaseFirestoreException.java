// Stand-in for the Firebase Android SDK (firebase-firestore), written for this app: not the real
// library. The error of a failed Firestore operation, with its status code.
package com.google.firebase.firestore;

/**
 * Extends Exception directly, unlike the real class, which extends FirebaseException, so a catch
 * of FirebaseException does not see it here.
 */
public class FirebaseFirestoreException extends Exception {

    public enum Code {
        OK,
        CANCELLED,
        UNKNOWN,
        INVALID_ARGUMENT,
        DEADLINE_EXCEEDED,
        NOT_FOUND,
        ALREADY_EXISTS,
        PERMISSION_DENIED,
        RESOURCE_EXHAUSTED,
        FAILED_PRECONDITION,
        ABORTED,
        OUT_OF_RANGE,
        UNIMPLEMENTED,
        INTERNAL,
        UNAVAILABLE,
        DATA_LOSS,
        UNAUTHENTICATED
    }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
