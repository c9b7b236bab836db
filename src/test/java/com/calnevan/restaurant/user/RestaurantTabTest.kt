/*
 * Checks the Restaurant tab of MainActivity and the screens its rows start, against the seed
 * restaurant document r1 and UserPreferences. openTab signs in, selects the tab and waits for the
 * restaurant name, which loads asynchronously. openRow clicks a row, takes the intent Robolectric
 * recorded and builds the target activity by hand, because Robolectric does not start it. Tests
 * that change seed data do so before openTab, and check app writes by reading fields back with
 * stored. Toasts are reset before actions whose outcome is only seen as a toast, so until() waits
 * for a new one.
 */
package com.calnevan.restaurant.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckedTextView
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.calnevan.restaurant.AppStart
import com.calnevan.restaurant.AppStart.idle
import com.calnevan.restaurant.AppStart.until
import com.calnevan.restaurant.MainActivity
import com.calnevan.restaurant.R
import com.calnevan.restaurant.common.MessagingService
import com.calnevan.restaurant.common.UserPreferences
import com.calnevan.restaurant.common.api.AppSession
import com.calnevan.restaurant.order.OrdersFragment
import com.calnevan.restaurant.user.invoices.InvoicesActivity
import com.calnevan.restaurant.user.sunmiprint.PrintSettingActivity
import com.calnevan.restaurant.user.time.BeepSettingActivity
import com.calnevan.restaurant.user.time.TimeForPreparingFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Issue 9: the Restaurant tab's own rows, from the app's start as the seed user. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class RestaurantTabTest {

    /**
     * The seed restaurant's document, read and changed directly by the tests.
     */
    private fun restaurantDoc() = FirebaseFirestore.getInstance().document("fangyuanshili/prod/restaurants/r1")

    /**
     * Idling after get() lets the Firestore task finish before result is read; a missing field
     * gives null.
     */
    private fun stored(field: String): Any? = restaurantDoc().get().also { idle() }.result.data!![field]

    /** Signs in and taps the Restaurant tab; done once the restaurant's name shows. */
    private fun openTab(): MainActivity {
        val activity = AppStart.startSignedIn()
        // Setting selectedItemId runs the navigation listener, just as a tap would.
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_restaurant
        until { text(activity, R.id.restaurant_name_text).isNotEmpty() }
        return activity
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Taps a row of the tab and builds the activity it starts. */
    private inline fun <reified A : Activity> openRow(activity: MainActivity, row: Int): A {
        activity.findViewById<View>(row).performClick()
        idle()
        // nextStartedActivity consumes the intent, so each row tap is read exactly once.
        val intent = shadowOf(activity).nextStartedActivity
        // Fails at once if the row starts some other screen.
        assertEquals(A::class.java.name, intent.component?.className)
        // The activity is built with the very intent the tab sent, so its extras reach it, and
        // idling lets its first loads run.
        return Robolectric.buildActivity(A::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun tabShowsTheRestaurantAndTheSwitchClosesIt() {
        val activity = openTab()
        assertEquals("Chez Fysl", text(activity, R.id.restaurant_name_text))
        // The version label shows "1.0" in this test build.
        assertEquals("1.0", text(activity, R.id.version_text))
        // For the seed restaurant, which is not a grocery, and its owner, both the invoices row
        // and the kitchen rows are shown.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.invoices_layout).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.non_grocery_layout).visibility)

        val switch = activity.findViewById<SwitchCompat>(R.id.closed_switch)
        assertFalse(switch.isChecked)
        // The reset drops any toast left from earlier, so the wait below sees only the switch's
        // own toast.
        ShadowToast.reset()
        switch.performClick()
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.updateSuccessfully), ShadowToast.getTextOfLatestToast())
        // The switch is labelled as "closed", so checking it stores isOpen as false.
        assertEquals(false, stored("isOpen"))
        assertTrue(switch.isChecked)
    }

    @Test
    fun aGroceryHidesItsKitchenRowsAndStaffSeeNoInvoices() {
        // Turns the restaurant into a grocery and gives the signed-in user only the staff role
        // before the tab loads.
        restaurantDoc().update(mapOf("type" to "Grocery", "users.owner1.roles" to listOf("STAFF_ROLE")))
        val activity = openTab()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.non_grocery_layout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.invoices_layout).visibility)
    }

    @Test
    fun aFailedSwitchShowsAnErrorAndTurnsBack() {
        val activity = openTab()
        // Deleting the document after the tab has loaded makes the switch's update fail.
        restaurantDoc().delete()
        idle()
        ShadowToast.reset()
        val switch = activity.findViewById<SwitchCompat>(R.id.closed_switch)
        switch.performClick()
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.errorMessage), ShadowToast.getTextOfLatestToast())
        // On failure the switch returns to unchecked, and the session's cached restaurant is left
        // open.
        assertFalse(switch.isChecked)
        assertTrue(AppSession.default.restaurant!!.isOpen)
    }

    @Test
    fun preparingTimeShowsAndSavesTheRestaurantsChoice() {
        val activity = openTab()
        activity.findViewById<View>(R.id.preparing_time_button).performClick()
        idle()
        // The preparing-time screen replaces the content of rootView rather than starting an
        // activity.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.rootView) as TimeForPreparingFragment
        val view = fragment.requireView()
        // The time rows bind asynchronously, so this waits until the list has children.
        until { view.findViewById<RecyclerView>(R.id.preparingTimeRecyclerView).childCount > 0 }
        val list = view.findViewById<RecyclerView>(R.id.preparingTimeRecyclerView)
        val rows = (0 until list.childCount).map { list.getChildAt(it) as CheckedTextView }
        // Only the restaurant's stored choice, 20 minutes in the seed, is ticked.
        assertEquals(listOf("20分钟"), rows.filter { it.isChecked }.map { it.text.toString() })
        assertFalse(view.findViewById<SwitchCompat>(R.id.autoAcceptSwitch).isChecked)

        // Picks 30 minutes and turns auto-accept on; neither is written until save.
        rows.first { it.text == "30分钟" }.performClick()
        view.findViewById<SwitchCompat>(R.id.autoAcceptSwitch).performClick()
        view.findViewById<View>(R.id.saveButton).performClick()
        until { ShadowToast.getTextOfLatestToast() != null }
        // Firestore returns whole numbers as Long, hence 30L.
        assertEquals(30L, stored("timeForPreparing"))
        assertEquals(true, stored("autoAccept"))
    }

    @Test
    fun alertSettingsAreStoredAndFollowedBySounds() {
        val activity = openTab()
        val settings = openRow<BeepSettingActivity>(activity, R.id.beep_setting_button)
        // With fresh preferences every alert and choice on the settings screen starts ticked.
        for (id in listOf(R.id.newOrder, R.id.orderSoundTip, R.id.missedOrderState, R.id.missedOrderFifteen,
                R.id.scheduledOrder, R.id.missedBooking, R.id.riderState, R.id.reviewState)) {
            assertTrue(settings.findViewById<CheckedTextView>(id).isChecked)
        }
        // Turns the review prompt off, picks the ring option for new orders and the half option
        // for missed orders; each click is written to preferences at once.
        settings.findViewById<View>(R.id.reviewState).performClick()
        settings.findViewById<View>(R.id.orderRingTip).performClick()
        settings.findViewById<View>(R.id.missedOrderHalf).performClick()
        val preferences = UserPreferences(activity)
        // An alert that is off is stored as -1; the ring choice is stored as 1 and the half choice
        // as 180.
        assertEquals(-1, preferences.getNewComment())
        assertEquals(1, preferences.getNewOrder())
        assertEquals(180, preferences.getMissedOrder())

        // A new review's push plays nothing now that its prompt is off.
        val sound = (activity.supportFragmentManager.findFragmentById(R.id.ordersFragment) as OrdersFragment).soundPlayer
        // A push of message type "204" plays nothing while the review prompt is off, and plays
        // once it is back on.
        push("204")
        assertNull(sound.mediaPlayer)
        settings.findViewById<View>(R.id.reviewState).performClick()
        push("204")
        assertNotNull(sound.mediaPlayer)
    }

    @Test
    fun alertChoicesWaitForTheirAlertToBeOn() {
        val activity = openTab()
        val settings = openRow<BeepSettingActivity>(activity, R.id.beep_setting_button)
        // Turning new-order and missed-order alerts off first means the choice clicks that follow
        // are ignored.
        for (id in listOf(R.id.newOrder, R.id.orderRingTip, R.id.missedOrderState, R.id.missedOrderHalf)) {
            settings.findViewById<View>(id).performClick()
        }
        val preferences = UserPreferences(activity)
        assertEquals(-1, preferences.getNewOrder())
        assertEquals(-1, preferences.getMissedOrder())
        // While the missed-order alert is off, its options are hidden.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.missedOrderOptions).visibility)

        // A second settings screen reads preferences again, so it must show every one of these
        // unticked.
        val again = openRow<BeepSettingActivity>(activity, R.id.beep_setting_button)
        for (id in listOf(R.id.newOrder, R.id.orderRingTip, R.id.missedOrderState, R.id.missedOrderHalf)) {
            assertFalse(again.findViewById<CheckedTextView>(id).isChecked)
        }
    }

    private fun push(type: String) {
        // The messaging service is created through Robolectric and fed the message directly, with
        // no real push; the idle lets its work on the main looper run.
        Robolectric.buildService(MessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("restaurant").addData("messageType", type).build())
        idle()
    }

    @Test
    fun printSettingsAreShownAndStored() {
        val activity = openTab()
        val settings = openRow<PrintSettingActivity>(activity, R.id.print_setting_layout)
        // With nothing stored, size 13 is shown as the default and the count is 1.
        assertEquals("13(默认)", text(settings, R.id.printSizeText))
        assertEquals("1", text(settings, R.id.printTimeText))

        pick(settings, R.id.printSizeLayout, 15)
        pick(settings, R.id.printTimeLayout, 3)
        // Picking a spinner item needs the idle below before its listener writes the language.
        settings.findViewById<Spinner>(R.id.languageSpinner).setSelection(2)
        idle()
        assertEquals("15", text(settings, R.id.printSizeText))
        assertEquals("3", text(settings, R.id.printTimeText))
        val preferences = UserPreferences(activity)
        // The chosen size is stored through getPrintFront's preference.
        assertEquals(15, preferences.getPrintFront())
        assertEquals(3, preferences.getPrintCount())
        assertEquals(2, preferences.getPrintLanguage())

        // A new settings screen restores the stored language into the spinner.
        val again = openRow<PrintSettingActivity>(activity, R.id.print_setting_layout)
        assertEquals(2, again.findViewById<Spinner>(R.id.languageSpinner).selectedItemPosition)
    }

    /** Taps a row that opens a number dialog, turns its picker to value and confirms. */
    private fun pick(activity: Activity, row: Int, value: Int) {
        activity.findViewById<View>(row).performClick()
        idle()
        // The row opens an AlertDialog that holds a NumberPicker.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val picker = findPicker(dialog.window!!.decorView)!!
        // Setting value directly skips scrolling the picker; the positive button then saves it.
        picker.value = value
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Searches depth-first and returns the first NumberPicker found, or null if the tree has none.
     */
    private fun findPicker(view: View): NumberPicker? = when (view) {
        is NumberPicker -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findPicker(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun invoicesListTheSentOnesAndOpenATappedOne() {
        val activity = openTab()
        val invoices = openRow<InvoicesActivity>(activity, R.id.invoices_layout)
        val list = invoices.findViewById<RecyclerView>(R.id.invoicesRecyclerView)
        // Invoices load asynchronously; the seed has exactly one.
        until { list.childCount > 0 }
        assertEquals(1, list.childCount)
        assertEquals("inv-2026-11.pdf", list.getChildAt(0).findViewById<TextView>(R.id.invoiceFile).text.toString())

        // Tapping an invoice downloads its PDF into filesDir and then starts a chooser.
        list.getChildAt(0).performClick()
        // Peeking waits for the chooser without consuming it; the next line takes it.
        until { shadowOf(invoices).peekNextStartedActivity().action == Intent.ACTION_CHOOSER }
        val chooser = shadowOf(invoices).nextStartedActivity
        // The chooser wraps a VIEW intent of type application/pdf.
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        val file = File(invoices.filesDir, "inv-2026-11.pdf")
        // The downloaded file is a real PDF, so it starts with "%PDF".
        assertTrue(file.readText().startsWith("%PDF"))
    }

    @Test
    fun anInvoiceThatCannotBeDownloadedShowsAnError() {
        // Points the invoice at a file name that storage does not hold, before the tab opens.
        FirebaseFirestore.getInstance().document("fangyuanshili/prod/restaurantInvoices/i1").update(mapOf("pdf" to "gone.pdf"))
        val activity = openTab()
        val invoices = openRow<InvoicesActivity>(activity, R.id.invoices_layout)
        val list = invoices.findViewById<RecyclerView>(R.id.invoicesRecyclerView)
        until { list.childCount > 0 }
        ShadowToast.reset()
        list.getChildAt(0).performClick()
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(invoices.getString(R.string.errorMessage), ShadowToast.getTextOfLatestToast())
        // A failed download starts no chooser; any other started activity is ignored here.
        assertNull(shadowOf(invoices).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER })
    }

    @Test
    fun privacyPolicyRowOpensItsPage() {
        val activity = openTab()
        // The intent is read with no idle, because the row starts it during the click.
        activity.findViewById<View>(R.id.privacy_policy_button).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.contains("privacy_policy.html"))
    }
}
