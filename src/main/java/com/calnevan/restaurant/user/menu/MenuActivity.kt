/*
 * Loads a restaurant's categories and dishes and shows them on two tabbed MenuAllFragment pages:
 * every dish on one, and only dishes whose isAvailable is false on the other. The header and
 * bottom panels switch between a normal mode, an edit mode and an edit-all mode. onAfterCreate
 * reads restaurantId and calls loadMenuData, which zips the two session requests, sorts both lists
 * by priority and hands them to refreshFragments, which updates both pages and their tab badges.
 * Button clicks set actionMode and post numbered DishCountEvent codes on the event bus for the
 * fragments. The fragments answer with DishCountChangedEvent, which onEvent handles only between
 * onStart and onStop; selectedTab, actionMode and editPosition are the shared state all these
 * paths read.
 */
package com.calnevan.restaurant.user.menu

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.calnevan.restaurant.R
import com.calnevan.restaurant.ViewIds
import com.calnevan.restaurant.base.BaseActivity
import com.calnevan.restaurant.common.EventBusManager
import com.calnevan.restaurant.common.LanguageHelper
import com.calnevan.restaurant.common.StringResources
import com.calnevan.restaurant.common.dpToPx
import com.calnevan.restaurant.common.ToastExtensionsKt.showToast
import com.calnevan.restaurant.common.startActivityNoExtras
import com.calnevan.restaurant.common.api.AppSession
import com.calnevan.restaurant.common.event.DishCountChangedEvent
import com.calnevan.restaurant.common.event.DishCountEvent
import com.calnevan.restaurant.common.log.AppLogger
import com.calnevan.restaurant.common.view.ScaleTransitionPagerTitleView
import com.calnevan.restaurant.common.view.bindScaleIndicator
import com.calnevan.restaurant.common.view.setFragmentsWithLifecycle
import com.calnevan.restaurant.model.ItemCategory
import com.calnevan.restaurant.model.MenuItem
import com.calnevan.restaurant.user.menu.dialog.DishDeleteDialog
import com.calnevan.restaurant.util.Logger
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import io.reactivex.rxkotlin.Observables

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView
import org.greenrobot.eventbus.Subscribe

class MenuActivity : BaseActivity() {

    /**
     * Set by event 1011 in onEvent. It is sent as the "pos" extra to the add screen and passed
     * into every reload from onActivityResult.
     */
    private var editPosition = 0
    /**
     * Written only by setHeaderMode. The rightText click handler checks it before actionMode, so
     * header edit mode wins over modes 1 and 2.
     */
    private var inEditMode = false
    /**
     * Index of the current page: 0 for all dishes, 1 for unavailable dishes. setPanelVisibility
     * reads it to decide whether the take-down button is shown.
     */
    var selectedTab: Int = 0
    /**
     * 0 is normal, 1 is set by the edit button and 2 by the edit-all button. The back button
     * leaves the screen only when this is 0.
     */
    var actionMode: Int = 0

    private var categories: MutableList<ItemCategory> = mutableListOf()

    private var foods: MutableList<MenuItem> = mutableListOf()

    /**
     * refreshFragments casts these by index, so their order must match tabTitles and the badge
     * positions 0 and 1.
     */
    private val fragments = ArrayList<Fragment>().apply {
        add(MenuAllFragment.FACTORY.newInstance(0))
        add(MenuAllFragment.FACTORY.newInstance(1))
    }

    private val tabTitles = arrayListOf(
        StringResources.getString(R.string.selectAllCategory),
        StringResources.getString(R.string.menuDownCategory)
    )

    /**
     * Built on first use. initData configures it, so in practice it is created when the screen is
     * set up.
     */
    val deleteDialog by lazy { DishDeleteDialog(this) }

