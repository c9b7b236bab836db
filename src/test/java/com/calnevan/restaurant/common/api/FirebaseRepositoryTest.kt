/*
 * Exercises the repository layer end to end against the Firestore instance the test process sees,
 * signing in before each test and advancing Robolectric's main looper by hand. The private value
 * helpers subscribe to an Rx Observable or Single, or take a Task. They then idle the main looper
 * so callbacks posted there run, and demand exactly one error-free value. stored reads a raw
 * document under the fixed root path, so a test can check what a repository call actually wrote
 * apart from the repository's own mapping. All tests share the AppSession.default singleton, so
 * signIn clears its cached restaurant first.
 */
package com.calnevan.restaurant.common.api

import android.os.Looper
import com.calnevan.restaurant.model.Order
import com.calnevan.restaurant.order2.OrderRepository
import com.calnevan.restaurant.order2.OrderRepository.UpdateOrderAction
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The data layer through its own classes, on the Firestore stand-in and its seed data. */
@RunWith(RobolectricTestRunner::class)
class FirebaseRepositoryTest {

    /**
     * AppSession.default is one object for the whole process, so a restaurant set by one test
     * would still be cached in the next unless it is reset.
     */
    private val repository = AppSession.default

    @Before
    fun signIn() {
        // Clears any restaurant an earlier test cached, so fetchRestaurant and isOwner are worked
        // out from the signed-in user alone.
        repository.setRestaurant(null)
        FirebaseAuth.getInstance().signInWithEmailAndPassword("owner@restaurant.test", "owner-pass-1")
        // The sign-in completes through callbacks on the main looper; without this idle, the first
        // repository call in a test would still run signed out.
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * test() subscribes at once and idle() lets main-looper callbacks deliver; single() fails when
     * zero or several values arrive, so a stream that emits twice also fails the test.
     */
    private fun <T : Any> Observable<T>.value(): T = test().also { idle() }.assertNoErrors().values().single()

    private fun <T : Any> Single<T>.value(): T = test().also { idle() }.assertNoErrors().values().single()

    /**
     * Idling before reading result lets the task's completion land first; reading result throws
     * when the task failed.
     */
    private fun <T> Task<T>.value(): T = also { idle() }.result

    /**
     * data!! turns a missing document into a test failure instead of an empty map.
     */
    private fun stored(path: String): Map<String, Any?> =
        FirebaseFirestore.getInstance().document("fangyuanshili/prod/$path").get().value().data!!

    @Test
    fun fetchRestaurantLoadsTheSignedInUsersRestaurant() {
        val restaurant = repository.fetchRestaurant().value()
        assertEquals("r1", restaurant.id)
        assertTrue(restaurant.users["owner1"]!!.roles.contains("OWNER_ROLE"))
        assertTrue(repository.isOwner)

        // With no cached restaurant and nobody signed in, fetchRestaurant must fail rather than
        // hand back the restaurant loaded just above.
        repository.setRestaurant(null)
        FirebaseAuth.getInstance().signOut()
        repository.fetchRestaurant().test().also { idle() }.assertError(Exception::class.java)
    }

    @Test
    fun orderQueries() {
        val open = OrderRepository.getOrdersByStatuses("r1", "created,pending").value()
        assertEquals(setOf("o1", "o2"), open.map { it.id }.toSet())

        val done = repository.getOrder("o6").value()
        // Querying from o6's exact doneTime finds it, while the same query moved back one day
        // (86,400,000 ms) returns nothing, so the given time is not a bare lower bound.
        assertEquals(listOf("o6"), repository.getOrdersByTime("r1", listOf("done"), done.doneTime).value().map { it.id })
        assertTrue(repository.getOrdersByTime("r1", listOf("done"), done.doneTime - 86_400_000L).value().isEmpty())

        assertEquals(listOf("o1"), repository.checkOrders("r1", "2612-1501-0001").value().map { it.id })
        repository.getOrder("nope").test().also { idle() }.assertError(Exception::class.java)
        // This two-argument lookup must fail with IllegalStateException specifically, which is
        // narrower than the generic failure checked for the unknown id just above.
        OrderRepository.getOrder("r1", "o8").test().also { idle() }.assertError(IllegalStateException::class.java)
    }

    @Test
    fun eachOrderStatusChange() {
        // The status updates below read the restaurant cached on the session, so it is fetched and
        // set first.
        repository.setRestaurant(repository.fetchRestaurant().value())
        // Taken before any update, so the times the repository stamps from the clock can be
        // checked against it as lower bounds.
        val before = System.currentTimeMillis()

        OrderRepository.updateOrder("r1", "o1", UpdateOrderAction.PREPARING, 30).value()
        val o1 = stored("orders/o1")
        assertEquals(Order.OrderStatus.Preparing.value, o1["status"])
        assertTrue((o1["expectedPreparedTime"] as Long) >= before + 30 * 60_000L)

        val o2 = repository.getOrder("o2").value()
        // Resets o2 to Created, so PENDING starts from a known status; PENDING must then copy
        // requiredPreparedTime into expectedPreparedTime.
        repository.updateOrderStatus(o2, Order.OrderStatus.Created, null).value()
        OrderRepository.updateOrder("r1", "o2", UpdateOrderAction.PENDING, 0).value()
        assertEquals(Order.OrderStatus.Pending.value, stored("orders/o2")["status"])
        assertEquals(o2.requiredPreparedTime, stored("orders/o2")["expectedPreparedTime"])

        OrderRepository.updateOrder("r1", "o3", UpdateOrderAction.PREPARED, 0).value()
        assertTrue((stored("orders/o3")["preparedTime"] as Long) >= before)

        val o3 = repository.getOrder("o3").value()
        // getDelayTime is the base a postponement counts from: POSTPONED_PREPARED with 10 must
        // append exactly one entry at from + 600,000 ms, credited to "restaurant".
        val from = OrderRepository.getDelayTime(o3)
        OrderRepository.updateOrder("r1", "o3", UpdateOrderAction.POSTPONED_PREPARED, 10).value()
        val postponed = repository.getOrder("o3").value().updatedExpectedPreparedTime
        assertEquals(o3.updatedExpectedPreparedTime.size + 1, postponed.size)
        assertEquals("restaurant", postponed.last().accountInCharge)
        assertEquals(from + 10 * 60_000L, postponed.last().postponedToTime)
    }

    @Test
    fun reviewReplyAndDelete() {
        // The reply is stored as a map under restaurantReply; deleting it keeps the map and
        // empties its text instead of removing the field.
        repository.replyOrderReview("rv1", "Merci !").value()
        assertEquals("Merci !", (stored("orderReviews/rv1")["restaurantReply"] as Map<*, *>)["text"])
        repository.deleteOrderReview("rv1").value()
        assertEquals("", (stored("orderReviews/rv1")["restaurantReply"] as Map<*, *>)["text"])
    }

    @Test
    fun menuUpdateDeletesAClearedField() {
        // FieldValue.delete() inside the update map removes originalPrice from the stored food and
        // leaves its other fields, such as price, in place.
        repository.updateFood("f3", mapOf("name" to "布丁", "originalPrice" to FieldValue.delete())).value()
        val food = stored("foods/f3")
        assertEquals("布丁", food["name"])
        assertFalse(food.containsKey("originalPrice"))
        assertNotNull(food["price"])
    }

    @Test
    fun batchCommitWritesAllOrNothing() {
        // updateCategoryPriority only queues a write, and nothing is stored until commitBatch; for
        // c3 the value lands in priorityFR rather than priority.
        repository.updateCategoryPriority("c1", 7)
        repository.updateCategoryPriority("c3", 8)
        repository.commitBatch().value()
        assertEquals(7L, stored("foodCategories/c1")["priority"])
        assertEquals(8L, stored("foodCategories/c3")["priorityFR"])

        repository.updateCategoryPriority("c2", 9)
        // A queued update to a document that does not exist makes the whole commit fail: c2 keeps
        // its earlier priority of 2 and no "missing" document is created.
        repository.updateCategoryPriority("missing", 1)
        repository.commitBatch().test().also { idle() }.assertError(Exception::class.java)
        assertEquals(2L, stored("foodCategories/c2")["priority"])
        assertNull(FirebaseFirestore.getInstance().document("fangyuanshili/prod/foodCategories/missing").get().value().data)
    }
}
