// Stand-in for the Firebase Android SDK (firebase-firestore), written for this app: not the real
// library. Handle of a snapshot listener; remove() stops its events.
package com.google.firebase.firestore;

public interface ListenerRegistration {

    void remove();
}
