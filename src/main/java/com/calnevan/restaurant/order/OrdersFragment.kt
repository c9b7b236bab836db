/*
 * Runs the order screen: five order-list pages in a ViewPager2 tied to a tab indicator, a search
 * bar that looks up one order by number, a scan button and a review dialog for pushed pre-orders.
 * Push results reach onResult as string codes, which switch sounds on or off through soundPlayer
 * and ask a list page to refresh. The position of each page in tabFragments decides which page a
 * code touches. EventBus count events rewrite the first three tab titles. The review dialog and
 * verifyCurrentOrder share selectedOrder and currentTab: the pushed order found on page 0 becomes
 * selectedOrder, and accepting it re-checks its status on the server before moving it to
 * Preparing.
 */
package com.calnevan.restaurant.order

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.calnevan.restaurant.R
import com.calnevan.restaurant.base.BaseVmFragment
import com.calnevan.restaurant.common.EventBusManager
import com.calnevan.restaurant.common.HuaweiPushService
import com.calnevan.restaurant.common.MessagingService
import com.calnevan.restaurant.common.OrderUtils
import com.calnevan.restaurant.common.PlaySound
import com.calnevan.restaurant.common.ResultCallback
import com.calnevan.restaurant.common.StringResources
import com.calnevan.restaurant.common.UserPreferences
import com.calnevan.restaurant.common.api.AppSession
import com.calnevan.restaurant.common.event.OrderNumEvent
import com.calnevan.restaurant.common.ToastExtensionsKt.showToast
import com.calnevan.restaurant.common.startActivityNoExtras
import com.calnevan.restaurant.common.view.bindIndicator
import com.calnevan.restaurant.common.view.setFragments
import com.calnevan.restaurant.model.InvoicesViewModel
import com.calnevan.restaurant.model.Order
import com.calnevan.restaurant.model.Restaurant
import com.calnevan.restaurant.order.ui.OrderItemActivity
import com.calnevan.restaurant.orderreview.ui.OrderReviewDialog
import com.calnevan.restaurant.util.KeyboardUtils
import com.calnevan.restaurant.util.Logger
import com.calnevan.restaurant.weight.CustomToolBar
import com.google.zxing.integration.android.IntentIntegrator
import io.reactivex.Observable
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList
import java.util.Date

/**
 * Implements ResultCallback so both push services can deliver message codes here; initData
 * registers it as their listener.
 */
class OrdersFragment : BaseVmFragment<InvoicesViewModel>(), ResultCallback {

    private lateinit var layoutSearch: ConstraintLayout
    private lateinit var etSearch: AppCompatEditText
    private lateinit var tvCancel: TextView
    /**
     * The order shown in the review dialog. Only findAndShowReview sets it, and a "206" push
     * clears it; verifyCurrentOrder does nothing while it is null.
     */
    var selectedOrder: Order? = null
        private set

    /**
     * Indexes 0 to 4 line up with tabFragments; updateTabCount replaces entries 0, 1 and 2 in
     * place, so the list must stay mutable and in this order.
     */
    private val tabTitles = arrayListOf(StringResources.getString(R.string.preOrder), StringResources.getString(R.string.pending),
        StringResources.getString(R.string.preparing), StringResources.getString(R.string.shipping), StringResources.getString(R.string.done))
    /**
     * Built once in init, so the same five pages last for the fragment's lifetime; onResult and
     * verifyCurrentOrder cast entries by index to OrderListFragment.
     */
    private val tabFragments: ArrayList<Fragment>

    /**
     * Created on first use, which is the setup in initData, so hostActivity must be available by
     * then.
     */
    private val reviewDialog by lazy { OrderReviewDialog(hostActivity) }
    val soundPlayer by lazy { PlaySound(hostActivity) }
    /**
     * Index of the page the user is on; it starts at 1 and the indicator callback updates it.
     * verifyCurrentOrder reads it to pick the list it checks against and refreshes.
     */
    private var currentTab: Int
    private lateinit var pbLoading: ProgressBar

    private fun showLoading() {
        pbLoading.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        pbLoading.visibility = View.GONE
    }
    init {
        val factory = OrderListFragment.FACTORY
        tabFragments = ArrayList()
        // The page order here, not the status names, decides which index a push code or a count
        // event targets.
        tabFragments.add(factory.create(Order.OrderStatus.PendingCompatible.value))
        tabFragments.add(factory.create(Order.OrderStatus.CreatedCompatible.value))
        tabFragments.add(factory.create(Order.OrderStatus.Preparing.value))
        tabFragments.add(factory.create(Order.OrderStatus.Shipping.value))
        tabFragments.add(factory.create(Order.OrderStatus.Done.value))
        currentTab = 1
    }

