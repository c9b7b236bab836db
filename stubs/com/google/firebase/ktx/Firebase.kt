// Stand-in for the Firebase Android SDK (firebase-common-ktx), written for this app: not the real
// library. The receiver object for the Kotlin extensions such as Firebase.performance.
package com.google.firebase.ktx

object Firebase