    private var restaurantId = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_menu_contain
    }

    /**
     * In edit mode it hides the back button, add button, title and both bottom panels, and shows
     * rightText with rightT. Otherwise it restores the normal bar with the normal panel. The
     * search layout is visible either way.
     */
    fun setHeaderMode(rightT: String = StringResources.getString(R.string.cancel), editMode: Boolean = true) {
        inEditMode = editMode
        if (editMode) {
            findViewById<ImageView>(ViewIds.backButton).visibility = View.GONE
            findViewById<FrameLayout>(ViewIds.editPanel).visibility = View.GONE
            findViewById<FrameLayout>(ViewIds.normalPanel).visibility = View.GONE
            findViewById<ImageView>(ViewIds.addDishButton).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.searchLayout).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.titleText).visibility = View.GONE
            findViewById<TextView>(ViewIds.rightText).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.rightText).text = rightT
        } else {
            findViewById<ImageView>(ViewIds.backButton).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.addDishButton).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.searchLayout).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.titleText).visibility = View.GONE
            findViewById<TextView>(ViewIds.rightText).visibility = View.GONE

            findViewById<FrameLayout>(ViewIds.editPanel).visibility = View.GONE
            findViewById<FrameLayout>(ViewIds.normalPanel).visibility = View.VISIBLE
        }
    }

    /**
     * When showNormalBar is true, it shows the add button and search. When false, it shows title
     * and rightT instead. It then calls setPanelVisibility with panels enabled, so a false value
     * brings up the edit panel.
     */
    fun setTopBar(title: String = StringResources.getString(R.string.selectDish), rightT: String = StringResources.getString(R.string.cancel), showNormalBar: Boolean = true) {
        if (showNormalBar) {
            findViewById<ImageView>(ViewIds.addDishButton)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.searchLayout)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.titleText)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.rightText)?.visibility = View.GONE
        } else {
            findViewById<ImageView>(ViewIds.addDishButton)?.visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.searchLayout)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.titleText)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.rightText)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.titleText)?.text = title
            findViewById<TextView>(ViewIds.rightText)?.text = rightT
        }
        setPanelVisibility(showNormalBar)
    }

    // Shows either the normal bottom panel or the edit panel; hides both when showPanels is false
    fun setPanelVisibility(showNormalBar: Boolean = false, showPanels: Boolean = true) {
        if (showPanels) {
            if (showNormalBar) {
                findViewById<FrameLayout>(ViewIds.editPanel).visibility = View.GONE
                findViewById<FrameLayout>(ViewIds.normalPanel).visibility = View.VISIBLE
            } else {
                findViewById<FrameLayout>(ViewIds.editPanel).visibility = View.VISIBLE
                findViewById<FrameLayout>(ViewIds.normalPanel).visibility = View.GONE
                // Tab 1 already lists only unavailable dishes, so the take-down action is offered
                // only on other tabs.
                if (selectedTab == 1) {
                    findViewById<TextView>(ViewIds.takeDownButton).visibility = View.GONE
                } else {
                    findViewById<TextView>(ViewIds.takeDownButton).visibility = View.VISIBLE
                }
            }
        } else {
            findViewById<FrameLayout>(ViewIds.editPanel).visibility = View.GONE
            findViewById<FrameLayout>(ViewIds.normalPanel).visibility = View.GONE
        }
    }

    /**
     * Wires every click handler and the dialog, then shows the normal bar and builds the tabs.
     * Data is loaded later, in onAfterCreate.
     */
    override fun initData(arguments: Bundle?) {
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener { view: View ->
            if (0 == actionMode) {
                finish()
            } else {
                deleteDialog.show()
                deleteDialog.showContent(StringResources.getString(R.string.dishAbondChange))
            }
        }
        findViewById<ImageView>(ViewIds.addDishButton).setOnClickListener {
            // Request code 410. onActivityResult reloads the menu only when this returns result
            // 10.
            val originIntent = Intent(this, MenuDetailAddActivity::class.java)
            originIntent.putExtra("pos", editPosition)
            startActivityForResult(originIntent, 410)
        }
        val addBt = findViewById<TextView>(ViewIds.menuTypeButton)
        // French gets a taller button (95×50 dp) than other languages (95×36 dp); the width is the
        // same.
        if (LanguageHelper.INSTANCE.isFrench()) {
            AppLogger.instance.log("Language.isFrench:" + LanguageHelper.INSTANCE.isFrench())
            addBt.setLayoutParams(RelativeLayout.LayoutParams(dpToPx(95.0f), dpToPx(50.0f)))
        } else {
            addBt.setLayoutParams(RelativeLayout.LayoutParams(dpToPx(95.0f), dpToPx(36.0f)))
        }

        addBt.setOnClickListener { view: View ->
            val restaurant = AppSession.default.restaurant
            // Without a restaurant in the session there is no id to pass, so only an error toast
            // is shown.
            if (null == restaurant) {
                showToast(this, StringResources.getString(R.string.errorMessage))
            } else {
                val intent = Intent(this, MenuTypeActivity::class.java)
                intent.putExtra("restaurantId", restaurant.id)
                // Request code 1010. A reload happens only if the result carries
                // can_refresh_foodmanager equal to 1.
                startActivityForResult(intent, 1010)
            }
        }

        findViewById<TextView>(ViewIds.rightText).setOnClickListener {
            // Mode 1 cancels with event 1005 and mode 2 finishes with event 1006. Both return to
            // the normal bar and mode 0.
            if (inEditMode) {
                setHeaderMode(editMode = false)
                refreshFragments()
            } else if (1 == actionMode) {
                actionMode = 0
                setTopBar()
                EventBusManager.getDefault().post(DishCountEvent(1005, selectedTab))
            } else if (2 == actionMode) {
                setTopBar()
                actionMode = 0
                EventBusManager.getDefault().post(DishCountEvent(1006, selectedTab))
            }
        }

        // A failure while wiring the search click is logged and does not stop the rest of
        // initData.
        try {
            val searchTextView = findViewById<LinearLayout>(ViewIds.searchLayout)
            searchTextView?.setOnClickListener { v: View? ->
                startActivityNoExtras(FoodSearchActivity::class.java)
            }
        } catch (e: Exception) {
            AppLogger.instance.log("search_text9999: a" + e.message)
        }

        // The user must pick one of the dialog's choices; tapping outside does not close it.
        deleteDialog.setCanceledOnTouchOutside(false)
        // Index 0 discards the edit, the same as cancelling mode 1. Index 1 only closes the
        // dialog and keeps the edit mode.
        deleteDialog.setCollectAction { item: View, index: Int, position: Int ->
            if (0 == index) {
                actionMode = 0
                setTopBar()
                EventBusManager.getDefault().post(DishCountEvent(1005, selectedTab))
            } else if (1 == index) {
                deleteDialog.dismiss()
            }
        }

        // Starts in the normal bar with the normal bottom panel.
        setTopBar()
        setupTabs()
    }

    override fun onAfterCreate() {
        // Falls back to "" when the extra is absent. The value is passed to both session requests
        // in loadMenuData.
        restaurantId = intent?.extras?.getString("restaurantId", "") ?: ""
        loadMenuData()
    }

    fun setupTabs() {
        // Attaches the two fragments to the pager. The offscreen limit equals the fragment count
        // (2), so neither page is dropped while the other is shown, and refreshFragments can
        // update both.
        val foodViewPaper = findViewById<ViewPager2>(ViewIds.viewPager)
        foodViewPaper.setFragmentsWithLifecycle(supportFragmentManager,
            lifecycle, fragments, false)
        foodViewPaper.offscreenPageLimit = fragments.size
        // On a tab change it first posts 1005 with the old selectedTab and editPosition, so the
        // page being left cancels its edit. It then stores the new index, resets actionMode and
        // restores the normal bar. Every tab except 0 has its toolbar menu cleared.
        findViewById<MagicIndicator>(ViewIds.magicIndicator).bindScaleIndicator(
            foodViewPaper,
            mStringList = tabTitles,
            selectedColor = R.color.FC5B3F,
            normalColor = R.color.d201F21,
            adjustMode = false,
            action = {
                EventBusManager.getDefault().post(DishCountEvent(1005, selectedTab, editPosition))
                selectedTab = it
                actionMode = 0
                setTopBar()
                if (selectedTab != 0) {
                    Logger().log("000 hasVisibleItems menu")
                    findViewById<Toolbar>(ViewIds.toolbar).menu.clear()
                } else {
                    findViewById<Toolbar>(ViewIds.toolbar).menu.hasVisibleItems()
                    Logger().log("hasVisibleItems menu")
                }
            }
        )

        findViewById<TextView>(ViewIds.editButton).setOnClickListener {
            // Edit button: mode 1, event 1001, and the bar shows the title with the default cancel
            // text plus the edit panel.
            actionMode = 1
            EventBusManager.getDefault().post(DishCountEvent(1001, selectedTab))
            setTopBar(showNormalBar = false)
        }
        findViewById<TextView>(ViewIds.editAllButton).setOnClickListener {
            actionMode = 2
            EventBusManager.getDefault().post(DishCountEvent(1002, selectedTab))
            // Edit-all shows a save label, then the next call hides both panels, so this mode has
            // no bottom panel.
            setTopBar(StringResources.getString(R.string.menudetail),
                StringResources.getString(R.string.save), false)
            setPanelVisibility(false, showPanels = false)
        }
        findViewById<TextView>(ViewIds.batchActionButton).setOnClickListener {
            // Batch action (1003) and take-down (1004) only notify the current tab's fragment;
            // actionMode is left unchanged.
            EventBusManager.getDefault().post(DishCountEvent(1003, selectedTab))
        }
        findViewById<TextView>(ViewIds.takeDownButton).setOnClickListener {
            EventBusManager.getDefault().post(DishCountEvent(1004, selectedTab))
        }
    }

    /**
     * Page 0 gets the full food list and page 1 only the items whose isAvailable is false. Each
     * badge shows its page's count. For example, 12 dishes with 3 unavailable give badges 12 and
     * 3.
     */
    fun refreshFragments(editPosition: Int = 0) {
        (fragments[0] as MenuAllFragment).setData(categories, foods, editPosition ,false, selectedTab, "")
        val unavailableFoods = foods.filter { !it.isAvailable }.toMutableList()
        (fragments[1] as MenuAllFragment).setData(categories, unavailableFoods, editPosition, false, selectedTab, "")

        updateEdgeBadge(0, foods.size)
        updateEdgeBadge(1, unavailableFoods.size)
    }

    fun loadMenuData(editPosition: Int = 0) {
        // The "menu_edit" trace is stopped in both the success and error callbacks.
        val perf = Firebase.performance.newTrace("menu_edit")
        perf.start()
        showProgressDialog()
        // zip emits once both requests have emitted, as a pair: first the categories, then the
        // foods.
        Observables.zip(AppSession.default.getCategories(restaurantId),
            AppSession.default.getFoods(restaurantId)).subscribe({
            dismissProgressDialog()
            perf.stop()
            try {
                categories = it.first.toMutableList()
                if (categories.size > 1) {
                    // Arguments are swapped so the sort is by descending priority. For example,
                    // priorities 1, 5, 3 become 5, 3, 1.
                    categories.sortWith { menu1, menu2 ->
                        compareValues(menu2.priority, menu1.priority)
                    }
                }
                foods = it.second.toMutableList()
                AppLogger.instance.log("restaurant!!.foods----:" + foods.size + "，categories：" + categories.size + " ")
                foods.sortWith { menu1, menu2 -> compareValues(menu2.priority, menu1.priority)}
                // Dishes with an empty category id get an extra catch-all category
                val array = foods.filter { it.categoryId == "" }.toTypedArray()
                if (array.isNotEmpty()) {
                    // Appended after sorting, so the extra category always ends up last in the
                    // list.
                    val itemCategory = ItemCategory()
                    itemCategory.nameFR = "Autre"
                    itemCategory.name = "未分类"
                    categories.add(itemCategory)
                }
                refreshFragments(editPosition)
            } catch (e: Exception) {
                // Any error while processing is only logged, and the pages keep their previous
                // data.
                AppLogger.instance.log("requestData restaurant:" + e + " ")
            }
        }, {
            AppLogger.instance.log("requestData:" + it.message + " ")
            dismissProgressDialog()
            showMessage(it.message)
            perf.stop()
        })
    }

    /**
     * Every matching result reloads with the current editPosition. Request 110 reloads on result
     * 302 or 305, 410 on 10, and 1010 when the extra equals 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.instance.log("onActivityResult:" + resultCode + " ")
        if (110 == requestCode) {
            if (302 == resultCode) {
                loadMenuData(editPosition)
            }
            if (305 == resultCode) {
                loadMenuData(editPosition)
            }
        }
        if (410 == requestCode) {
            if (10 == resultCode) {
                loadMenuData(editPosition)
            }
        }
        if (1010 == requestCode) {
            val canRefresh = data?.getIntExtra("can_refresh_foodmanager", 0)
            AppLogger.instance.log("onActivityResult:" + canRefresh)
            if (null != canRefresh && 1 == canRefresh) {
                loadMenuData(editPosition)
            }
        }
    }

    /**
     * Used as a badge listener: state 0 paints the badge in the selected tab color and 1 in the
     * normal one. Any other state leaves the color as it is.
     */
    inner class TabColorListener(private val textView: TextView, private val activity: MenuActivity): (Int, Int) -> Unit {
        override fun invoke(state: Int, totalCount: Int) {
            when (state) {
                0 -> {
                    textView.setTextColor(activity.resources.getColor(R.color.FC5B3F))
                }
                1 -> {
                    textView.setTextColor(activity.resources.getColor(R.color.d201F21))
                }
            }

        }

    }

    /**
     * Each call inflates a fresh badge TextView showing totalCount and sets it on the title at
     * that position, replacing the previous badge. The color listener makes the badge follow the
     * tab's selected state. An exception, for example from a title view of another type, skips the
     * update.
     */
    fun setBadgeCount(commonNavigator: CommonNavigator, position: Int, totalCount: Int) {
        try {
            val textV = LayoutInflater.from(this).inflate(R.layout.order_count_badge_layout, null) as TextView
            textV.text = "" + totalCount
            textV.setTextSize(13f)
            textV.setTextColor(resources.getColor(R.color.d201F21))
            val badgePagerTitleView: BadgePagerTitleView = commonNavigator.getPagerTitleView(position) as BadgePagerTitleView
            val titleView = badgePagerTitleView.innerPagerTitleView
            (titleView as ScaleTransitionPagerTitleView).setBadgeChangeListenr(TabColorListener(textV, this))

            badgePagerTitleView.setBadgeView(textV)
        } catch (_: java.lang.Exception) {
        }
    }

    /**
     * Only types 0 and 1 have an effect, and the type is used directly as the tab position. A
     * missing or non-CommonNavigator navigator throws, and the error is logged.
     */
    fun updateEdgeBadge(type: Int, count: Int) {
        try {
            AppLogger.instance.log("updateEdge type:" + type)
            if (0 == type || 1 == type) {
                val magicIndicators = findViewById<MagicIndicator>(ViewIds.magicIndicator)
                val commonNavigator = magicIndicators?.navigator as CommonNavigator
                when (type) {
                    0 -> {
                        setBadgeCount(commonNavigator, type, count)
                    }
                    1 -> {
                        setBadgeCount(commonNavigator, type, count)
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.instance.log("updateEdge:" + e.message)
        }
    }

    @Subscribe
    fun onEvent(messageEvent: DishCountChangedEvent) {
        AppLogger.instance.log("DishManagerEvent ::" + messageEvent.type)
        if (1011 == messageEvent.type) {
            this.editPosition = messageEvent.value
        } else if (1007 == messageEvent.type) {
            if (selectedTab == messageEvent.tab) {
                actionMode = 0
                if (0 == messageEvent.value) {
                    loadMenuData(editPosition)
                } else {
                    loadMenuData(messageEvent.value)
                }
                setTopBar()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Events are received only between onStart and onStop. Results from started screens arrive
        // through onActivityResult instead.
        EventBusManager.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusManager.getDefault().unregister(this)
    }
}
