/*
 * Runs the app's main screen: three fragments from the layout (orders, reviews, user) sit in one
 * place, and the bottom navigation shows one at a time by hiding the others. A login overlay
 * covers the screen whenever there is no Firebase user. After sign-in, a refresh of all three
 * fragments follows. Activity results from the sign-in flow and from QR scans come back here, as
 * do notification intents that pick an orders tab and language-change events from EventBus. The
 * lateinit fragment fields are set in initData, and navigation, results, sign-out, Back handling
 * and message intents all read them, so they rely on initData having run first.
 */
package com.calnevan.restaurant

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.calnevan.restaurant.auth.LoginFragment
import com.calnevan.restaurant.base.BaseActivity
import com.calnevan.restaurant.common.FcmTokenManager
import com.calnevan.restaurant.common.PushTokenManager
import com.calnevan.restaurant.common.StringResources
import com.calnevan.restaurant.common.UserPreferences
import com.calnevan.restaurant.common.api.AppSession
import com.calnevan.restaurant.common.log.AppLogger
import com.calnevan.restaurant.common.log.PlayServicesChecker
import com.calnevan.restaurant.common.ToastExtensionsKt.showErrorToast
import com.calnevan.restaurant.common.support.FreshchatHelper
import com.calnevan.restaurant.model.Order
import com.calnevan.restaurant.model.UpdateLanguageEvent
import com.calnevan.restaurant.order.OrdersFragment
import com.calnevan.restaurant.orderreview.ReviewsFragment
import com.calnevan.restaurant.user.UserFragment
import com.calnevan.restaurant.util.Logger
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.google.zxing.integration.android.IntentIntegrator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

class MainActivity : BaseActivity() {

    private lateinit var userFragment: UserFragment
    private lateinit var ordersFragment: OrdersFragment
    private lateinit var reviewsFragment: ReviewsFragment
    /**
     * Assigned only in showAuthFragment, so removing it after a successful sign-in relies on the
     * overlay having been shown earlier.
     */
    private lateinit var authFragment: Fragment

    override fun getLayoutId(): Int = R.layout.activity_main

