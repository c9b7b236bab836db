// Stand-in for the Firebase Android SDK (firebase-firestore), written for this app: not the real
// library. Receives snapshot listener events.
package com.google.firebase.firestore;

public interface EventListener<T> {

    void onEvent(T value, FirebaseFirestoreException error);
}
