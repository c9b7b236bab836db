/*
 * Tests the main screen end to end under Robolectric on a 360×640 dp screen, each starting from
 * AppStart with MainActivity launched signed out and, where needed, signed in through its login
 * screen. Actions are taps on real views followed by draining the main looper. Results are read
 * back from views, from shadows of started activities, toasts and dialogs, and from Firestore
 * documents under the fangyuanshili root. Work that finishes on other threads, such as sign-out,
 * is awaited with AppStart.until rather than a single idle.
 */
package com.calnevan.restaurant

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.calnevan.restaurant.auth.LoginFragment
import com.calnevan.restaurant.common.StringResources
import com.calnevan.restaurant.common.api.AppSession
import com.calnevan.restaurant.order.AnyOrientationCaptureActivity
import com.calnevan.restaurant.weight.CustomToolBar
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.FirebaseUiException
import com.firebase.ui.auth.IdpResponse
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.google.zxing.integration.android.IntentIntegrator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The shell: start, sign-in gate, sign-out, version gate, QR scan, orders badge, notification taps. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class MainActivityTest {

    /**
     * Looks the fragment up by container id in the activity's own manager; the !! makes a missing
     * fragment fail the test at once.
     */
    private fun fragment(activity: MainActivity, id: Int): Fragment = activity.supportFragmentManager.findFragmentById(id)!!

    /**
     * Reads one document below the fangyuanshili root; the idle between get() and result lets the
     * task complete on the main looper, since reading the result of an unfinished Task throws.
     */
    private fun stored(path: String) =
        FirebaseFirestore.getInstance().document("fangyuanshili/$path").get().also { AppStart.idle() }.result.data!!

    @Test
    fun threeTabsSwitch() {
        val activity = AppStart.startSignedIn()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        // After sign-in the orders tab is the one shown.
        assertFalse(fragment(activity, R.id.ordersFragment).isHidden)
        // Each pair is a bottom menu item and the fragment it must reveal; the list ends on
        // orders, so the loop also checks switching back.
        for ((item, shown) in listOf(R.id.navigation_reviews to R.id.reviewsFragment,
                R.id.navigation_restaurant to R.id.userFragment, R.id.navigation_orders to R.id.ordersFragment)) {
            navigation.selectedItemId = item
            AppStart.idle()
            for (tab in listOf(R.id.ordersFragment, R.id.reviewsFragment, R.id.userFragment)) {
                // A tab is hidden exactly when it is not the selected one, so exactly one of the
                // three is visible after each switch.
                assertEquals(tab != shown, fragment(activity, tab).isHidden)
            }
        }
    }

    @Test
    fun signInGate() {
        val activity = AppStart.launch().get()
        // Signed out, the auth layout covers the tabs and holds the login fragment.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.authLayout).visibility)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.authContainer) is LoginFragment)

        AppStart.signIn(activity)
        // A successful sign-in stores restaurant r1 in the shared session, removes the login
        // fragment and fills the restaurant tab with the restaurant's name.
        assertEquals("r1", AppSession.default.restaurant?.id)
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.authContainer))
        assertEquals("Chez Fysl", fragment(activity, R.id.userFragment).requireView()
            .findViewById<TextView>(R.id.restaurant_name_text).text.toString())
    }

    @Test
    fun signInErrorsGiveTheirToasts() {
        val activity = AppStart.launch().get()
        // Three failed results, each with its toast: no data at all, read as a cancelled sign-in;
        // a NO_NETWORK error; and any other error code, which falls back to the generic
        // errorMessage string.
        val results = listOf(
            null to "登陆已取消",
            IdpResponse.from(FirebaseUiException(ErrorCodes.NO_NETWORK)).toIntent() to "没有网络连接",
            IdpResponse.from(FirebaseUiException(ErrorCodes.UNKNOWN_ERROR)).toIntent() to StringResources.getString(R.string.errorMessage))
        for ((data, toast) in results) {
            // Each round clicks again so a fresh request is captured, then answers it with
            // RESULT_CANCELED and that round's data.
            activity.findViewById<View>(R.id.loginButton).performClick()
            val request = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, data)
            AppStart.idle()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // None of the failures leaves a Firebase user signed in.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun signOutFromTheRestaurantTab() {
        val activity = AppStart.startSignedIn()
        // The messaging token before sign-out, kept to prove that signing out replaces it.
        val token = FirebaseMessaging.getInstance().token.also { AppStart.idle() }.result
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_restaurant
        AppStart.idle()
        activity.findViewById<View>(R.id.logout_button).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Sign-out finishes on other threads, so each outcome is polled: the login fragment back,
        // no Firebase user, no restaurant in the session and a new messaging token.
        AppStart.until { activity.supportFragmentManager.findFragmentById(R.id.authContainer) is LoginFragment }
        AppStart.until { FirebaseAuth.getInstance().currentUser == null }
        assertNull(AppSession.default.restaurant)
        AppStart.until { FirebaseMessaging.getInstance().token.also { AppStart.idle() }.result != token }
    }

    @Test
    fun versionGateBlocksOldBuilds() {
        // The stored minimum build is raised to 2 before the start, so the running build counts as
        // too old when the app checks it.
        FirebaseFirestore.getInstance().document("fangyuanshili/RestaurantAppPreferences")
            .update(mapOf("minimumAndroidBuild" to 2))
        val activity = AppStart.startSignedIn()
        val overlay = activity.findViewById<View>(R.id.updateNeeded)
        assertEquals(View.VISIBLE, overlay.visibility)
        // The overlay is clickable, so it takes the taps meant for the screens beneath it.
        assertTrue(overlay.isClickable)
        activity.findViewById<View>(R.id.tv_update_action).performClick()
        // The update action opens the app's store page for its package through an ACTION_VIEW
        // intent.
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.calnevan.restaurant", store.dataString)
    }

    @Test
    fun currentBuildPassesTheVersionGate() {
        // With the stored minimum left unchanged, the overlay stays gone.
        assertEquals(View.GONE, AppStart.startSignedIn().findViewById<View>(R.id.updateNeeded).visibility)
    }

    @Test
    fun scannedOrderQrCode() {
        val activity = AppStart.startSignedIn()
        val toolbar = activity.findViewById<CustomToolBar>(R.id.order_toolbar)
        // The toolbar's shown children other than its title text are its icons; the last of them
        // starts the QR scan.
        val icons = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filter { it !is TextView && it.isShown }
        icons.last().performClick()
        val scan = shadowOf(activity).nextStartedActivityForResult
        // The scan is started for result with IntentIntegrator's request code and targets
        // AnyOrientationCaptureActivity.
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode)
        assertEquals(AnyOrientationCaptureActivity::class.java.name, scan.intent.component!!.className)

        // Answers the captured scan request with text under SCAN_RESULT, the extra
        // IntentIntegrator reads the scanned contents from.
        fun scanned(text: String) {
            shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", text))
            AppStart.idle()
        }
        // A JSON payload naming order o3 opens a confirm dialog titled with that order's number;
        // confirming sets the stored order's status to done.
        scanned("""{"orderId":"o3"}""")
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.endsWith("1501-0003"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppStart.idle()
        assertEquals("done", stored("prod/orders/o3")["status"])

        // Failure cases: o8 belongs to another restaurant, nope matches no order, and text that is
        // not JSON cannot be read as a payload.
        for ((text, toast) in listOf("""{"orderId":"o8"}""" to R.string.order_belongs_to_others,
                """{"orderId":"nope"}""" to R.string.order_not_found, "not json" to R.string.qr_code_err)) {
            scanned(text)
            assertEquals(StringResources.getString(toast), ShadowToast.getTextOfLatestToast())
        }
        // the camera refused: a result without contents is ignored
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, Intent())
        // Nothing is asserted; the step only has to pass without throwing.
        AppStart.idle()
    }

    @Test
    fun ordersBadgeOnTheBottomTab() {
        val activity = AppStart.startSignedIn()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        // Sets the orders badge to num and returns the texts of shown badge views that contain num
        // capped at 99; findViewsWithText matches contained text, so searching 99 for num 150
        // finds the badge reading 99+.
        fun shown(num: Int): List<String> {
            activity.updateOrderBadge(0, num)
            val badges = ArrayList<View>()
            navigation.findViewsWithText(badges, num.coerceAtMost(99).toString(), View.FIND_VIEWS_WITH_TEXT)
            return badges.filter { it.id == R.id.tv_msg_count && it.isShown }.map { (it as TextView).text.toString() }
        }
        // A count of 0 leaves no shown badge.
        assertEquals(emptyList<String>(), shown(0))
        assertEquals(listOf("42"), shown(42))
        assertEquals(listOf("99+"), shown(150))
    }

    @Test
    fun notificationTapSelectsTheOrdersSubTab() {
        val controller = AppStart.launch()
        AppStart.signIn(controller.get())
        val pager = controller.get().findViewById<ViewPager2>(R.id.view_pager)
        // Each notification type arrives as a new intent to the running activity: 207 selects
        // sub-tab 0 and 201 sub-tab 1 of the orders pager.
        for ((type, tab) in listOf("207" to 0, "201" to 1)) {
            controller.newIntent(Intent(controller.get(), MainActivity::class.java).putExtra("messageType", type))
            AppStart.idle()
            assertEquals(tab, pager.currentItem)
        }
    }
}
