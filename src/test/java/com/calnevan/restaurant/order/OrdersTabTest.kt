/*
 * OrdersScreen is the shared harness: it launches MainActivity signed in, reads and writes
 * Firestore documents directly under one root path, and advances Robolectric's paused main looper
 * in steps so asynchronous results reach the screens. Tests find a category's list fragment, read
 * its laid-out rows by order number, and poll with passUntil until the screens or stored data
 * match. freshBus runs before each test to drop EventBus subscribers left by earlier tests, and
 * close tears down the launched activity afterwards. OrdersTabTest covers tab titles and counts,
 * live list updates, pull-to-refresh, pre-order day filters, the done tab's date navigation,
 * search, the pre-order due push dialog and the closed overlay.
 */
package com.calnevan.restaurant.order

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calnevan.restaurant.AppStart
import com.calnevan.restaurant.MainActivity
import com.calnevan.restaurant.R
import com.calnevan.restaurant.common.MessagingService
import com.calnevan.restaurant.order.ui.OrderItemActivity
import com.calnevan.restaurant.weight.LabelsView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import com.haibin.calendarview.CalendarView
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

/** The orders tab from the app's start, signed in as the seed user, on the seed data. */
abstract class OrdersScreen {
    /**
     * Set by start so close can destroy this test's activity; it stays null in a test that never
     * starts the app.
     */
    private var controller: ActivityController<MainActivity>? = null

    /** Starts the app signed in and lets the lists' refresh after the sign-in run. */
    fun start(): MainActivity {
        val started = AppStart.launch()
        controller = started
        AppStart.signIn(started.get())
        // One second of looper time lets the refresh that follows sign-in fill the lists before a
        // test reads them.
        pass(1000)
        // Drains the activities recorded as started during launch, so a later nextStartedActivity
        // sees only what the test itself started.
        while (shadowOf(started.get()).nextStartedActivity != null) continue
        return started.get()
    }

    /** Screens of earlier tests in this process are still on the event bus: only this test's screens may answer. */
    @Before
    fun freshBus() {
        val bus = EventBus.getDefault()
        // EventBus offers no public list of its subscribers, so its private typesBySubscriber map
        // is read by reflection; the keys are copied first because unregister changes that map.
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(bus) as Map<*, *>
        subscribers.keys.toList().forEach { bus.unregister(it) }
        // Sticky events left by earlier tests would otherwise be delivered to this test's newly
        // registered screens.
        bus.removeAllStickyEvents()
    }

    @After
    fun close() {
        // The ?. chain skips teardown entirely when start was never called.
        controller?.pause()?.stop()?.destroy()
    }

    fun doc(path: String) = FirebaseFirestore.getInstance().document("fangyuanshili/prod/$path")

    /**
     * result is read at once without idling; data!! fails when the document does not exist.
     */
    fun field(path: String, name: String): Any? = doc(path).get().result.data!![name]

    fun update(path: String, vararg fields: Pair<String, Any?>) {
        // The write is not awaited, so callers poll for its effects; a name given twice keeps its
        // last value in mapOf.
        doc(path).update(mapOf(*fields))
    }

    /** Stores a copy of another order under a new id, with some fields changed. */
    fun addOrder(id: String, from: String, vararg fields: Pair<String, Any?>) {
        // Adding the pairs to the copied map lets a given field replace the copied one of the same
        // name, so "address" to null stores an explicit null.
        doc("orders/$id").set(doc("orders/$from").get().result.data!! + fields)
    }

    /** Lets this much time pass on the main looper, giving work on other threads time to land. */
    fun pass(millis: Long) {
        // Steps in 100 ms slices: pass(1000) runs ten steps, a value under 100 still runs one (0
        // until 50 step 100 yields only 0), and 0 runs none.
        for (step in 0 until millis step 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // A short real sleep gives background threads time to post their results before the
            // next slice.
            Thread.sleep(2)
        }
    }

