// Stand-in for FirebaseUI Auth, written for this app: not the real library. The error of a
// failed sign-in flow, with one of the ErrorCodes.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {

    private final int errorCode;

    public FirebaseUiException(int errorCode) {
        this(errorCode, "Sign-in error " + errorCode);
    }

    FirebaseUiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
