/*
 * Drives the Reviews tab under Robolectric, from a signed-in app start, against the seed Firestore
 * data. It checks the rating header, hiding, replying, deleting a reply, reporting and image
 * recycling in the rows. Every test goes through openReviews, which launches, taps the
 * bottom-navigation item and polls a predicate on the bound rows. Rows are found by their owner
 * text, and adapter position 0 is always skipped because it holds the summary header. Seed changes
 * such as preferences or Firestore edits are made before openReviews so the first load already
 * sees them. App writes are checked by reading the document back through reply().
 */
package com.calnevan.restaurant.orderreview

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calnevan.restaurant.AppStart
import com.calnevan.restaurant.MainActivity
import com.calnevan.restaurant.R
import com.calnevan.restaurant.common.UserPreferences
import com.calnevan.restaurant.stubs.FeedbackServer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The Reviews tab, from the app's start on the seed reviews rv1 (Alice), rv2 (Bruno, replied), rv3 (Chloé). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class ReviewsTabTest {

    @Test
    fun listShowsTheRatingSummaryAndLeavesHiddenReviewsOut() {
        // Hides rv1 in preferences before the tab loads, so its row must be absent from the first
        // bind.
        UserPreferences(RuntimeEnvironment.getApplication()).setHideOrderReview("rv1")
        // The header still counts 12 ratings while rv1 is hidden, because the totals come from the
        // restaurant document and not from the listed rows.
        val activity = openReviews { owners(it) == listOf("Chloé Durand", "Bruno Petit") }
        val header = header(activity)
        // r1's ratings 1/0/2/3/6 (1 to 5 stars): 12 ratings, 490 / 12 truncated to 4.0
        assertEquals("4.0", header.findViewById<TextView>(R.id.ratingAverageText).text.toString())
        assertEquals(activity.getString(R.string.reviewsCount, "12"),
            header.findViewById<TextView>(R.id.reviewsCountText).text.toString())
        // Bars run from 5 stars down to 1 and hold each star's share of 12 as a truncated percent:
        // 6/12=50, 3/12=25, 2/12=16 (16.67 cut), 0/12=0, 1/12=8.
        val bars = listOf(R.id.rating5Progress, R.id.rating4Progress, R.id.rating3Progress, R.id.rating2Progress,
            R.id.rating1Progress).map { header.findViewById<ProgressBar>(it).progress }
        assertEquals(listOf(50, 25, 16, 0, 8), bars)
    }

    @Test
    fun replyIsSavedAndShown() {
        val activity = openReviews()
        // The reply button opens an AlertDialog, and idling lets it show before it is read.
        row(activity, "Chloé Durand")!!.findViewById<View>(R.id.replyButton).performClick()
        AppStart.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog must hold exactly one EditText; single() throws if its layout gains another.
        find<EditText>(dialog.window!!.decorView).single().setText("Merci, à bientôt")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The row is rebound asynchronously after the save, so this polls until its reply layout
        // is visible with the new text.
        AppStart.until { replyText(activity, "Chloé Durand") == "Merci, à bientôt" }
        assertEquals(activity.getString(R.string.replaySuccessful), ShadowToast.getTextOfLatestToast())
        // Confirms the text was written into restaurantReply of rv3, not only shown.
        assertEquals("Merci, à bientôt", reply("rv3"))
    }

    @Test
    fun replyToAReviewDeletedMeanwhileGivesTheErrorToast() {
        val activity = openReviews()
        row(activity, "Chloé Durand")!!.findViewById<View>(R.id.replyButton).performClick()
        AppStart.idle()
        // The document is deleted after the dialog opened but before confirming, so the save
        // targets a review that no longer exists.
        FirebaseFirestore.getInstance().document("fangyuanshili/prod/orderReviews/rv3").delete()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.idle()
        assertEquals(activity.getString(R.string.errorMessage), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun summaryWithoutRatingsShowsADash() {
        // All five counters are set to zero before the tab opens; with no ratings the average
        // shows a dash instead of a number.
        FirebaseFirestore.getInstance().document("fangyuanshili/prod/restaurants/r1")
            .update(mapOf("ratings" to (1..5).associate { "rating$it" to 0 }))
        val activity = openReviews()
        assertEquals("-", header(activity).findViewById<TextView>(R.id.ratingAverageText).text.toString())
    }

    @Test
    fun hiddenReviewStaysHiddenAfterARestart() {
        val activity = openReviews()
        // The "more" dialog's hide button takes the row out of the list at once.
        moreButton(activity, "Bruno Petit", R.string.hide_comment).performClick()
        AppStart.until { owners(activity) == listOf("Chloé Durand", "Alice Martin") }

        // A fresh launch in the same test shares the application's preferences, so the hidden id
        // is read back and the row stays out.
        val restarted = AppStart.launch().get()
        tapReviewsTab(restarted)
        AppStart.until { owners(restarted) == listOf("Chloé Durand", "Alice Martin") }
    }

    @Test
    fun reportReachesTheFeedbackEndpointWithTheUsersToken() {
        // The stub records every request it receives; the finally block stops it even when an
        // assertion fails.
        val server = FeedbackServer.start()
        try {
            val activity = openReviews()
            moreButton(activity, "Chloé Durand", R.string.report_comment).performClick()
            val done = activity.getString(R.string.report_order_review_successfully)
            AppStart.until { ShadowToast.getTextOfLatestToast() == done }
            val request = server.requests.single()
            assertTrue(request.path.endsWith("/feedback"))
            // The request must carry the signed-in user's current ID token; getIdToken(false)
            // returns the cached one without refreshing.
            assertEquals(FirebaseAuth.getInstance().currentUser!!.getIdToken(false).result!!.token, request.token)
            val body = JSONObject(request.body)
            // The message joins the review id and the report type in a fixed "key=value" form that
            // the assertion matches exactly.
            assertEquals("report: reviewId=rv3,reportType=Merchant report", body.getString("message"))
            assertEquals("owner1", body.getJSONObject("extra").getString("userId"))
            assertEquals("+33612345678", body.getJSONObject("extra").getString("phoneNumber"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun reportWithTheEndpointDownShowsTheFailureToast() {
        // Starting and at once stopping the stub leaves the feedback address with nothing
        // listening, so the report request fails.
        FeedbackServer.start().stop()
        val activity = openReviews()
        moreButton(activity, "Chloé Durand", R.string.report_comment).performClick()
        val failed = activity.getString(R.string.report_order_review_failed)
        AppStart.until { ShadowToast.getTextOfLatestToast() == failed }
    }

    @Test
    fun deleteOurReplyBlanksItAndTakesItOffTheRow() {
        val activity = openReviews()
        // On a row that already has a reply, reviewButton deletes that reply.
        row(activity, "Bruno Petit")!!.findViewById<View>(R.id.reviewButton).performClick()
        // Safe calls are used because the row can be briefly unbound while the list refreshes.
        AppStart.until { row(activity, "Bruno Petit")?.findViewById<View>(R.id.replyLayout)?.visibility == View.GONE }
        assertEquals(activity.getString(R.string.deleteSuccess), ShadowToast.getTextOfLatestToast())
        // The deleted reply is stored as an empty text, not as a removed field.
        assertEquals("", reply("rv2"))
    }

    /**
     * The shorter screen fits fewer rows, so rows are recycled while scrolling.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aRecycledRowShowsOnlyItsOwnReviewsPictures() {
        val reviews = FirebaseFirestore.getInstance().collection("fangyuanshili/prod/orderReviews")
        // Idling before reading result lets the get task complete.
        val rv2 = reviews.document("rv2").get().also { AppStart.idle() }.result.data!!
        // Nine copies of rv2 (rv4 to rv12) get distinct editedTime values, owner names "Client i"
        // and three pictures each, so picture-heavy rows are recycled before the one-picture row
        // rebinds.
        for (i in 4..12) reviews.document("rv$i").set(rv2 + mapOf("editedTime" to rv2["editedTime"] as Long + i,
            "images" to List(3) { "prod/orderReviews/rv2-1.jpg" },
            "order" to (rv2["order"] as Map<*, *>) + ("address" to mapOf("name" to "Client $i"))))
        val activity = openReviews { owners(it).isNotEmpty() }
        val list = list(activity)
        // Scrolls in 300 px steps until the list cannot go lower; the idles and short sleeps let
        // background image loads post their results between steps.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 300)
            repeat(5) { AppStart.idle(); Thread.sleep(20) }
        }
        // Bruno's review has one picture: the row's third and fourth images stay empty.
        val bruno = row(activity, "Bruno Petit")!!
        assertNull(bruno.findViewById<ImageView>(R.id.image3).drawable)
        assertNull(bruno.findViewById<ImageView>(R.id.image4).drawable)
    }

    /**
     * By default it waits for the three seed rows to be bound.
     */
    private fun openReviews(shown: (MainActivity) -> Boolean = { owners(it).size == 3 }): MainActivity {
        val activity = AppStart.startSignedIn()
        tapReviewsTab(activity)
        AppStart.until { shown(activity) }
        return activity
    }

    private fun tapReviewsTab(activity: MainActivity) {
        // The tab is switched by clicking its menu item view, as a user tap would.
        activity.findViewById<View>(R.id.navigation).findViewById<View>(R.id.navigation_reviews).performClick()
        AppStart.idle()
    }

    private fun list(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.reviewsRecyclerView)

    /**
     * The header is the view holder at position 0; the !! fails if it is not laid out.
     */
    private fun header(activity: MainActivity) = list(activity).findViewHolderForAdapterPosition(0)!!.itemView

    /** The review rows now bound, top to bottom (position 0 is the summary header). */
    private fun rows(activity: MainActivity): List<View> {
        val list = list(activity)
        // findViewHolderForAdapterPosition gives null for positions not on screen, so only bound
        // rows are returned, in adapter order.
        return (1 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun owners(activity: MainActivity) = rows(activity).map { it.findViewById<TextView>(R.id.ownerText).text.toString() }

    /**
     * Returns null when no bound row has that owner, which lets until() poll for a row to appear
     * or disappear.
     */
    private fun row(activity: MainActivity, owner: String) =
        rows(activity).firstOrNull { it.findViewById<TextView>(R.id.ownerText).text == owner }

    /**
     * Returns null while the reply layout is hidden, so a caller can tell "no reply shown" apart
     * from an empty reply.
     */
    private fun replyText(activity: MainActivity, owner: String): String? =
        row(activity, owner)?.takeIf { it.findViewById<View>(R.id.replyLayout).visibility == View.VISIBLE }
            ?.findViewById<TextView>(R.id.replyText)?.text?.toString()

    /** Taps the row's "more" image and returns the button of that name in the dialog it opens. */
    private fun moreButton(activity: MainActivity, owner: String, name: Int): Button {
        // The row's firstImage view is the "more" button that opens the action dialog.
        row(activity, owner)!!.findViewById<View>(R.id.firstImage).performClick()
        AppStart.idle()
        val text = activity.getString(name)
        // single() fails if the dialog has no button, or more than one, with that text.
        return find<Button>(ShadowDialog.getLatestDialog().window!!.decorView).single { it.text == text }
    }

    private inline fun <reified T : View> find(root: View): List<T> = allViews(root).filterIsInstance<T>()

    /**
     * Walks the tree depth-first, parent before children, and includes the root itself.
     */
    private fun allViews(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { allViews(group.getChildAt(it)) } } ?: emptyList())

    private fun reply(reviewId: String): Any? {
        val snapshot = FirebaseFirestore.getInstance().document("fangyuanshili/prod/orderReviews/$reviewId").get().result!!
        // The cast requires restaurantReply to be present as a map; the text comes from its "text"
        // entry.
        return (snapshot.data!!["restaurantReply"] as Map<*, *>)["text"]
    }
}
