/*
 * Drives order actions through the real screens and then polls the stored documents until the
 * app's writes land. The app is started with OrdersScreen.start, a category's list is found with
 * tab, and rows are picked by their displayed order number. The seed orders o1, o2, o3 and o6 sit
 * in the created, pending, preparing and done lists. Most tests change stored data before start so
 * the screens load it that way. Times the app stamps from its own clock are compared with
 * assertNear, which allows a minute of drift.
 */
package com.calnevan.restaurant.order

import android.content.Intent
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import android.view.View
import com.calnevan.restaurant.MainActivity
import com.calnevan.restaurant.R
import com.calnevan.restaurant.common.DateFormatsKt
import com.calnevan.restaurant.order.ui.OrderItemActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlin.math.abs

/** The actions on an order: from its row in the orders tab, and from its detail screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class OrderActionsTest : OrdersScreen() {

    /** Accept shares the app's 5-second click throttle with every other throttled click: wait it out. */
    private fun tapAccept(button: View) {
        // Thread.sleep moves wall-clock time on by the full five seconds, while pass would add
        // only 2 ms of real time per 100 ms step.
        Thread.sleep(5_000)
        tap(button)
    }

    /**
     * Passes when the two millisecond values differ by less than 60,000, one minute; a null or
     * non-Long actual fails on the cast instead.
     */
    private fun assertNear(expected: Long, actual: Any?) =
        assertTrue("$actual is not near $expected", abs(expected - actual as Long) < 60_000)

    /**
     * Robolectric records started activities without launching them, so the intent the details
     * icon started is checked and then used to build OrderItemActivity by hand.
     */
    private fun openDetail(activity: MainActivity, list: OrderListFragment, number: String): OrderItemActivity {
        tap(row(list, number).findViewById(R.id.detailsIcon))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(OrderItemActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(OrderItemActivity::class.java, intent).setup().get()
    }

    @Test
    fun acceptWithAPresetOrCustomTimeStartsPreparing() {
        // With manual preparing time on, rows show the minute options, and Accept stays disabled
        // until one of them is chosen.
        update("restaurants/r1", "setTimeForPreparingManually" to true)
        // o9 copies o1 but is created one minute earlier; since newer orders list first, it sits
        // below o1 and is the only created row left once o1 is accepted.
        addOrder("o9", "o1", "orderNumber" to "2612-1501-0009", "createdTime" to field("orders/o1", "createdTime") as Long - 60_000)
        val activity = start()
        val created = tab(activity, "created")

        // a preset time: accept waits for one to be chosen
        var row = row(created, "2612-1501-0001")
        assertFalse(row.findViewById<Button>(R.id.acceptButton).isEnabled)
        // minuteOption2 is the preset that yields 30 minutes, as the expectedPreparedTime check
        // below shows: 30 × 60,000 ms after now.
        tap(row.findViewById(R.id.minuteOption2))
        assertTrue(row.findViewById<Button>(R.id.acceptButton).isEnabled)
        tapAccept(row.findViewById(R.id.acceptButton))
        passUntil { field("orders/o1", "status") == "preparing" }
        assertNear(System.currentTimeMillis() + 30 * 60_000, field("orders/o1", "expectedPreparedTime"))
        assertEquals(activity.getString(R.string.acceptSuccess), toast())
        // Both lists change only through their live updates after the write, so each is polled
        // rather than read once.
        passUntil { numbers(created) == listOf("2612-1501-0009") }
        passUntil { "2612-1501-0001" in numbers(tab(activity, "preparing")) }

        // a custom time of 1 hour 10 minutes
        row = row(created, "2612-1501-0009")
        tap(row.findViewById(R.id.minuteOptionCustom))
        val view = created.requireView()
        assertTrue(view.findViewById<View>(R.id.date_container).isShown)
        // Hour 1 with minute-picker value 3 comes to 70 minutes, per the label checked below, so
        // that picker's value is not itself a count of minutes.
        view.findViewById<NumberPicker>(R.id.hour_picker).value = 1
        view.findViewById<NumberPicker>(R.id.minute_picker).value = 3
        tap(view.findViewById(R.id.bt_postpone_confirm))
        // Confirming rebinds the row, so it is looked up again instead of reusing the earlier
        // view.
        pass(200)
        row = row(created, "2612-1501-0009")
        assertEquals(activity.getString(R.string.durationMinutes, "70"), row.findViewById<TextView>(R.id.minuteOptionCustom).text)
        tapAccept(row.findViewById(R.id.acceptButton))
        passUntil { field("orders/o9", "status") == "preparing" }
        assertNear(System.currentTimeMillis() + 70 * 60_000, field("orders/o9", "expectedPreparedTime"))

        // an order another device has already started: only the tip, and the list catches up
        val preOrders = tab(activity, "pending")
        // The stored status changes behind the screen's back; tapping Accept must then only show
        // the startMealPrepare tip with the order number, and the pending list empties through its
        // live update.
        update("orders/o2", "status" to "preparing")
        tapAccept(row(preOrders, "2612-1501-0002").findViewById(R.id.acceptButton))
        pass(200)
        assertEquals(activity.getString(R.string.startMealPrepare, "2612-1501-0002"), toast())
        passUntil { numbers(preOrders).isEmpty() }
    }

    @Test
    fun acceptMovesEachKindOfOrderByItsRule() {
        // o9 is a copy of the pre-order o2 moved back to created, and o10 is a pending copy of o2
        // with type forHere.
        addOrder("o9", "o2", "orderNumber" to "2612-1501-0009", "status" to "created")
        addOrder("o10", "o2", "orderNumber" to "2612-1501-0010", "type" to "forHere")
        val activity = start()
        // a pre-order is accepted for later, a pre-order due starts preparing, one eaten here is done at once
        for ((id, tab, next) in listOf(Triple("o9", "created", "pending"), Triple("o2", "pending", "preparing"),
                Triple("o10", "pending", "done"))) {
            val detail = openDetail(activity, tab(activity, tab), field("orders/$id", "orderNumber") as String)
            tap(detail.findViewById(R.id.acceptedButton))
            passUntil { field("orders/$id", "status") == next }
        }
        // Starting the due pre-order stamps prepareTime at about now and leaves no
        // expectedPreparedTime.
        assertNear(System.currentTimeMillis(), field("orders/o2", "prepareTime"))
        assertNull(field("orders/o2", "expectedPreparedTime"))
    }

    @Test
    fun delayPostponesThePickUpTimeOnce() {
        val activity = start()
        val preparing = tab(activity, "preparing")
        tap(row(preparing, "2612-1501-0003").findViewById(R.id.preparingButton))
        val dialog = ShadowDialog.getLatestDialog()
        // Delay picker value 2 gives 15 minutes here, as postponedTo below shows.
        dialog.findViewById<NumberPicker>(R.id.delay_minute_picker).value = 2
        tap(dialog.findViewById(R.id.delay_confirm_button))
        // postponed from the last postponed time, 1797331200000, by 15 minutes
        val postponedTo = 1797331200000 + 15 * 60_000
        // o3 already carries one postponement, so a size of 2 means exactly one entry was
        // appended.
        passUntil { (field("orders/o3", "updatedExpectedPreparedTime") as List<*>).size == 2 }
        assertEquals(mapOf("accountInCharge" to "restaurant", "postponedToTime" to postponedTo),
                (field("orders/o3", "updatedExpectedPreparedTime") as List<*>)[1])
        pass(200)
        val pickUp = row(preparing, "2612-1501-0003").findViewById<TextView>(R.id.pickUpTimeText).text.toString()
        assertEquals(activity.getString(R.string.pickUpTimePostponed, DateFormatsKt.formatLongDate(postponedTo)), pickUp)

        // A second delay on the same order shows only postponedTimeTip; an unchanged count of
        // shown dialogs proves no new delay dialog opened.
        val dialogs = ShadowDialog.getShownDialogs().size
        tap(row(preparing, "2612-1501-0003").findViewById(R.id.preparingButton))
        assertEquals(activity.getString(R.string.postponedTimeTip), toast())
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun mealReadySetsThePreparedTime() {
        val activity = start()
        val preparing = tab(activity, "preparing")
        tap(row(preparing, "2612-1501-0003").findViewById(R.id.completeButton))
        // After preparedTime is stored, the rebound row shows the done label and a disabled
        // button, so the order cannot be marked ready twice.
        passUntil { field("orders/o3", "preparedTime") != null }
        assertNear(System.currentTimeMillis(), field("orders/o3", "preparedTime"))
        pass(200)
        val button = row(preparing, "2612-1501-0003").findViewById<Button>(R.id.completeButton)
        assertEquals(activity.getString(R.string.order_completed_done), button.text)
        assertFalse(button.isEnabled)
    }

    @Test
    fun printAndReprintSendTheOrder() {
        // Moves o6's doneTime to now so it shows in the done list, which opens on today.
        update("orders/o6", "doneTime" to System.currentTimeMillis())
        val activity = start()
        val created = row(tab(activity, "created"), "2612-1501-0001")
        // A created row offers neither print nor reprint; below, a preparing row prints and a done
        // row reprints, and each confirms with the printSent toast.
        assertFalse(created.findViewById<View>(R.id.printButton).isShown || created.findViewById<View>(R.id.reprintButton).isShown)
        tap(row(tab(activity, "preparing"), "2612-1501-0003").findViewById(R.id.printButton))
        assertEquals(activity.getString(R.string.printSent), toast())
        // Clears the last toast, so the assertion below can only match the toast from the reprint.
        ShadowToast.reset()
        tap(row(tab(activity, "done"), "2612-1501-0006").findViewById(R.id.reprintButton))
        assertEquals(activity.getString(R.string.printSent), toast())
    }

    @Test
    fun customerPhoneStartsADial() {
        val activity = start()
        tap(row(tab(activity, "created"), "2612-1501-0001").findViewById(R.id.customerPhoneText))
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial intent carries the stored customer phone as a tel: URI and is only started,
        // never placed as a call.
        assertEquals("tel:+33611111111", dial.dataString)
    }

    @Test
    fun detailScreenShowsTheOrderAndActsOnItOnce() {
        update("restaurants/r1", "setTimeForPreparingManually" to true)
        // A discountByRestaurant of 0.1 on the 25€ order gives 22.5€, the price less 10%, in the
        // temporary total.
        update("orders/o1", "coupon" to mapOf("discountByRestaurant" to 0.1))
        val activity = start()
        val detail = openDetail(activity, tab(activity, "created"), "2612-1501-0001")
        val text = { id: Int -> detail.findViewById<TextView>(id).text.toString() }
        assertEquals("2612-1501-0001", text(R.id.orderIdView))
        assertEquals("Alice Martin：+33611111111", text(R.id.userView))
        assertEquals(activity.getString(R.string.remarkNote, "Sans coriandre"), text(R.id.remarkView))
        assertEquals(activity.getString(R.string.allSizeOrder, "2"), text(R.id.foodCounts))
        assertEquals("25€", text(R.id.orderPriceView))
        assertEquals("22.5€", text(R.id.orderTemporaryTextView))

        // the phone dials once, whatever the number of lists
        tap(detail.findViewById(R.id.userView))
        assertEquals("tel:+33611111111", shadowOf(activity).nextStartedActivity.dataString)
        // A null second intent proves one tap started exactly one dial.
        assertNull(shadowOf(activity).nextStartedActivity)
        // a preset time, then accept
        tap(detail.findViewById(R.id.setTime45Button))
        assertTrue(detail.findViewById<View>(R.id.setTime45Button).isSelected)
        // Accepting after the 45-minute preset must set expectedPreparedTime to about 45 × 60,000
        // ms after now.
        tap(detail.findViewById(R.id.acceptedButton))
        passUntil { field("orders/o1", "status") == "preparing" }
        assertNear(System.currentTimeMillis() + 45 * 60_000, field("orders/o1", "expectedPreparedTime"))
        assertEquals(activity.getString(R.string.acceptSuccess), toast())

        // a preparing order: print and meal ready
        val preparing = openDetail(activity, tab(activity, "preparing"), "2612-1501-0003")
        tap(preparing.findViewById(R.id.printButton))
        assertEquals(activity.getString(R.string.printSent), toast())
        // The detail screen's prepare button stores preparedTime on o3, as completeButton does
        // from the list.
        tap(preparing.findViewById(R.id.orderPrepareButton))
        passUntil { field("orders/o3", "preparedTime") != null }
    }
}
