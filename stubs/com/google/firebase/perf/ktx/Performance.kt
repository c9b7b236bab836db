// Stand-in for the Firebase Android SDK (firebase-perf-ktx), written for this app: not the real
// library. Kotlin access to FirebasePerformance through the Firebase object.
package com.google.firebase.perf.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance

val Firebase.performance: FirebasePerformance
    get() = FirebasePerformance.getInstance()
