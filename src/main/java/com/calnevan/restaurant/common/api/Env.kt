/*
 * Holds the environment values in one immutable Env; current is built once, when the companion
 * object initializes. The backend URL is read from the system property at that moment, so setting
 * the property later changes nothing.
 */
package com.calnevan.restaurant.common.api

/**
 * Environment settings: the Firestore root document and Storage folder (firebase.env), the
 * bucket that holds the invoices (erpBucket) and the base URL of the app's own backend API.
 */
class Env(val firebase: Firebase, val erpBucket: Bucket, val apiBaseUrl: String) {

    class Firebase(val env: String)

    class Bucket(val bucket: String)

    companion object {
        /** The backend URL may be set with the system property "api.base.url". */
        val current = Env(
            Firebase("prod"),
            Bucket("gs://erp"),
            System.getProperty("api.base.url", "http://127.0.0.1:8787/")
        )
    }
}
