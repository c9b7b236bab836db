/*
 * Runs the app as a test that captures its screens: it starts the FeedbackServer stub, launches
 * MainActivity signed out, captures the login screen, signs in, then selects each bottom tab and
 * captures it. Each capture waits for Glide's image loads to settle, draws the decor view into a
 * bitmap with native graphics, saves it as a PNG and prints every shown non-blank text in
 * view-tree order. The stub backend is stopped in finally, so a failed step still releases it.
 */
package com.calnevan.restaurant

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.calnevan.restaurant.stubs.FeedbackServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README): the app from its launcher, signed in through its login screen as
 * the seed user; each screen it passes is written to target/screens/ and its texts printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val backend = FeedbackServer.start()
        try {
            val activity = AppStart.launch().get()
            show(activity, "login")
            AppStart.signIn(activity)
            // the order lists reload half a second after the sign-in (OrderListFragment.refreshOrdersIfEmpty)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
            for ((item, name) in listOf(R.id.navigation_orders to "orders", R.id.navigation_reviews to "reviews",
                    R.id.navigation_restaurant to "restaurant")) {
                // Selecting the item switches tabs; idle lets the fragment transaction run before
                // the capture.
                navigation.selectedItemId = item
                AppStart.idle()
                show(activity, name)
            }
        } finally {
            backend.stop()
        }
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        // Glide loads on its own threads: the picture is taken once no shown image has loaded for a while
        var quiet = 0
        // quiet counts consecutive polls with no shown image loading and resets to 0 on any load;
        // each poll idles the looper and sleeps 10 ms, so 30 quiet polls mean at least 300 ms
        // without a running request, and until gives up after 10 s.
        AppStart.until { if (loading(root)) quiet = 0 else quiet++; quiet >= 30 }
        // The bitmap takes the decor view's laid-out size, so the screen qualifier decides the
        // picture's pixel size.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory; mkdirs creates target/screens on the
        // first capture.
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        collectTexts(root, texts)
        println("== $name ($file)\n" + texts.joinToString(" | "))
    }

    /**
     * A view counts as loading only while shown: an ImageView whose Glide request is running, or a
     * group with such a descendant; hidden subtrees are skipped.
     */
    private fun loading(view: View): Boolean = view.isShown && when (view) {
        is ImageView -> DrawableImageViewTarget(view).request?.isRunning == true
        is ViewGroup -> (0 until view.childCount).any { loading(view.getChildAt(it)) }
        else -> false
    }

    /**
     * Depth-first over shown views only, so the printed texts follow the view tree's order.
     */
    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }
}
