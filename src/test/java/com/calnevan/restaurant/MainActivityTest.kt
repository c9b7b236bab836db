package com.calnevan.restaurant

import android.view.View
import com.calnevan.restaurant.common.api.AppSession
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun signInFromTheLoginScreen() {
        val activity = AppStart.launch().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.authLayout).visibility)
        AppStart.signIn(activity)
        assertEquals("r1", AppSession.default.restaurant?.id)
    }
}
