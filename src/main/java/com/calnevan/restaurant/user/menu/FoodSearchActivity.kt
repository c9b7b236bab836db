/*
 * Shows a restaurant's menu items filtered by a typed search, split over two tabs: every match,
 * and only the matches that are not available. loadData fetches categories and items together from
 * AppSession, sorts both by descending priority and reruns any search already in the box.
 * searchFoods filters the items, and refreshFragments hands the result to the two MenuAllFragment
 * pages and writes their counts as tab badges. Typing is debounced through mHandler, while the
 * keyboard's search action searches at once. EventBus events and some activity results trigger a
 * reload, and the event subscription lasts from onStart to onStop.
 */
package com.calnevan.restaurant.user.menu

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.calnevan.restaurant.R
import com.calnevan.restaurant.base.BaseActivity
import com.calnevan.restaurant.common.EventBusManager
import com.calnevan.restaurant.common.StringResources
import com.calnevan.restaurant.common.api.AppSession
import com.calnevan.restaurant.common.event.DishCountChangedEvent
import com.calnevan.restaurant.common.event.DishCountEvent
import com.calnevan.restaurant.common.log.AppLogger
import com.calnevan.restaurant.common.view.ScaleTransitionPagerTitleView
import com.calnevan.restaurant.common.view.bindScaleIndicator
import com.calnevan.restaurant.common.view.setFragmentsWithLifecycle
import com.calnevan.restaurant.model.ItemCategory
import com.calnevan.restaurant.model.MenuItem
import com.calnevan.restaurant.util.Logger
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import io.reactivex.rxkotlin.Observables

import org.greenrobot.eventbus.Subscribe

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

import java.util.Locale

class FoodSearchActivity : BaseActivity() {
    /**
     * Tab titles, in the same order as fragments: index 0 is the all-items page and index 1 the
     * unavailable page, which refreshFragments and updateEdge rely on.
     */
    private val categoryTitles: ArrayList<String> = arrayListOf()
    private val fragments: ArrayList<Fragment> = arrayListOf()
    /**
     * Stays empty when AppSession has no current restaurant; it is passed unchanged to both
     * fetches.
     */
    private var restaurantId: String = ""
    private var categories: MutableList<ItemCategory> = mutableListOf()
    private var foods: MutableList<MenuItem> = mutableListOf()
    /**
     * Result of the latest search; it starts empty and is only filled by searchFoods, so the pages
     * get no items until a search runs.
     */
    private var filteredFoods: MutableList<MenuItem> = mutableListOf()

    /**
     * Last tab chosen in the indicator, forwarded to the fragments on each refresh.
     */
    private var selectedPage: Int = 0
    private var selectedPosition: Int = 0

    /**
     * Pages and titles are built when the activity object is constructed, before any view exists,
     * so setupTabs can bind them in initData.
     */
    init {
        fragments.add(MenuAllFragment.FACTORY.newInstance(0))
        fragments.add(MenuAllFragment.FACTORY.newInstance(1))
        categoryTitles += arrayListOf(
            StringResources.getString(R.string.selectAllCategory),
            StringResources.getString(R.string.menuDownCategory),
        )
    }

