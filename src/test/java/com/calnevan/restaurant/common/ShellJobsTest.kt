/*
 * Tests the app's background jobs under Robolectric, most of them starting signed in through
 * AppStart. Pushes are fed straight into MessagingService or HuaweiPushService instances, and
 * their effects are read from the shadow NotificationManager, toasts, the shown order lists and
 * the sounds MediaPlayer is given. recordSounds turns every data source the app plays into a name
 * in one shared list, so a test can compare the exact sequence of prompts. Delayed prompts,
 * repeats and reloads are reached by advancing the paused main looper's clock with pass, and
 * stored data is read back from Firestore documents under the prod path.
 */
package com.calnevan.restaurant.common

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.calnevan.restaurant.AppStart
import com.calnevan.restaurant.AppStart.idle
import com.calnevan.restaurant.AppStart.until
import com.calnevan.restaurant.MainActivity
import com.calnevan.restaurant.R
import com.calnevan.restaurant.WebActivity
import com.calnevan.restaurant.common.fragment.WebViewFragment
import com.calnevan.restaurant.model.WebViewClosedEvent
import com.calnevan.restaurant.user.CarouselsFragment
import com.freshchat.consumer.sdk.Freshchat
import com.google.android.gms.tasks.Tasks
import com.freshchat.consumer.sdk.activity.ConversationListActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import com.huawei.hms.api.ConnectionResult
import com.huawei.hms.api.HuaweiMobileServicesUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import com.huawei.hms.push.RemoteMessage as HmsMessage