    private fun showSearchLayout() {
        layoutSearch.visibility = View.VISIBLE
        // Focus is requested before the keyboard is shown, so the keyboard attaches to the search
        // field.
        etSearch.requestFocus()
        KeyboardUtils.showKeyboard(etSearch)
    }

    fun hideSearchLayout() {
        layoutSearch.visibility = View.GONE
        // Clearing the text means a reopened search bar starts empty.
        etSearch.setText("")
    }

    fun isSearchShowing(): Boolean {
        return layoutSearch.visibility == View.VISIBLE
    }

    private fun initSearchViews() {
        layoutSearch = requireView().findViewById(R.id.layout_search)
        tvCancel = requireView().findViewById(R.id.tv_cancel)
        // Hides the keyboard while etSearch is still the focused field, then hides the bar.
        tvCancel.setOnClickListener { view ->
            KeyboardUtils.hideKeyboard(etSearch)
            hideSearchLayout()
        }

        etSearch = requireView().findViewById(R.id.et_search)
        // Only the search IME action is handled; returning false for any other action lets the
        // field's default handling run.
        etSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Null text becomes an empty string, which then goes through the same format
                // check.
                val input = v.text?.trim()?.toString() ?: ""
                // Input in a bad format is consumed with a toast and never reaches the server.
                if (!OrderUtils.INSTANCE.isValidOrderNumber(input)) {
                    Toast.makeText(v.context, getString(R.string.search_error_format), Toast.LENGTH_SHORT).show()
                    return@setOnEditorActionListener true
                }
                queryOrder(input)
                return@setOnEditorActionListener true
            }
            false
        }

        // pbLoading is bound here, so queryOrder, which is reached only from this search field,
        // finds it set.
        pbLoading = requireView().findViewById(R.id.pb_loading)

    }

    fun initTabs() {
        val view = requireView()
        view.findViewById<ViewPager2>(R.id.view_pager).setFragments(this, tabFragments)
        val viewPager = view.findViewById<ViewPager2>(R.id.view_pager)
        // Setting the offscreen limit to the page count keeps all five pages created, so their
        // lists can refresh while not shown.
        viewPager.offscreenPageLimit = tabFragments.size
        //插件设置tab
        view.findViewById<MagicIndicator>(R.id.magic_indicator).bindIndicator(view.findViewById(R.id.view_pager),
            ArrayList(),tabTitles,R.color.colorPrimary,R.color.F505050,false){
            // The indicator reports the selected index here; every tab except the first clears the
            // toolbar menu.
            setCurrentTab(it)
            if(it!=  0){
                Logger().log("000 hasVisibleItems")
                requireView().findViewById<Toolbar>(R.id.include_toolbar).menu.clear()
            }else{
                requireView().findViewById<Toolbar>(R.id.include_toolbar).menu.hasVisibleItems()
                Logger().log("hasVisibleItems ")
            }
        }
    }

    fun setCurrentTab(index: Int) {
        currentTab = index
    }

    /**
     * Receives count events posted on EventBus; delivery depends on the registration made in
     * initData and stops once onDestroy unregisters.
     */
    @Subscribe
    fun onEvent(orderNumEvent: OrderNumEvent) {
        Logger().log("orderNumEvent :${orderNumEvent.tabIndex},orderNumEvent:${orderNumEvent.count} ")

        updateTabCount(orderNumEvent.tabIndex, orderNumEvent.count);

    }



    fun updateTabCount(from: Int, count: Int) {
        // Only the first three tabs carry counts; any other index is ignored.
        if (from == 0 || from == 1 || from == 2) {
            // Any exception, such as requireView throwing when no view exists or the navigator not
            // being a CommonNavigator, is swallowed, so the title may not be redrawn.
            try {
                val magicIndicator: MagicIndicator = requireView().findViewById(R.id.magic_indicator)
                val commonNavigator = magicIndicator.navigator as CommonNavigator
                // Example: a count of 3 for tab 1 gives the pending title followed by " 3"; a
                // count of 0 or less restores the bare title.
                val countStr = if (count > 0) " $count" else ""
                when (from) {
                    0 -> {
                        tabTitles[from] =
                            StringResources.getString(R.string.preOrder) + countStr
                    }

                    1 -> {
                        tabTitles[from] = StringResources.getString(R.string.pending) + countStr
                    }

                    2 -> {
                        tabTitles[from] = StringResources.getString(R.string.preparing) + countStr
                    }


                }
                Logger().log("orderNumEvent22 :${tabTitles[from]} ")


                // The navigator reads its titles from tabTitles, so the in-place edit above shows
                // only after this notify.
                commonNavigator.adapter.notifyDataSetChanged()
            } catch (_: Exception) {
            }
        }
    }

    override fun initViews() {
        // The observer hides the loading view while the restaurant is open and shows it while it
        // is closed; a null value changes nothing.
        if (ensureViewModel()) {
            viewModel.init()
            viewModel.data.observe(this) { restaurant ->
                restaurant?.let {
                    if (it.isOpen) {
                        hideLoadingView()
                    } else {
                        showLoadingView()
                    }

                }
            }
        }
        // Tabs are set up even when no view model is available.
        initTabs()
        // Jumps without animation to the remembered tab, which is 1 on first creation.
        selectTab(currentTab)
    }

    fun selectTab(index: Int) {
        // Does nothing when the view is gone.
        view?.findViewById<ViewPager2>(R.id.view_pager)?.setCurrentItem(index, false)
    }

    /**
     * Turns sounds off once nothing is left to ring for. With no Created order that lacks a
     * required prepared time, code 201 silences the new-order sound; with no Pending order, 206
     * silences the pre-order sound.
     */
    fun refreshRing(to: List<Order>?) {

        Logger().log("dealRefreshRing pre:${to?.size}")
        if (to != null) {
            val pre: MutableList<Order> = ArrayList()
            for (order in to) {
                if (order.status == Order.OrderStatus.Created.value && order.requiredPreparedTime == null) {
                    pre.add(order)
                }
            }
            val pen: MutableList<Order> = ArrayList()
            for (order in to) {
                if (order.status == Order.OrderStatus.Pending.value) {
                    pen.add(order)
                }
            }

            if (pre.size == 0) {
                handleRingCode(201)
            }
            if (pen.size == 0) {
                handleRingCode(206)
            }

            Logger().log("dealRefreshRing pre:${pre.size},pen:${pen.size}")

        }
        // A null or empty list silences both. For an empty list the two checks above have already
        // made the same calls, so each code runs twice.
        if (to == null || to.size == 0) {
            handleRingCode(201)
            handleRingCode(206)
        }

    }

    /**
     * Codes other than 201 and 206 are ignored; 201 also stops an arrived sound that is already
     * playing.
     */
    fun handleRingCode(code: Int) {
        when (code) {
            201 -> {
                soundPlayer.setOrderSoundEnabled(false)
                soundPlayer.stopArrivedSound()
            }

            206 -> {
                soundPlayer.setPreorderSoundEnabled(false)
            }
        }

    }

    override fun initData(savedInstanceState: Bundle?) {
        // The unregister call is in onDestroy, not onDestroyView, so events can still arrive after
        // the view is gone; updateTabCount copes with that through its catch.
        EventBusManager.getDefault().register(this);
        val toolbar =
            requireView().findViewById<CustomToolBar>(R.id.order_toolbar)
        toolbar.setTitleText(getString(R.string.order), true)
        toolbar.setSettingIcon(R.mipmap.scan)
        toolbar.setSettingIconOnClickListener(View.OnClickListener { v: View? ->
            val scanIntegrator = IntentIntegrator(activity)
            scanIntegrator.setCaptureActivity(AnyOrientationCaptureActivity::class.java)
            scanIntegrator.initiateScan()
        })
        toolbar.setLeftIcon(R.drawable.ic_search)
        toolbar.setLeftIconOnClickListener(View.OnClickListener { v: View? ->
            showSearchLayout()
        })
        initSearchViews()


        // Both push services report to onResult through this fragment.
        MessagingService.setListener(this)
        HuaweiPushService.setListener(this)
        if (reviewDialog != null) {
            // Touching outside cannot cancel the dialog, so it closes only through its actions.
            reviewDialog.setCanceledOnTouchOutside(false)
            // 0: accept and verify the order, 1: dismiss without action
            reviewDialog.setCollectAction { v, tasks ->
                when (tasks) {
                    // Both actions silence the pre-order sound; only action 0 goes on to verify
                    // selectedOrder with the server.
                    0 -> {
                        soundPlayer.setPreorderSoundEnabled(false)
                        soundPlayer.stopMedia()
                        this.verifyCurrentOrder()
                    }

                    1 -> {
                        soundPlayer.setPreorderSoundEnabled(false)
                        soundPlayer.stopMedia()
                    }

                }
            }
        }
    }

    // Push message types arrive as numeric codes in string form
    override fun onResult(messageType: String, orderNumber: String?) {
        Logger().log("didReceiveMessage 000 :$messageType")
        when (messageType) {
            "201" -> {
                // The toast is posted to the UI thread, while the sound and refresh calls below
                // run on the calling thread.
                activity?.runOnUiThread { onNewOrderAccepted(this) }
                soundPlayer.setOrderSoundEnabled(true)
                soundPlayer.playOrderSound()
                // Tab 1 holds the CreatedCompatible list, which is the page refreshed for a new
                // order.
                val orderFragment = tabFragments[1] as OrderListFragment
                orderFragment.refreshOrdersIfEmpty(true)
            }

            "203" -> {
                soundPlayer.setReviewSoundEnabled(true)
                soundPlayer.playArriveSound()
            }

            "204" -> {

                soundPlayer.playCommentSound()
            }

            "206" -> {
                // Runs only when the pre-order tip setting is on. selectedOrder is cleared first,
                // so an old order is not shown if the pushed number is not found.
                if (UserPreferences(hostActivity).getPreOrderTip()) {
                    selectedOrder = null
                    val listFragment = tabFragments[0] as OrderListFragment

                    val view = view
                    // If the view is null at this moment, nothing is scheduled; otherwise tab 0's
                    // list is searched after 2000 ms.
                    view?.postDelayed({
                        findAndShowReview(listFragment, this, orderNumber)
                    }, 2000L)
                }
            }

            "207" -> {
                soundPlayer.playPreorderSound()
                // Tab 0 holds the PendingCompatible list, which is refreshed for pre-order pushes.
                val preOrderFragment = tabFragments[0] as OrderListFragment
                preOrderFragment.refreshOrdersIfEmpty(true)
            }

            "208" -> {
                soundPlayer.playUnacceptedPreorderSound()
            }

            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Passes the restaurant to the view model as a side step, then returns the server check of
         * this order number for that restaurant.
         */
        private fun fetchCheckedOrders(
            fragment: OrdersFragment,
            order: Order,
            restaurant: Restaurant
        ): Observable<List<Order>> {
            if (fragment.ensureViewModel()) {
                fragment.viewModel.data(restaurant)
            }
            return AppSession.default.checkOrders(restaurant.id, order.orderNumber)

        }

        /**
         * Compares the status of the local order with the server copy found by order number in
         * listOrder.
         */
        private fun verifyOrderStatus(
            fragment: OrdersFragment,
            orderListFragment: OrderListFragment, order: Order, listOrder: List<Order>
        ) {
            // Silenced before any outcome, so the pre-order sound stops whether or not
            // verification succeeds.
            fragment.soundPlayer.setPreorderSoundEnabled(false)

            val currentOrder = orderListFragment.findOrder(
                listOrder,
                order.orderNumber
            )
            // With no server copy the order cannot be received; the failed toast shows and nothing
            // else happens.
            if (currentOrder == null) {
                showToast(
                    fragment,
                    StringResources.getString(R.string.receiptOrderFailed)
                )
            }
            if (currentOrder != null) {
                Logger().log("verificationCurrentOrder status :" + currentOrder.status)

                // Different statuses mean the order has already moved. A local Pending order
                // reports that meal preparation started, a local Created one reports failure, and
                // in both cases the list refreshes.
                if (currentOrder.status != order.status) {
                    if (order.status == Order.OrderStatus.Pending.value) {
                        fragment.showMessageToast(
                            StringResources.getStringWithArg(
                                R.string.startMealPrepare,
                                currentOrder.orderNumber
                            )
                        )
                    } else if (order.status == Order.OrderStatus.Created.value) {
                        fragment.showMessageToast(
                            StringResources.getString(R.string.receiptOrderFailed)
                        )
                    }

                    orderListFragment.refreshOrdersIfEmpty(true)
                } else {
                    // Statuses match, so the order moves to Preparing, stamped with the current
                    // time in milliseconds; an update error shows the failed-receipt toast.
                    AppSession.default
                        .updateOrderStatus(
                            order,
                            Order.OrderStatus.Preparing,
                            order.requiredPreparedTime,
                            Date().time
                        )
                        .subscribe({
                            orderListFragment.refreshOrdersIfEmpty(true)
                        }) {
                            showToast(fragment, StringResources.getString(R.string.receiptOrderFailed))
                            orderListFragment.refreshOrdersIfEmpty(true)
                        }
                }

            }


        }

        /**
         * Handles any error from fetching the restaurant or from checking orders.
         */
        private fun onVerifyError(fragment: OrdersFragment, e: Throwable) {
            // Errors silence the pre-order sound and show the failed-receipt toast.
            fragment.soundPlayer.setPreorderSoundEnabled(false)
            showToast(fragment, StringResources.getString(R.string.receiptOrderFailed))
        }

        private fun onNewOrderAccepted(fragment: OrdersFragment) {
            // A null context skips the toast.
            fragment.context?.let {
                showToast(it, StringResources.getString(R.string.newOrderAccepted))
            }
        }

        /**
         * Runs 2000 ms after a "206" push. It looks up the pushed order among the pre-order page's
         * loaded orders and shows the review dialog with a prepare sound only when one is found.
         */
        private fun findAndShowReview(
            listFragment: OrderListFragment,
            fragment: OrdersFragment,
            orderNum: String?
        ) {
            val list = listFragment.allOrders

            //设置 currentOrder
            val invoiceList: MutableList<Order> = ArrayList()
            for (invoice in list) {
                // orderNum is the pushed order number; only the first match is used.
                if (invoice.orderNumber == orderNum) {
                    invoiceList.add(invoice)
                }
            }
            // Example: if two loaded orders share the pushed number, the first becomes
            // selectedOrder; if none match, selectedOrder stays null from the "206" branch and the
            // method returns.
            if (invoiceList.size > 0) {
                fragment.selectedOrder = invoiceList[0]
            }
            if (fragment.selectedOrder == null) return
            val dialog = fragment.reviewDialog
            // Enables the pre-order sound, which either dialog action later turns off.
            fragment.soundPlayer.setPreorderSoundEnabled(true)
            fragment.soundPlayer.playPrepareSound()
            dialog.show()
            // The order info is filled in after the dialog is shown, using the pushed number and
            // the matched order.
            dialog.showOrderInfo(orderNum, fragment.selectedOrder)
        }

        private fun onQueryResult(fragment: OrdersFragment, orders: List<Order>?) {
            // The loading bar is hidden on every outcome; a null or empty result gives the
            // no-order toast.
            fragment.hideLoading()
            if (orders == null || orders.isEmpty()) {
                fragment.context?.let {
                    Toast.makeText(
                        it,
                        fragment.getString(R.string.search_error_no_order),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return
            }
            val activity: Activity? = fragment.activity
            if (activity != null) {
                activity.startActivityNoExtras(OrderItemActivity::class.java)
                // The first order is posted sticky after the activity starts, so a subscriber
                // there that registers later still receives it; any further results are not passed
                // on.
                EventBusManager.getDefault().postSticky(orders[0])
            }
        }

        private fun onQueryError(fragment: OrdersFragment, e: Throwable) {
            // An error shows the same no-order toast as an empty result.
            fragment.hideLoading()
            fragment.context?.let {
                Toast.makeText(
                    it,
                    fragment.getString(R.string.search_error_no_order),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun queryOrder(orderNumber: String) {
        // The loading bar stays visible until onQueryResult or onQueryError hides it.
        showLoading()
        AppSession.default.queryOrderByOrderNum(orderNumber)
            .subscribe(
                { list -> onQueryResult(this, list) },
                { e -> onQueryError(this, e) })
    }

    override fun getLayoutId() = R.layout.fragment_container_orders


    fun refreshChildFragments() {
        // 获取 ViewPager2 中的所有子 Fragment
        val childFragments = childFragmentManager.fragments

        // 遍历并调用子 Fragment 的刷新方法
        for (fragment in childFragments) {
            // Every child fragment must be an OrderListFragment, because this cast throws
            // otherwise.
            val listFragment = fragment as OrderListFragment
            if (!listFragment.isDetached) { // 确保 Fragment 不处于 detached 状态
                listFragment.refreshOrdersIfEmpty(false)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun verifyCurrentOrder() {
        // The list is chosen by currentTab at call time, not by the tab the order came from.
        val orderListFragment = tabFragments[currentTab] as OrderListFragment
        val order = this.selectedOrder ?: return
        // Fetches the restaurant first, then checks the order for it. Success and error both go to
        // companion helpers that take this fragment as a parameter.
        AppSession.default.fetchRestaurant()
            .flatMap({ restaurant: Restaurant ->
                fetchCheckedOrders(
                    this,
                    order,
                    restaurant
                )
            })
            .subscribe({ listOrder ->
                verifyOrderStatus(
                    this,
                    orderListFragment, order, listOrder
                )
            }) { e -> onVerifyError(this, e) }
    }


}