    /**
     * Inflates a fresh badge on each call and sets it on the tab in place of the previous one. Any
     * exception, such as a title view that is not a BadgePagerTitleView, is swallowed and the tab
     * gets no new badge.
     */
    fun showBadge(commonNavigator: CommonNavigator, position: Int, count: Int) {
        try {
            val countBadgeBg = LayoutInflater.from(this).inflate(R.layout.order_count_badge_layout, null) as TextView
            countBadgeBg.text = "" + count
            countBadgeBg.textSize = 13f
            countBadgeBg.setTextColor(resources.getColor(R.color.d201F21))
            val badgePagerTitleView = commonNavigator.getPagerTitleView(position) as BadgePagerTitleView
            val pagerTitleView = badgePagerTitleView.innerPagerTitleView as ScaleTransitionPagerTitleView
            // The title view reports a color code as the tab changes state: 0 switches the badge
            // to the color setupTabs uses for the selected title, 1 back to the normal color, and
            // other codes leave it as is.
            pagerTitleView.setBadgeChangeListenr { color, isSelect ->
                when(color) {
                    0 -> {
                        countBadgeBg.setTextColor(resources.getColor(R.color.FC5B3F))
                    }
                    1-> {
                        countBadgeBg.setTextColor(resources.getColor(R.color.d201F21))
                    }
                }

            }
            badgePagerTitleView.setBadgeView(countBadgeBg)
        } catch (e: Exception) {

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_menu_search_contain
    }


    /**
     * Reads the restaurant before loadData, since both fetches are keyed by restaurantId.
     */
    override fun onAfterCreate() {
        val rst = AppSession.default.restaurant
        restaurantId = rst?.id ?: ""
        loadData()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The right-hand title text, set to the cancel string by showRightText, closes the screen.
        findViewById<TextView>(R.id.title_right_text).setOnClickListener {
            this.finish()
        }

        try {
            val edittext = findViewById<EditText>(R.id.food_search_text)
            if (edittext != null) {
                edittext.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    // Each edit drops the pending search message and queues a new one 1000 ms out,
                    // so typing "soup" quickly runs a single search for "soup" one second after
                    // the last key. This path does not trim the text.
                    override fun afterTextChanged(s: Editable?) {
                        val searchMessage = mHandler.obtainMessage()
                        searchMessage.what = 1000
                        searchMessage.obj = s.toString()
                        //先移除消息
                        mHandler.removeMessages(1000)
                        mHandler.sendMessageDelayed(searchMessage, 1000)
                    }

                })
                // The keyboard search action runs the search at once with trimmed text and
                // consumes the action; other actions return false so default handling proceeds.
                edittext.setOnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        AppLogger.instance.log("000000 :" + v.text)
                        val word = v.text?.trim()?.toString() ?: ""
                        searchFoods(word)
                        return@setOnEditorActionListener true
                    }
                    return@setOnEditorActionListener false
                }
            }
        } catch (e: Exception) {
            AppLogger.instance.log("food_search_text: a" + e.message)
        }

        showRightText()
        setupTabs()
    }

    /**
     * Lowercases with the device locale, then folds only the listed French accented letters to
     * their plain letters, leaving other accents as they are. Because lowercasing runs first,
     * capital accented letters are folded too.
     */
    fun removeAccents(textFr: String): String {
        return textFr.lowercase(Locale.getDefault())
            .replace("\u00e0", "a")
            .replace("\u00e2", "a")
            .replace("\u00e4", "a")
            .replace("\u00e8", "e")
            .replace("\u00e9", "e")
            .replace("\u00ea", "e")
            .replace("\u00eb", "e")
            .replace("\u00ee", "i")
            .replace("\u00ef", "i")
            .replace("\u00f4", "o")
            .replace("\u00f9", "u")
            .replace("\u00fb", "u")
            .replace("\u00fc", "u")
            .replace("\u00e7", "c")
    }

    fun matchesIgnoreAccents(modelData:String? , searchText: String): Boolean {
        if(modelData == null) return false

        // Both sides are folded, so searching "Creme" matches nameFR "Crème brûlée", as "creme" is
        // found in "creme brulee".
        return removeAccents(modelData).contains(removeAccents(searchText))
    }



    fun searchFoods(searchText: String) {
        // The name check is a plain case-sensitive contains; only nameFR is matched ignoring case
        // and accents. Items with a null nameFR can still match by name.
        val foodList = foods.filter { it.name.contains(searchText) || matchesIgnoreAccents(it.nameFR , searchText)}
        filteredFoods = foodList.toMutableList()
        AppLogger.instance.log("getSearchFoodList hhh:" + filteredFoods.size)

        refreshFragments(searchText)
    }


    /**
     * Runs on the main looper, so the delayed search and the fragment updates it makes happen on
     * the UI thread.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what){
                1000->{
                    searchFoods(msg.obj as String)
                }
            }
        }
    }

    /**
     * Shows the progress dialog and a Firebase performance trace while the fetch runs; both are
     * closed in the success callback and in the error callback.
     */
    fun loadData(position:Int=0) {
        var trace = Firebase.performance.newTrace("menu_edit")
        trace?.start()

        this.showProgressDialog()
        // zip waits for both requests and emits them as one pair, so on success categories and
        // items are replaced together. An error from either request goes to the error callback,
        // which shows its message.
        Observables.zip(
            AppSession.default.getCategories(restaurantId),
            AppSession.default.getFoods(restaurantId)
        ).subscribe(
            { t: Pair<List<ItemCategory>, List<MenuItem>> ->
                this.dismissProgressDialog()
                trace?.stop()
                try {
                    // This replaces categories and foods, then runs the search in the box again.
                    val cMutableList = mutableListOf<ItemCategory>()
                    cMutableList.addAll(t.first)
                    // Sorted by descending priority (c2 compared with c1), so priorities 1, 5, 3
                    // become 5, 3, 1; a list of zero or one entry is kept as it is.
                    categories = if (cMutableList.size > 1) {
                        cMutableList.sortWith { c1, c2 ->
                            c2.priority.compareTo(c1.priority)
                        }
                        cMutableList
                    } else {
                        cMutableList
                    }

                    foods = mutableListOf<MenuItem>()
                    foods.addAll(t.second)
                    AppLogger.instance
                        .log("restaurant!!.foods----:" + foods.size + "\uff0ccategories\uff1a" + categories.size + " ")
                    // Same descending priority order as the categories; the list is rebuilt from
                    // the response each time rather than merged.
                    foods.sortWith { c1, c2 ->
                        c2.priority.compareTo(c1.priority)
                    }
                    // An empty box skips searchFoods, so filteredFoods and the pages keep their
                    // previous contents after a reload.
                    val word = findViewById<EditText>(R.id.food_search_text).text.trim().toString()
                    if (word.isNotEmpty()) searchFoods(word)
                } catch (e: Exception) {
                    AppLogger.instance.log("requestData restaurant:" + e + " ")
                }

            },
            { t: Throwable ->
                AppLogger.instance.log("requestData:" + t.message + " ")
                this.dismissProgressDialog()
                this.showMessage(t.message)
                trace?.stop()
            }
        )
    }


    fun setSelectedPage(position: Int) {
        selectedPage = position
    }

    /**
     * Binds the prebuilt pages to the pager and the titles to the indicator; it needs the layout's
     * views, so it runs at the end of initData.
     */
    fun setupTabs() {
        val viewPager = findViewById<ViewPager2>(R.id.view_pager)
        viewPager.setFragmentsWithLifecycle(supportFragmentManager, lifecycle, fragments)
        // An offscreen limit equal to the page count lets the pager keep both pages loaded at
        // once.
        viewPager.offscreenPageLimit = fragments.size
        val magicIndicator = findViewById<MagicIndicator>(R.id.magic_indicator)
        magicIndicator.bindScaleIndicator(
            viewPager,
            mStringList = categoryTitles,
            selectedColor = R.color.FC5B3F,
            normalColor = R.color.d201F21,
            adjustMode = false
        ) { position ->
            setSelectedPage(position)
            // Each tab change posts DishCountEvent 1005; onEvent in this class only reacts to
            // 1008, so it does nothing with this one.
            EventBusManager.getDefault().post(DishCountEvent(1005));
            // Any tab other than the first clears the toolbar menu.
            if(position != 0){
                Logger().log("000 hasVisibleItems menu")

                findViewById<Toolbar>(R.id.toolbar).menu.clear()
            }else{
                findViewById<Toolbar>(R.id.toolbar).menu.hasVisibleItems()
                Logger().log("hasVisibleItems menu")

            }
        }
    }

    /**
     * Switches the title bar into search mode: the title elements are hidden, the search layout is
     * shown and the right text is set to rightT, the cancel string by default.
     */
    fun showRightText(rightT: String = StringResources.getString(R.string.cancel), z1: Boolean = true) {
        findViewById<View>(R.id.title_image).visibility = View.GONE
        findViewById<View>(R.id.title_layout).visibility = View.GONE
        findViewById<View>(R.id.title_container).visibility = View.GONE
        findViewById<View>(R.id.title_icon).visibility = View.GONE
        findViewById<View>(R.id.search_layout).visibility = View.VISIBLE
        findViewById<View>(R.id.title_text).visibility = View.GONE
        findViewById<TextView>(R.id.title_right_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.title_right_text).text = rightT
    }


    /**
     * Answers a 1008 event by posting 1005, the same code sent on each tab change.
     */
    @Subscribe
    fun onEvent(dishCountEvent: DishCountEvent){
        AppLogger.instance.log("DishManagerEvent :0:" + dishCountEvent.type)
        if(1008 == dishCountEvent.type) {
            EventBusManager.getDefault().post(DishCountEvent(1005));
        }
    }

    /**
     * Registering here and unregistering in onStop keeps both onEvent handlers inactive while the
     * activity is stopped, so a 1007 reload cannot start then.
     */
    override fun onStart() {
        super.onStart()
        EventBusManager.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusManager.getDefault().unregister(this)
    }


    /**
     * A 1007 event reloads categories and items, passing the event's value as the position.
     */
    @Subscribe
    fun onEvent(dishCountEvent: DishCountChangedEvent){
        AppLogger.instance.log("DishManagerEvent :0:" + dishCountEvent.type)
        if(1007 == dishCountEvent.type) {
            loadData(dishCountEvent.value)
        }
    }

    /**
     * Request 110 with result 302 or 305, and request 410 with result 10, each trigger a full
     * reload; any other pair is only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.instance.log("onActivityResult:$resultCode ")
        if (requestCode == 110) {
            if (resultCode == 302) {
                loadData(selectedPosition)
            }
            if (resultCode == 305) {
                loadData(selectedPosition)
            }
        }

        if (requestCode == 410) {
            if (resultCode == 10) {
                loadData(selectedPosition)
            }
        }
    }

    /**
     * Rebuilds both pages from filteredFoods: page 0 receives every match and page 1 only the
     * matches whose isAvailable is false, each with the categories, selectedPage and search text.
     * showRightText runs first to keep the bar in search mode.
     */
    fun refreshFragments(searchText :String="",  position:Int=0 ){

        showRightText()
        (fragments[0] as MenuAllFragment).setData(
            categories, filteredFoods, position, true, selectedPage, searchText
        )

        (fragments[0] as MenuAllFragment).setData(
            categories, filteredFoods, position, true, selectedPage, searchText
        )

        // Example: 5 matches of which 2 are unavailable give badge 5 on the first tab and 2 on the
        // second.
        val unavailableFoods = filteredFoods.filter { i -> !i.isAvailable }
        (fragments[1] as MenuAllFragment).setData(
            categories, unavailableFoods, position, true, selectedPage, searchText
        )

        this.updateEdge(0, filteredFoods.size);
        this.updateEdge(1, unavailableFoods.size);
    }

    /**
     * Only types 0 and 1 change anything, and each type is used directly as the tab index for its
     * badge.
     */
    fun updateEdge(type:Int, count:Int){
        try {
            AppLogger.instance.log("updateEdge type:" + type)
            if (type == 0 || type == 1) {
                val magicIndicator = findViewById<MagicIndicator>(R.id.magic_indicator)
                // If the indicator or its navigator is missing, or is another navigator type, the
                // cast throws and the catch only logs it.
                val commonNavigator = magicIndicator?.navigator as CommonNavigator

                when (type) {
                    0 -> {
                        //更新全部的 数量
                        showBadge(commonNavigator, type, count);
                    }

                    1 -> {
                        //更新售完的 数量
                        showBadge(commonNavigator, type, count);
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.instance.log("updateEdge:" + e.message)
        }
    }

}