    /**
     * Every tab runs the same sequence: hide all three fragments, show the chosen one, commit.
     * Returning true marks the item as selected, and an unknown item id returns false, which
     * leaves the current selection alone.
     */
    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_orders   -> { hideAllFragments().also { it.show(ordersFragment) }.commit(); true }
            R.id.navigation_reviews  -> { hideAllFragments().also { it.show(reviewsFragment) }.commit(); true }
            R.id.navigation_restaurant -> { hideAllFragments().also { it.show(userFragment) }.commit(); true }
            else -> false
        }
    }

    /**
     * Returns the transaction uncommitted so that the caller can add its show() step before
     * committing, which leaves exactly one fragment visible.
     */
    private fun hideAllFragments(): FragmentTransaction =
        supportFragmentManager.beginTransaction().apply {
            hide(userFragment); hide(ordersFragment); hide(reviewsFragment)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FreshchatHelper.getInstance().init(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        PlayServicesChecker.instance.checkAvailability(this)
        // Needed for onEvent to receive UpdateLanguageEvent, and matched by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
        setHandlerRequired(true)

        // The `as` casts fail at once if the layout lacks one of these fragment ids or holds a
        // different type there.
        ordersFragment  = supportFragmentManager.findFragmentById(R.id.ordersFragment)  as OrdersFragment
        userFragment    = supportFragmentManager.findFragmentById(R.id.userFragment)    as UserFragment
        reviewsFragment = supportFragmentManager.findFragmentById(R.id.reviewsFragment) as ReviewsFragment

        // Orders shown by default
        supportFragmentManager.beginTransaction()
            .hide(userFragment).hide(reviewsFragment).commit()

        findViewById<BottomNavigationView>(ViewIds.navigation)
            .setOnNavigationItemSelectedListener(navigationListener)

        // With no signed-in user the login overlay covers the screen. Otherwise the overlay is
        // hidden, and the safe call skips this step if the layout has no such view.
        if (AppSession.default.firebaseUser == null) showAuthFragment()
        else findViewById<FrameLayout>(ViewIds.authLayout)?.visibility = View.GONE

        // Index 0 is the first tab. A count of 0 creates that tab's badge view if needed and keeps
        // its text hidden.
        updateOrderBadge(0, 0)
    }

    override fun onAfterCreate() {
        super.onAfterCreate()
        observeAppConfig()
        FcmTokenManager.requestFcmToken()
        PushTokenManager.register(baseContext)
        handleMessageIntent()
    }

    private fun observeAppConfig() {
        // The error handler is empty, so a failed config request shows no banner. Example: with
        // versionCode 40 and minimumAndroidBuild 42 the update banner appears. Making it clickable
        // lets it take the touches instead of the views beneath it.
        AppSession.default.getAppPreferences().subscribe({ config ->
            val info = packageManager.getPackageInfo(packageName, 0)
            if (info.versionCode < config.minimumAndroidBuild) {
                findViewById<View>(R.id.updateNeeded)?.let { v ->
                    v.visibility = View.VISIBLE
                    v.isFocusable = true
                    v.isClickable = true
                }
                findViewById<View>(R.id.tv_update_action).setOnClickListener {
                    startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.calnevan.restaurant")))
                }
            }
        }, {})
    }

    /**
     * Adds the fragment over the container, tagged with its class name, and puts it on the back
     * stack so that Back pops it again.
     */
    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .add(R.id.container, fragment, fragment.javaClass.name)
            .addToBackStack(null).commit()
    }

    /**
     * Each call creates a new LoginFragment. Removing the reviews listener stops review updates
     * while no one is signed in.
     */
    private fun showAuthFragment() {
        findViewById<FrameLayout>(ViewIds.authLayout)?.visibility = View.VISIBLE
        authFragment = LoginFragment()
        supportFragmentManager.beginTransaction().add(R.id.authContainer, authFragment).commit()
        reviewsFragment.removeReviewsListener()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 123: sign-in result, 49374: QR code scan result
        if (requestCode == LoginFragment.SIGN_IN_REQUEST) {
            val response = IdpResponse.fromResultIntent(data)
            if (resultCode == Activity.RESULT_OK) {
                // A null restaurant does nothing, so the login fragment stays. On success the
                // fragment is removed and the three tabs reload for the new account.
                AppSession.default.fetchRestaurant().subscribe({ restaurant ->
                        restaurant?.let {
                            supportFragmentManager.beginTransaction().remove(authFragment).commit()
                            reviewsFragment.fetchOrderReviews()
                            ordersFragment.refreshChildFragments()
                            userFragment.refreshRestaurant()
                            AppLogger.instance.log("getRestaurant users:${it.users.size}")
                        }
                }, { showErrorToast(this) })
            } else if (response == null) {
                Toast.makeText(this, "登陆已取消", Toast.LENGTH_SHORT).show()
            } else {
                val error = response.error
                // A missing network gets its own message. Any other error code, or no error at
                // all, falls back to the generic error string.
                if (error?.errorCode == ErrorCodes.NO_NETWORK) {
                    Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this,
                        StringResources.getString(R.string.errorMessage), Toast.LENGTH_SHORT).show()
                }
            }
        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // Without result data or contents there is nothing to parse, so the scan is ignored silently.
            data ?: return
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            result?.contents ?: return
            try {
                // Read before the request, so it is null when no restaurant is loaded. An order
                // then matches only if its restaurantId is also null.
                val restaurantId = AppSession.default.restaurant?.id
                // The scanned text must be a JSON object with "orderId". For example,
                // {"orderId":"A1"} looks up order A1, while plain text throws JSONException and
                // ends in the same QR-code error toast as a JSON object without that key.
                val scanned = JSONObject(result.contents)
                if (scanned.has("orderId")) {
                    AppSession.default.getOrder(scanned.getString("orderId"))
                        .subscribe({ order ->
                            if (order.restaurantId == restaurantId) {
                                AlertDialog.Builder(this).apply {
                                    setTitle(order.orderNumberDescription)
                                    setMessage("${order.addressSummary}\n${order.foodsSummary}")
                                    // Confirming marks the order Done. Success is ignored and only
                                    // a failure gives feedback.
                                    setPositiveButton(StringResources.getString(R.string.ok)) { _, _ ->
                                        AppSession.default.updateOrderStatus(order, Order.OrderStatus.Done, null)
                                            .subscribe({}, {
                                                Toast.makeText(this@MainActivity,
                                                    StringResources.getString(R.string.errorMessage), Toast.LENGTH_LONG).show()
                                            })
                                    }
                                    setNegativeButton(R.string.cancel, null)
                                }.show()
                            } else Toast.makeText(this, StringResources.getString(R.string.order_belongs_to_others), Toast.LENGTH_LONG).show()
                        }, {
                            Toast.makeText(this, StringResources.getString(R.string.order_not_found), Toast.LENGTH_LONG).show()
                        })
                } else {
                    Toast.makeText(this, StringResources.getString(R.string.qr_code_err), Toast.LENGTH_LONG).show()
                }
            } catch (e: JSONException) {
                Toast.makeText(this, StringResources.getString(R.string.qr_code_err), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The work runs on a new thread. Clearing the session restaurant and showing the login overlay
     * are posted back to the main thread, and sign-out, token deletion, a new token request and
     * push re-registration follow on this thread.
     */
    fun startSignOut() {
        Thread {
            runOnUiThread { AppSession.default.setRestaurant(null); showAuthFragment() }
            FirebaseAuth.getInstance().signOut()
            // The empty completion listener means the result of the token deletion is not checked.
            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener {}
            FcmTokenManager.setFcmTokenTask(null)
            FcmTokenManager.requestFcmToken()
            PushTokenManager.register(baseContext)
        }.start()
    }

    /**
     * EventBus calls this on the posting thread, since no threadMode is given. It applies the
     * language stored in UserPreferences.
     */
    @Subscribe
    fun onEvent(updateLanguageEvent: UpdateLanguageEvent) {
        Logger().log("updateLanguageEnent")
        updateLocale(UserPreferences(this).selectedLanguage)
    }

    @SuppressLint("RestrictedApi")
    fun updateOrderBadge(menuIndex: Int, num: Int) {
        try {
            val nav = findViewById<BottomNavigationView>(ViewIds.navigation)
            if (menuIndex > nav.itemIconSize || menuIndex < 0) return
            val menuView = nav.getChildAt(0) as BottomNavigationMenuView
            val tab = menuView.getChildAt(menuIndex) as BottomNavigationItemView
            var badge: View? = tab.getChildAt(3)
            if (badge == null) {
                badge = LayoutInflater.from(nav.context)
                    .inflate(R.layout.activity_main_badge, menuView, false)
                tab.addView(badge)
            }
            val tv = badge?.findViewById<TextView>(R.id.tv_msg_count)
            if (num <= 0) {
                tv?.visibility = View.GONE; tv?.text = "%s".format(num)
            } else {
                tv?.visibility = View.VISIBLE
                if (num > 99) tv?.text = "%s+".format(99) else tv?.text = "%s".format(num)
            }
        } catch (e: Exception) { e.printStackTrace(); Logger().log("displayItemNum field$e") }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes handleMessageIntent read the extras of the new
        // notification instead of those of the launch intent.
        setIntent(intent)
        handleMessageIntent()
    }

    fun handleMessageIntent() {
        // A missing extra defaults to "1", which matches no branch, so a normal launch leaves the
        // tab unchanged. Only "201" selects tab 1 and only "207" selects tab 0.
        val messageType = intent?.getStringExtra("messageType") ?: "1"
        Logger().log("getMessageData messagType :$messageType")
        when (messageType) {
            "201" -> ordersFragment.selectTab(1)
            "207" -> ordersFragment.selectTab(0)
        }
    }

    override fun onBackPressed() {
        // An open search layout is closed first, so Back leaves the screen or pops a fragment only
        // when no search is showing.
        if (ordersFragment.isSearchShowing()) ordersFragment.hideSearchLayout()
        else super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
