/*
 * Test helpers that drive the app under Robolectric, where the main looper runs only when told to.
 * idle drains it, and until keeps draining it while polling a condition for up to ten seconds.
 * launch clears the shared session's restaurant and brings MainActivity up to resumed, so every
 * start shows the signed-out screen. signIn answers the login click with a real run of the sign-in
 * activity, and startSignedIn chains the two.
 */
package com.calnevan.restaurant

import android.os.Looper
import android.view.View
import com.calnevan.restaurant.common.api.AppSession
import com.firebase.ui.auth.KickoffActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the app as its launcher does, and signs in through its login screen. */
object AppStart {

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds, for work that other threads finish. */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(10)
        }
    }

    /** MainActivity from the launcher, nobody signed in yet. */
    fun launch(): ActivityController<MainActivity> {
        AppSession.default.setRestaurant(null)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller
    }

    /** Taps the login button and hands the sign-in screen's result back to the activity. */
    fun signIn(activity: MainActivity) {
        activity.findViewById<View>(R.id.loginButton).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        val signIn = Robolectric.buildActivity(KickoffActivity::class.java, request.intent).setup().get()
        idle()
        // The result the sign-in activity finished with goes back under the original request
        // intent, as a real result delivery would.
        shadowOf(activity).receiveResult(request.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        idle()
    }

    fun startSignedIn(): MainActivity = launch().get().also { signIn(it) }
}