    /** Lets time pass until the condition holds. */
    fun passUntil(condition: () -> Boolean) {
        // The deadline is 20 seconds of wall-clock time; past it, check throws
        // IllegalStateException with "timed out".
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            pass(100)
            Thread.sleep(10)
        }
    }

    fun tap(view: View) {
        // performClick returns false when the view has no click listener, so a tap on a view
        // nothing handles fails the test.
        assertTrue(view.performClick())
        AppStart.idle()
    }

    /**
     * Local time on the day offset from today, at the given hour with minutes, seconds and
     * milliseconds zeroed: dayAt(-1, 12) is noon yesterday.
     */
    fun dayAt(daysFromToday: Int, hour: Int): Long = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, daysFromToday)
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    fun ordersFragment(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.ordersFragment) as OrdersFragment

    /** The list page of a category: pending (pre-order), created, preparing, shipping or done. */
    fun tab(activity: MainActivity, category: String) =
        ordersFragment(activity).childFragmentManager.fragments.map { it as OrderListFragment }.first { it.category == category }

    /**
     * Only children the RecyclerView has laid out are returned, so off-screen rows are absent; the
     * tall screen qualifier keeps the seed rows in view.
     */
    fun rows(list: OrderListFragment): List<View> {
        val recycler = list.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    /**
     * mapNotNull skips children that lack an order number view or text.
     */
    fun numbers(list: OrderListFragment) =
        rows(list).mapNotNull { it.findViewById<TextView>(R.id.orderNumberText)?.text?.toString() }

    /**
     * first throws NoSuchElementException when no laid-out row shows the number.
     */
    fun row(list: OrderListFragment, number: String) =
        rows(list).first { it.findViewById<TextView>(R.id.orderNumberText)?.text == number }

    /**
     * Collects the non-blank text of shown TextViews depth first; a hidden view contributes
     * nothing, and neither do its children.
     */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun titles(activity: MainActivity) = texts(activity.findViewById(R.id.magic_indicator))

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class OrdersTabTest : OrdersScreen() {

    @Test
    fun tabsListTheStoredOrdersWithCountsAndFollowChanges() {
        val activity = start()
        val s = { id: Int -> activity.getString(id) }
        // Each title is the label plus a space and its count, shipping and done showing none; the
        // created list's tab uses R.string.pending, as the second title after adding o9 shows.
        assertEquals(listOf(s(R.string.preOrder) + " 1", s(R.string.pending) + " 1", s(R.string.preparing) + " 2",
                s(R.string.shipping), s(R.string.done)), titles(activity))
        val created = tab(activity, "created")
        assertEquals(listOf("2612-1501-0001"), numbers(created))
        // not yet prepared first, then the prepared ones
        assertEquals(listOf("2612-1501-0003", "2612-1501-0004"), numbers(tab(activity, "preparing")))
        assertEquals(listOf("2612-1501-0005"), numbers(tab(activity, "shipping")))
        // The overlay tag is absent while the restaurant is open; the last test shows it when
        // closed.
        assertNull(ordersFragment(activity).requireView().findViewWithTag<View>("com.calnevan.overlay"))

        // a new order shows at the top without a restart, and the count follows
        addOrder("o9", "o1", "orderNumber" to "2612-1501-0009", "createdTime" to field("orders/o1", "createdTime") as Long + 60_000)
        passUntil { numbers(created).size == 2 }
        assertEquals(listOf("2612-1501-0009", "2612-1501-0001"), numbers(created))
        assertEquals(s(R.string.pending) + " 2", titles(activity)[1])
        // and so does a changed one
        update("orders/o9", "status" to "shipping")
        passUntil { numbers(created).size == 1 }

        // the shipping list has no live updates: pulling it down reloads it, earliest ship time first
        val shipping = tab(activity, "shipping")
        assertEquals(listOf("2612-1501-0005"), numbers(shipping))
        // A ship time one minute before o5's puts o9 first once the list is reloaded.
        update("orders/o9", "shipTime" to field("orders/o5", "shipTime") as Long - 60_000)
        pull(shipping.requireView().findViewById(R.id.refresh_layout))
        passUntil { numbers(shipping).size == 2 }
        assertEquals(listOf("2612-1501-0009", "2612-1501-0005"), numbers(shipping))
    }

    @Test
    @Config(qualifiers = "w400dp-h640dp")
    fun rowsShowCouponsAsMoneyAndNothingOfAnEarlierOrder() {
        // The two restaurant reductions, 0.1 and 0.2, add up to the 0.3€ the coupon text must end
        // with.
        update("orders/o1", "coupons" to listOf(mapOf("reducedFoodAmountByRestaurant" to 0.1, "reducedShippingAmountByRestaurant" to 0.2)))
        val createdTime = field("orders/o1", "createdTime") as Long
        // The loop adds o12 to o19 one to nine minutes after o1; the line below then replaces o19
        // with a copy that is older than every other order and has no address.
        for (i in 2..9) addOrder("o1$i", "o1", "orderNumber" to "2612-1501-001$i", "createdTime" to createdTime + i * 60_000)
        addOrder("o19", "o1", "orderNumber" to "2612-1501-0019", "address" to null, "createdTime" to createdTime - 60_000)
        val activity = start()
        val created = tab(activity, "created")
        // The oldest order, last in the list, has no address: its row, recycled from another, shows none.
        val list = created.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // The shorter screen cannot show all ten rows, so the list is scrolled to its end with
        // time passed after each move so new rows are laid out.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 300)
            pass(100)
        }
        val last = row(created, "2612-1501-0019")
        // Empty name and phone prove the recycled row cleared the text it showed for another
        // order.
        assertEquals("", last.findViewById<TextView>(R.id.customerNameText).text.toString())
        assertEquals("", last.findViewById<TextView>(R.id.customerPhoneText).text.toString())
        val coupon = last.findViewById<TextView>(R.id.couponDescriptionText).text.toString()
        assertTrue(coupon, coupon.endsWith(activity.getString(R.string.counponRestaurant, "0.3€")))
    }

    /** A pull down the list; the widget then calls its refresh listener once its spinner is in place. */
    private fun pull(layout: SwipeRefreshLayout) {
        // One gesture: down near the top, moves every 40 px down to 1200, then up, all sharing the
        // down event's time.
        val time = SystemClock.uptimeMillis()
        val x = layout.width / 2f
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10f, 0))
        for (y in 40..1200 step 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y.toFloat(), 0))
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 1300, MotionEvent.ACTION_UP, x, 1200f, 0))
        // The drag must already have put the layout in refreshing state before its listener is
        // called by hand below.
        assertTrue(layout.isRefreshing)
        // the spinner moves into place by a view animation, which ends on a drawn frame (never drawn here)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun preOrdersFilterByTodayTomorrowOrAll() {
        // o2 is due at noon today, o9 at 9 tomorrow, o10 at 9 in three days: Today 1, Tomorrow 1,
        // All 3, and the pre-order title counts 3.
        update("orders/o2", "requiredPreparedTime" to dayAt(0, 12))
        addOrder("o9", "o2", "orderNumber" to "2612-1501-0009", "requiredPreparedTime" to dayAt(1, 9))
        addOrder("o10", "o2", "orderNumber" to "2612-1501-0010", "requiredPreparedTime" to dayAt(3, 9))
        val activity = start()
        val preOrders = tab(activity, "pending")
        val labels = preOrders.requireView().findViewById<LabelsView>(R.id.labels)
        assertEquals(listOf(activity.getString(R.string.selectToday, "1"), activity.getString(R.string.selectTomorry, "1"),
                activity.getString(R.string.selectAll)), texts(labels))
        assertEquals(activity.getString(R.string.preOrder) + " 3", titles(activity)[0])

        // The labels run Today, Tomorrow, All, as children 0, 1 and 2.
        tap(labels.getChildAt(1))
        passUntil { numbers(preOrders) == listOf("2612-1501-0009") }
        tap(labels.getChildAt(0))
        passUntil { numbers(preOrders) == listOf("2612-1501-0002") }
        tap(labels.getChildAt(2))
        passUntil { numbers(preOrders) == listOf("2612-1501-0002", "2612-1501-0009", "2612-1501-0010") }
    }

    @Test
    fun doneTabShowsTheChosenDayWithItsTotals() {
        // o6 is done now; o9 and o10 are done yesterday at 12 and 13 with foodsPrice 30 and 12.
        update("orders/o6", "doneTime" to System.currentTimeMillis())
        addOrder("o9", "o6", "orderNumber" to "2612-1501-0009", "doneTime" to dayAt(-1, 12), "foodsPrice" to 30.0)
        addOrder("o10", "o6", "orderNumber" to "2612-1501-0010", "doneTime" to dayAt(-1, 13), "foodsPrice" to 12.0)
        val activity = start()
        val done = tab(activity, "done")
        val view = done.requireView()
        val header = { listOf(R.id.orderCountText, R.id.totalSum).map { view.findViewById<TextView>(it).text.toString() } }
        assertEquals(listOf("2612-1501-0006"), numbers(done))
        // The header shows the day's order count and total; yesterday's total below is 30 + 12 =
        // 42€.
        assertEquals(listOf("1", "19.6€"), header())

        // the arrows: one day back, forward again, but not into the future
        tap(view.findViewById(R.id.tv_label_yesterday))
        // Yesterday's orders list latest doneTime first: 0010 at 13h before 0009 at 12h.
        passUntil { numbers(done) == listOf("2612-1501-0010", "2612-1501-0009") }
        assertEquals(listOf("2", "42€"), header())
        // Half a second of real time separates the arrow taps, which pass alone would not give.
        Thread.sleep(500)
        tap(view.findViewById(R.id.tv_label_tomorrow))
        passUntil { numbers(done) == listOf("2612-1501-0006") }
        Thread.sleep(500)
        tap(view.findViewById(R.id.tv_label_tomorrow))
        // Moving past today is refused with selectTimeFuture and the list stays on today.
        assertEquals(activity.getString(R.string.selectTimeFuture), toast())
        pass(500)
        assertEquals(listOf("2612-1501-0006"), numbers(done))

        // the calendar popup: yesterday chosen and confirmed
        tap(view.findViewById(R.id.tv_label_date))
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        // When yesterday falls in the previous month, the popup calendar is moved back one month
        // first so its day cell exists.
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) tap(popup.findViewById(R.id.sign_left_img))
        val calendar = popup.findViewById<CalendarView>(R.id.calendarView)
        tap(calendarCell(calendar, yesterday.get(Calendar.DAY_OF_MONTH)))
        tap(popup.findViewById(R.id.timeOk))
        passUntil { numbers(done) == listOf("2612-1501-0010", "2612-1501-0009") }
        // After confirming, the date label starts with yesterday's day number and a space.
        assertTrue(view.findViewById<TextView>(R.id.tv_label_date).text.startsWith("${yesterday.get(Calendar.DAY_OF_MONTH)} "))
    }

    private fun calendarCell(calendar: ViewGroup, day: Int): View {
        // Skips the calendar's first child and gathers the cells of the remaining rows, then takes
        // the first whose text equals the day.
        val cells = (1 until calendar.childCount).flatMap { row -> (calendar.getChildAt(row) as ViewGroup).let { r -> (0 until r.childCount).map { r.getChildAt(it) } } }
        return cells.first { (it as TextView).text == day.toString() }
    }

    @Test
    fun searchOpensTheFoundOrderOrToastsWhy() {
        val activity = start()
        val toolbar = activity.findViewById<ViewGroup>(R.id.order_toolbar)
        // The toolbar's first child opens the search field.
        tap(toolbar.getChildAt(0))
        val search = activity.findViewById<EditText>(R.id.et_search)
        assertTrue(search.isShown)

        // A partial number is refused with search_error_format; a one-step idle is enough to see
        // that toast.
        search.setText("2612-15")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppStart.idle()
        assertEquals(activity.getString(R.string.search_error_format), toast())
        search.setText("2612-1501-9999")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        pass(200)
        assertEquals(activity.getString(R.string.search_error_no_order), toast())
        // An unknown number shows search_error_no_order and opens no detail screen.
        assertNull(shadowOf(activity).nextStartedActivity)

        search.setText("2612-1501-0002")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        pass(200)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(OrderItemActivity::class.java.name, started.component!!.className)
        val detail = Robolectric.buildActivity(OrderItemActivity::class.java, started).setup().get()
        assertEquals("2612-1501-0002", detail.findViewById<TextView>(R.id.orderIdView).text)
    }

    /** The push that o2, a pre-order, is due; its dialog is showing afterwards. */
    private fun pushPreOrderDue() {
        // The service is built and created by Robolectric, and the push is delivered by calling
        // onMessageReceived directly.
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("restaurant")
                .addData("messageType", "206").addData("orderNumber", "2612-1501-0002").build())
        // 2.5 seconds of looper time let the service's work reach the screen and show the dialog.
        pass(2500)
    }

    @Test
    fun preOrderDuePushAsksAndStartsPreparing() {
        val activity = start()
        pushPreOrderDue()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.orderText).text.toString() == "2612-1501-0002")

        tap(dialog.findViewById<Button>(R.id.confirmButton))
        passUntil { field("orders/o2", "status") == "preparing" }
        // Starting the due pre-order copies its requiredPreparedTime into expectedPreparedTime.
        assertEquals(field("orders/o2", "requiredPreparedTime"), field("orders/o2", "expectedPreparedTime"))
        passUntil { numbers(tab(activity, "pending")).isEmpty() }
    }

    @Test
    fun preOrderDueThatCannotBeStartedShowsTheFailure() {
        val activity = start()
        pushPreOrderDue()
        // Meanwhile the order is stored again under another id, so the asked one can no longer be written.
        addOrder("o2b", "o2")
        doc("orders/o2").delete()
        tap(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.confirmButton))
        passUntil { toast() == activity.getString(R.string.receiptOrderFailed) }
        assertEquals("pending", field("orders/o2b", "status"))
    }

    @Test
    fun closedRestaurantShowsTheStoppedOverlay() {
        // With isOpen false, the orders screen carries the overlay, whose only shown text is
        // stopReceiveOrder.
        update("restaurants/r1", "isOpen" to false)
        val activity = start()
        val overlay = ordersFragment(activity).requireView().findViewWithTag<View>("com.calnevan.overlay")
        assertNotNull(overlay)
        assertEquals(listOf(activity.getString(R.string.stopReceiveOrder)), texts(overlay))
    }
}