/** Issue 6: push, alert sounds, crash log, web screens, banners, support chat and language. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ShellJobsTest {

    /** The sounds handed to a MediaPlayer, in order: raw files by name, or "ringtone". */
    private fun recordSounds(context: Context): MutableList<String> {
        // Maps the data source of every raw resource, found by reflection over the R.raw fields,
        // to its field name, plus the default notification ringtone to ringtone.
        val sources = R.raw::class.java.fields.associate {
            DataSource.toDataSource(context, Uri.parse("android.resource://${context.packageName}/raw/${it.name}")) to it.name
        } + (DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) to "ringtone")
        val played = mutableListOf<String>()
        // ShadowMediaPlayer asks this provider each time a player is given a data source; getValue
        // throws for a source not in the map, so an unexpected sound does not pass silently.
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            played += sources.getValue(source)
            // A default MediaInfo lets the player go on as if the source were valid.
            ShadowMediaPlayer.MediaInfo()
        }
        // The list is filled later, as the app plays, so callers keep this reference and read it
        // after each step.
        return played
    }

    /**
     * Builds an FCM message whose bundle entries become its data; keys starting with gcm.n. are
     * read by FCM as notification title and body.
     */
    private fun fcm(vararg data: Pair<String, String>) =
        RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } })

    /**
     * create() runs the service's onCreate, so its handlers can be called directly.
     */
    private fun fcmService() = Robolectric.buildService(MessagingService::class.java).create().get()

    /**
     * Runs every main-looper task due within the given time, advancing the shadow clock, so
     * delayed prompts and reloads fire without real waiting.
     */
    private fun pass(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    private fun stored(path: String) =
        FirebaseFirestore.getInstance().document("fangyuanshili/prod/$path").get().also { idle() }.result.data!!

    /**
     * Every notification posted so far, read from the shadow NotificationManager.
     */
    private fun notifications(context: Context) =
        shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    private fun openRestaurantTab(activity: MainActivity) {
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_restaurant
        idle()
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun fcmNewOrderPushNotifiesRingsAndRefreshesThePendingOrders() {
        val activity = AppStart.startSignedIn()
        val played = recordSounds(activity)
        val pending = activity.findViewById<ViewPager2>(R.id.view_pager)
        // True when any shown view in the orders pager contains the given order number.
        fun shows(number: String) = ArrayList<View>().also {
            pending.findViewsWithText(it, number, View.FIND_VIEWS_WITH_TEXT)
        }.any { it.isShown }
        // The order lists reload shortly after sign-in; one second lets that run before waiting
        // for the first order to show.
        pass(Duration.ofSeconds(1))
        until { shows("2612-1501-0001") }
        // An unaccepted order created too long ago for the list's live listener: only a reload
        // shows it.
        FirebaseFirestore.getInstance().document("fangyuanshili/prod/orders/o9")
            .set(stored("orders/o1") + mapOf("orderNumber" to "2612-1501-0009", "createdTime" to 1_000L))
        // Four more seconds show that neither a listener nor a reload brings o9 in by itself.
        pass(Duration.ofSeconds(4))
        assertFalse(shows("2612-1501-0009"))

        // A new-order push of type 201 with a notification title and body.
        fcmService().onMessageReceived(fcm("messageType" to "201", "orderNumber" to "2612-1501-0009",
            "gcm.n.title" to "新订单", "gcm.n.body" to "2612-1501-0009"))
        idle()
        // single() also checks that exactly one notification was posted.
        val notification = notifications(activity).single()
        assertEquals("新订单", shadowOf(notification).contentTitle)
        assertEquals("2612-1501-0009", shadowOf(notification).contentText)
        // The tap reopens MainActivity with messageType kept as an extra, which is what selects
        // the orders sub-tab.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("201", tap.getStringExtra("messageType"))
        assertEquals(activity.getString(R.string.newOrderAccepted), ShadowToast.getTextOfLatestToast())
        // Exactly one voice prompt, in the default language zh.
        assertEquals(listOf("order_zh"), played)

        // Within four seconds of the push the list has reloaded and o9 shows.
        pass(Duration.ofSeconds(4))
        assertTrue(shows("2612-1501-0009"))
    }

    @Test
    fun hmsPushNotifiesFromItsDataAndItsTapOpensThePreOrders() {
        val controller = AppStart.launch()
        val activity = controller.get()
        AppStart.signIn(activity)
        val played = recordSounds(activity)
        val service = Robolectric.buildService(HuaweiPushService::class.java).create().get()
        // HMS carries the title and body in the message data, and the notification is built from
        // them.
        service.onMessageReceived(HmsMessage.Builder("restaurant").addData("messageType", "207")
            .addData("title", "Précommande").addData("body", "2612-1501-0002").build())
        idle()
        val notification = notifications(activity).single()
        assertEquals("Précommande", shadowOf(notification).contentTitle)
        assertEquals("2612-1501-0002", shadowOf(notification).contentText)
        assertEquals(listOf("preorder_zh"), played)

        val pager = activity.findViewById<ViewPager2>(R.id.view_pager)
        // The push alone leaves the orders pager on sub-tab 1; only delivering the tap's intent
        // switches it, to 0 for type 207.
        assertEquals(1, pager.currentItem)
        controller.newIntent(shadowOf(notification.contentIntent).savedIntent)
        idle()
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun newPushTokensAreStoredOnTheRestaurantUnderTheChosenLanguage() {
        // No Play services under Robolectric: with HMS present, the start registers for HMS push.
        HuaweiMobileServicesUtil.setHuaweiMobileServicesAvailable(ConnectionResult.SUCCESS)
        val activity = AppStart.startSignedIn()
        // Waits until the start has stored at least one HMS token on the restaurant.
        until { (stored("restaurants/r1")["hwTokens"] as List<*>).isNotEmpty() }
        val hms = Robolectric.buildService(HuaweiPushService::class.java).create().get()
        // Tokens are stored as the language code, an underscore and the token, such as zh_hw1.
        hms.onNewToken("hw1")
        fcmService().onNewToken("fcm1")
        idle()
        assertTrue("zh_hw1" in stored("restaurants/r1")["hwTokens"] as List<*>)
        // fcmTokens holds exactly this one entry.
        assertEquals(listOf("zh_fcm1"), stored("restaurants/r1")["fcmTokens"])
        // the support chat registers the bare token for its pushes
        val chat = Freshchat.getInstance(activity)
        // Reads the chat SDK's private pushToken field by reflection to check it was given the
        // unprefixed token.
        assertEquals("fcm1", Freshchat::class.java.getDeclaredField("pushToken").apply { isAccessible = true }.get(chat))

        // The same token again adds nothing; after a language change it moves to the new language.
        fcmService().onNewToken("fcm1")
        idle()
        // A token already stored is not added a second time.
        assertEquals(listOf("zh_fcm1"), stored("restaurants/r1")["fcmTokens"])
        UserPreferences(activity).setSelectedLanguage("fr")
        fcmService().onNewToken("fcm1")
        hms.onNewToken("hw1")
        idle()
        // After the switch to fr the entry is replaced, not added: the fcm list is only fr_fcm1
        // and the zh HMS entry is gone.
        assertEquals(listOf("fr_fcm1"), stored("restaurants/r1")["fcmTokens"])
        val hwTokens = stored("restaurants/r1")["hwTokens"] as List<*>
        assertTrue("fr_hw1" in hwTokens)
        assertFalse("zh_hw1" in hwTokens)
    }

    @Test
    fun eachPushPlaysItsPromptInTheChosenLanguageAndAMissedOrderRepeats() {
        val activity = AppStart.startSignedIn()
        UserPreferences(activity).setSelectedLanguage("fr")
        val played = recordSounds(activity)
        // Types 201, 203, 204, 207 and 208, one push each, draining the looper after each so the
        // prompts are recorded in order.
        for (type in listOf("201", "203", "204", "207", "208")) {
            fcmService().onMessageReceived(fcm("messageType" to type))
            idle()
        }
        assertEquals(listOf("order_fr", "arrive_fr", "comment_fr", "preorder_fr", "unaccept_preorder_fr"), played)

        // The missed-order prompt follows after the set 60 s, and again 60 s later.
        pass(Duration.ofSeconds(61))
        // The 201 order is still unaccepted 61 s later, so the missed-order prompt has played
        // once.
        assertEquals("unaccept_fr", played.last())
        pass(Duration.ofSeconds(60))
        // drop(5) skips the five push prompts, leaving exactly two missed-order repeats after 121
        // s.
        assertEquals(listOf("unaccept_fr", "unaccept_fr"), played.drop(5))

        // A pre-order reminder for a listed pre-order has its own prompt.
        fcmService().onMessageReceived(fcm("messageType" to "206", "orderNumber" to "2612-1501-0002"))
        // Three seconds stay short of the next 60 s repeat, so the last sound is the reminder's
        // own prompt.
        pass(Duration.ofSeconds(3))
        assertEquals("prepare_preorder_fr", played.last())
    }

    @Test
    fun newOrderAlertSettingsChooseVoiceRingtoneOrSilence() {
        val activity = AppStart.startSignedIn()
        val played = recordSounds(activity)
        val preferences = UserPreferences(activity)
        // Clears the record, sends one new-order push and returns what played right after it.
        fun newOrder(): List<String> {
            played.clear()
            fcmService().onMessageReceived(fcm("messageType" to "201"))
            idle()
            return played
        }
        preferences.setNewOrder(-1)
        // Setting -1 silences the new order: nothing plays, and after 61 s no missed-order repeat
        // plays either.
        assertEquals(emptyList<String>(), newOrder())
        pass(Duration.ofSeconds(61))
        assertEquals(emptyList<String>(), played)

        // The ringtone rings again 4 s later.
        preferences.setNewOrder(1)
        // The missed-order alert is off here, so the second ringtone comes from the new-order
        // ringing itself.
        preferences.setMissedOrder(-1)
        assertEquals(listOf("ringtone"), newOrder())
        pass(Duration.ofSeconds(4))
        assertEquals(listOf("ringtone", "ringtone"), played)

        // With the missed-order alert off, the voice prompt is not repeated.
        preferences.setNewOrder(0)
        // Setting 0 chooses the voice prompt in the default language.
        assertEquals(listOf("order_zh"), newOrder())
        pass(Duration.ofSeconds(61))
        assertEquals(listOf("order_zh"), played)
    }

    @Test
    fun anUncaughtExceptionIsLoggedAndHandedOn() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Kept so the finally block can restore the handler for the tests that follow in the same
        // process.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        val handedOn = mutableListOf<Throwable>()
        try {
            // The process starts with a handler already in place.
            Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn += e }
            app.onCreate()
            AppStart.startSignedIn()
            // Throws on a fresh thread; join waits until the uncaught handler has finished before
            // anything is checked.
            fun crash(message: String) = Thread { throw IllegalStateException(message) }.run { start(); join() }
            val crashDir = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "CRASH")

            // With external storage not mounted, the trace goes to deep_log.txt in the CRASH
            // folder and to java_exception.txt in the cache folder.
            crash("no card")
            assertEquals(listOf("no card"), handedOn.map { it.message })
            assertTrue(File(crashDir, "deep_log.txt").readText().contains("IllegalStateException: no card"))
            assertTrue(File(app.cacheDir, "java_exception.txt").readText().contains("IllegalStateException: no card"))

            // Once storage is mounted, java_exception.txt is written in the CRASH folder instead.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
            crash("with card")
            assertTrue(File(crashDir, "java_exception.txt").readText().contains("IllegalStateException: with card"))
            // Both crashes reached the handler that was in place before the app's.
            assertEquals(2, handedOn.size)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }

    @Test
    fun webActivityShowsItsUrlAndFinishesOnBack() {
        val activity = AppStart.startSignedIn()
        WebActivity.companion.start(activity, "https://example.com/help")
        // The start call only builds and starts an intent; the captured intent is then used to run
        // WebActivity through its lifecycle.
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("https://example.com/help", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        web.findViewById<View>(R.id.backButton).performClick()
        assertTrue(web.isFinishing)
    }

    /**
     * An EventBus subscriber that records every WebViewClosedEvent posted while it is registered.
     */
    class ClosedEvents {
        val events = mutableListOf<WebViewClosedEvent>()

        @Subscribe
        fun onEvent(event: WebViewClosedEvent) {
            events += event
        }
    }

    /** The Restaurant tab's banner pages, once its banners have arrived. */
    private fun bannerPages(activity: MainActivity): Fragment {
        openRestaurantTab(activity)
        val user = activity.supportFragmentManager.findFragmentById(R.id.userFragment)!!
        val carousels = user.childFragmentManager.findFragmentById(R.id.carousels_fragment) as CarouselsFragment
        // Banners arrive through Firestore callbacks, so the carousel is polled until it has
        // items.
        until { carousels.items.isNotEmpty() }
        return carousels.childFragmentManager.findFragmentById(R.id.images_fragment)!!
    }

    private fun bannerImage(pages: Fragment, position: Int): ImageView {
        // FragmentPagerAdapter tags each page fragment with the pager id and item id, which leads
        // to the page's image view; only pages the pager has created can be found this way.
        val adapter = pages.requireView().findViewById<ViewPager>(R.id.viewPager).adapter!! as FragmentPagerAdapter
        return pages.childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:${adapter.getItemId(position)}")!!
            .requireView().findViewById(R.id.mImageView)
    }

    /** What Glide was asked to load into the view. */
    private fun loadRequest(view: ImageView) =
        view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag).toString().substringAfter("[model=").substringBefore(",")

    @Test
    fun aTappedBannerOpensItsPageAndBackClosesIt() {
        val activity = AppStart.startSignedIn()
        val pages = bannerPages(activity)
        // Registered before the tap, so the close event posted by the page cannot be missed.
        val closed = ClosedEvents().also { EventBus.getDefault().register(it) }
        bannerImage(pages, 0).performClick()
        idle()
        // The web page is added to the activity's fragment manager, tagged with WebViewFragment's
        // class name.
        val page = activity.supportFragmentManager.findFragmentByTag(WebViewFragment::class.java.name)!!.requireView()
        assertEquals("新年快乐", page.findViewById<TextView>(R.id.titleText).text.toString())
        assertEquals("https://example.com/promo/zh", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        page.findViewById<View>(R.id.backButton).performClick()
        idle()
        // Unregistered before asserting, so this subscriber never receives events from later
        // tests.
        EventBus.getDefault().unregister(closed)
        // One close event, and the page fragment is removed.
        assertEquals(1, closed.events.size)
        assertNull(activity.supportFragmentManager.findFragmentByTag(WebViewFragment::class.java.name))
    }

    @Test
    fun anOpenBannerPageKeepsItsPageWhenTheScreenIsRecreated() {
        val controller = AppStart.launch()
        AppStart.signIn(controller.get())
        bannerImage(bannerPages(controller.get()), 0).performClick()
        idle()
        // recreate() destroys and rebuilds the activity; the fragment manager restores the open
        // page with its title and link.
        controller.recreate()
        idle()
        val page = controller.get().supportFragmentManager.findFragmentByTag(WebViewFragment::class.java.name)!!.requireView()
        assertEquals("新年快乐", page.findViewById<TextView>(R.id.titleText).text.toString())
        assertEquals("https://example.com/promo/zh", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun bannersOfTheChosenLanguageLoadFromStorageInPriorityOrder() {
        // b4's priority is changed before the start, so the order checked below is the order read
        // from storage.
        FirebaseFirestore.getInstance().document("fangyuanshili/prod/restaurantCarousels/b4").update(mapOf("priority" to 3))
        UserPreferences(ApplicationProvider.getApplicationContext()).setSelectedLanguage("fr")
        val pages = bannerPages(AppStart.startSignedIn())
        // Only the banners whose language is fr are paged, two of them.
        assertEquals(2, pages.requireView().findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        assertEquals("gs://default/carousels/fr-welcome.jpg", loadRequest(bannerImage(pages, 0)))
        assertEquals("gs://default/carousels/fr-new-year.jpg", loadRequest(bannerImage(pages, 1)))

        // The first banner has no link: a tap opens nothing.
        bannerImage(pages, 0).performClick()
        idle()
        assertNull(pages.requireActivity().supportFragmentManager.findFragmentByTag(WebViewFragment::class.java.name))
    }

    @Test
    fun aChangedOrUnreadableBannerUpdatesThePagesWithoutACrash() {
        val banners = FirebaseFirestore.getInstance().collection("fangyuanshili/prod/restaurantCarousels")
        val pages = bannerPages(AppStart.startSignedIn())
        // The live listener picks up the changed image, and page 0 reloads from the new path.
        banners.document("b1").update(mapOf("image" to "carousels/zh-welcome.jpg"))
        idle()
        assertEquals("gs://default/carousels/zh-welcome.jpg", loadRequest(bannerImage(pages, 0)))

        // b5's priority is a string, not a number; the app clears the pages rather than crashing,
        // leaving zero.
        banners.document("b5").set(mapOf("language" to "zh", "image" to "carousels/zh-welcome.jpg", "priority" to "high"))
        idle()
        assertEquals(0, pages.requireView().findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
    }

    @Test
    fun aFailedFcmTokenRequestStillCompletesTheSignIn() {
        // Makes the token request fail for this test; finally sets it back to null so later tests
        // fetch a token normally.
        FcmTokenManager.setFcmTokenTask(Tasks.forException(Exception("no token")))
        try {
            val activity = AppStart.startSignedIn()
            // The login fragment is gone, so the sign-in completed despite the failed token.
            assertNull(activity.supportFragmentManager.findFragmentById(R.id.authContainer))
        } finally {
            FcmTokenManager.setFcmTokenTask(null)
        }
    }

    @Test
    fun leavingRightAfterTheRestaurantTabOpensDoesNotCrash() {
        val controller = AppStart.launch()
        AppStart.signIn(controller.get())
        controller.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_restaurant
        // Runs the tab switch at once, so the restaurant fragment has started its loads before the
        // activity is torn down.
        controller.get().supportFragmentManager.executePendingTransactions()
        controller.pause().stop().destroy()
        // Lets delayed callbacks run after destruction; the test passes if none of them throws.
        pass(Duration.ofSeconds(2))
    }

    @Test
    fun aMissedOrderReminderOfZeroSecondsIsNotRepeated() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        UserPreferences(context).setMissedOrder(0)
        // With a zero-second setting the prompt schedules no repeat, so the main looper has
        // nothing queued.
        PlaySound(context).playMissedOrderSound()
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle)
    }

    @Test
    fun supportChatShowsUnreadMessagesAndOpensTheConversations() {
        val activity = AppStart.startSignedIn()
        val chatUser = Freshchat.getInstance(activity).user
        // The chat user is filled from the signed-in restaurant's name, email and phone.
        assertEquals("Chez Fysl", chatUser.firstName)
        assertEquals("owner@restaurant.test", chatUser.email)
        assertEquals("+33140000001", chatUser.phone)

        openRestaurantTab(activity)
        val badge = activity.findViewById<View>(R.id.unread_badge)
        assertEquals(View.GONE, badge.visibility)
        // A message from the chat source shows the unread badge within two seconds and posts no
        // notification of its own.
        fcmService().onMessageReceived(fcm("source" to "freshchat", "body" to "Bonjour"))
        pass(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals(emptyList<Any>(), notifications(activity))

        activity.findViewById<View>(R.id.chat_layout).performClick()
        idle()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ConversationListActivity::class.java.name, chat.component!!.className)
        // The conversation list opens filtered by the merch_france tag, and opening it clears the
        // badge.
        assertEquals(listOf("merch_france"), chat.getStringArrayListExtra(ConversationListActivity.EXTRA_TAGS))
        assertEquals(View.GONE, badge.visibility)
    }

    @Test
    fun aChosenLanguageIsStoredAndShownAtTheNextStart() {
        var activity = AppStart.startSignedIn()
        // Each triple is the item clicked in the language dialog, the code it stores and the
        // orders title expected in that language; going fr then zh leaves the default restored.
        for ((item, language, title) in listOf(Triple(1, "fr", "Commandes"), Triple(0, "zh", "订单"))) {
            openRestaurantTab(activity)
            activity.findViewById<View>(R.id.select_language_button).performClick()
            idle()
            shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(item)
            idle()
            assertEquals(language, UserPreferences(activity).selectedLanguage)

            // A fresh launch reads the stored language, so the toolbar shows exactly one title in
            // it.
            activity = AppStart.launch().get()
            val toolbar = activity.findViewById<View>(R.id.order_toolbar)
            val titles = ArrayList<View>().also { toolbar.findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT) }
            assertEquals(1, titles.size)
        }
    }
}
