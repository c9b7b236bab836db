/*
 * Builds one Retrofit client for the backend. ApiService declares the HTTP endpoints, and
 * ApiClient wraps it to add the Bearer prefix to the raw token. The holder's default field builds
 * both when the lazy instance is first read, with Gson parsing responses and RxJava 2 Observables
 * returned.
 */
package com.calnevan.restaurant.common.api

import com.calnevan.restaurant.model.FeedbackResponse
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The app's own backend, reached over HTTP at Env.current.apiBaseUrl. */
class ApiClientHolder private constructor() {

    interface ApiService {
        @POST("feedback")
        fun feedback(@Body body: FeedbackBody, @Header("Authorization") authorization: String): Observable<FeedbackResponse>
    }

    /** Backend calls; each carries the signed-in user's ID token as a bearer token. */
    class ApiClient(private val service: ApiService) {
        fun feedback(body: FeedbackBody, token: String): Observable<FeedbackResponse> =
            service.feedback(body, "Bearer $token")
    }

    /**
     * Built while the holder is constructed, so Env.current must be readable at that point;
     * Retrofit's baseUrl rejects a URL whose path does not end in a slash.
     */
    val default = ApiClient(
        Retrofit.Builder()
            .baseUrl(Env.current.apiBaseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    )

    companion object {
        // lazy is synchronized by default, so only one holder and one client are built, even under
        // concurrent first reads.
        val instance: ApiClientHolder by lazy { ApiClientHolder() }
    }
}
