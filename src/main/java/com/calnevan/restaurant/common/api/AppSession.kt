/*
 * default is a computed property that returns the same FirebaseRepository singleton object on
 * every read.
 */
package com.calnevan.restaurant.common.api

/**
 * The app's data session. Screens reach the repository through AppSession.default, so the
 * backing store is chosen in one place; it is the Firestore repository.
 */
object AppSession {
    val default: FirebaseRepository
        get() = FirebaseRepository
}
