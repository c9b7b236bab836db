// Stand-in for FirebaseUI Auth, written for this app: not the real library. Error codes carried
// by FirebaseUiException.
package com.firebase.ui.auth;

public final class ErrorCodes {

    public static final int UNKNOWN_ERROR = 0;

    public static final int NO_NETWORK = 1;

    public static final int PROVIDER_ERROR = 4;

    private ErrorCodes() {
    }
}
