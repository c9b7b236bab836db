// Stand-in for the Firebase Android SDK (firebase-auth), written for this app: not the real
// library. Wraps an ID token issued by the stand-in FirebaseUser.
package com.google.firebase.auth;

/**
 * Holds only the token string; the real class also gives the expiration, issued-at and auth
 * timestamps and the claims.
 */
public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
