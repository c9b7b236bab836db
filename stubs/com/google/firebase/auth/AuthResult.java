// Stand-in for the Firebase Android SDK (firebase-auth), written for this app: not the real
// library. The result of a successful sign-in.
package com.google.firebase.auth;

/**
 * Only getUser is offered; the SDK's AuthResult also has getAdditionalUserInfo and getCredential.
 */
public interface AuthResult {

    FirebaseUser getUser();
}
