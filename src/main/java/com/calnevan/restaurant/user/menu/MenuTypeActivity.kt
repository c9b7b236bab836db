/*
 * Shows a restaurant's menu categories in a swipe-and-drag list, and lets the user reorder, pin,
 * delete and edit them. onAfterCreate loads categories and foods together through AppSession.
 * onCategoriesLoaded counts the foods in each category, sorts the categories by descending
 * priority and keeps a copy in allCategories as the snapshot to restore. Toggling edit mode swaps
 * the layouts and enables long-press drag; when a drag or swipe ends, priorities are renumbered
 * through AppSession.updateCategoryPriority. Save calls commitBatch and reloads, while abandon and
 * back restore the snapshot and call clearBatch. EventBus registration in initData is paired with
 * unregistering in onDestroy.
 */
package com.calnevan.restaurant.user.menu

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calnevan.restaurant.R
import com.calnevan.restaurant.ViewIds
import com.calnevan.restaurant.base.BaseActivity
import com.calnevan.restaurant.common.EventBusManager
import com.calnevan.restaurant.common.StringResources
import com.calnevan.restaurant.common.api.AppSession
import com.calnevan.restaurant.common.event.CategoryUpdateEvent
import com.calnevan.restaurant.common.log.AppLogger
import com.calnevan.restaurant.common.startActivityWithBundle
import com.calnevan.restaurant.model.ItemCategory
import com.calnevan.restaurant.model.MenuItem
import com.calnevan.restaurant.user.menu.adapter.MenuTypeContentAdapter
import com.calnevan.restaurant.user.menu.dialog.DishDeleteDialog
import com.calnevan.restaurant.util.ListUtils
import com.calnevan.restaurant.weight.CustomToolBar
import com.yanzhenjie.recyclerview.OnItemClickListener
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener
import com.chad.library.adapter.base.BaseQuickAdapter
import io.reactivex.rxkotlin.Observables
import org.greenrobot.eventbus.Subscribe
import java.util.Collections

class MenuTypeActivity : BaseActivity(), OnItemClickListener, OnItemMoveListener {
    /**
     * Starts at 0 and is set to 1 after a server-side change: a delete, a successful commit or a
     * CategoryUpdateEvent. onBackClicked returns it to the caller as an intent extra.
     */
    private var refreshCode = 0
    /**
     * Decides whether a row tap opens the editor and whether back restores the snapshot or
     * finishes the screen; only toggleEditMode and onCommitSucceeded write it.
     */
    private var editMode = false
    /**
     * Filled by findViewCached, keyed by view id; ids that findViewById cannot resolve are never
     * stored.
     */
    val viewCache: MutableMap<Int, View> = linkedMapOf()

    private var restaurantId = ""
    /**
     * The list the adapter shows; load, pin and restore replace or rebuild it and then hand it to
     * the adapter again.
     */
    private var categories = mutableListOf<ItemCategory>()

    /**
     * Entries are only appended, in onFoodsChecked.
     */
    private var deletedCategories = arrayListOf<ItemCategory>()
    /**
     * Snapshot taken after each load and sort; copyCategoriesFromAll rebuilds categories from it
     * to discard unsaved reordering.
     */
    private var allCategories = arrayListOf<ItemCategory>()
    private var removedCategory: ItemCategory? = null

    private var foods: MutableList<MenuItem> = ArrayList()

    override fun getLayoutId() = R.layout.activity_menu_type

    override fun initData(savedInstanceState: Bundle?) {
        // Needed so onEvent receives CategoryUpdateEvent; onDestroy undoes it.
        EventBusManager.getDefault().register(this)
        val toolBar = findViewCached(ViewIds.toolBar) as CustomToolBar
        toolBar.setLeftIcon(R.drawable.back)
        toolBar.setTitleText(StringResources.getString(R.string.typeManager), true)
        toolBar.setLeftIconOnClickListener(this::onBackClicked)
        (findViewCached(ViewIds.editModeButton) as TextView?)?.setOnClickListener(this::onEditClicked)
        //list view
        val recyclerView = findViewCached(ViewIds.categoryRecyclerView) as SwipeRecyclerView
        // The swipe menu, drag callback, row tap and drag-state listener must all be attached for
        // reorder and delete to work.
        recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        recyclerView.setOnItemMenuClickListener(menuItemClickListener)
        recyclerView.setOnItemMoveListener(this)// 监听拖拽，更新UI。
        recyclerView.setOnItemClickListener(this)
        recyclerView.setOnItemStateChangedListener(itemStateListener)
        // Reading adapter here builds it lazily around whatever categories holds at this moment;
        // later loads replace its data with setNewInstance.
        recyclerView.setAdapter(adapter)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        //add category view
        (findViewCached(ViewIds.addCategoryButton) as LinearLayout).setOnClickListener(this::onAddCategoryClicked)
        //save order view
        (findViewCached(ViewIds.saveButton) as TextView?)?.setOnClickListener(this::onSaveClicked)

        (findViewCached(ViewIds.abandonButton) as TextView).setOnClickListener(this::onDeleteClicked)
//dialog,初始化固定，只需要创建一次
        deleteDialog.also {
            // The dialog is built once, on first access, and then reused for every abandon prompt.
            it.setCanceledOnTouchOutside(false)
            it.setCollectAction(DialogActionListener())
        }
        // Child clicks on a row's pin control go to onCategoryChildClicked.
        adapter.setOnItemChildClickListener(this::onCategoryChildClicked)
    }

    /**
     * Receives the dialog's button choice, where item 0 confirms and 1 cancels; any other value is
     * ignored and the dialog stays open.
     */
    inner class DialogActionListener : Function3<View, Int, Int, Unit> {
        override fun invoke(view: View, item: Int, position: Int) {
            onDialogItemSelected(view, item, position)
        }

        fun onDialogItemSelected(view: View, item: Int, position: Int) {
            when (item) {
                0 -> {//确定
                    // Confirming discards the unsaved order by restoring the snapshot, clearing
                    // the batch and leaving edit mode.
                    saveAndExit()
                    deleteDialog.dismiss()
                }
                1 -> {//取消
                    deleteDialog.dismiss()
                }
            }
        }

    }

    /**
     * Built on first use from getCategoryList.
     */
    private val adapter: MenuTypeContentAdapter by lazy {
        MenuTypeContentAdapter(getCategoryList())
    }

    val deleteDialog: DishDeleteDialog by lazy {
        DishDeleteDialog(this@MenuTypeActivity)
    }

    override fun onAfterCreate() {
        // A missing intent, extras or key all end up as an empty id.
        restaurantId = intent?.getExtras()?.getString("restaurantId", "") ?: ""
        loadCategoriesAndFoods()

    }

    /**
     * 先获取所有的类目,在拿到foods数据,再进行处理
     */
    private fun loadCategoriesAndFoods() {
        showProgressDialog()
        // zip emits a single Pair only after both requests succeed; if either fails,
        // onDataLoadFailed runs instead.
        Observables.zip(AppSession.default.getCategories(restaurantId), AppSession.default.getFoods(restaurantId))
            .subscribe(this::onCategoriesLoaded, this::onDataLoadFailed)
    }

    /**
     * Runs when both lists arrive; it must finish before the snapshot in allCategories matches the
     * display.
     */
    private fun onCategoriesLoaded(pair: Pair<List<ItemCategory>, List<MenuItem>>) {
        try {

            dismissProgressDialog()
            categories = pair.first.toMutableList()
            foods = pair.second.toMutableList()
            // For example, foods with category ids a, a, b give category a a count of 2, b a count
            // of 1, and any other category 0.
            categories.forEach { k ->
                val sameCategoryItems = foods.filter { it.categoryId == k.id }
                k.currentCategoryFodSize = sameCategoryItems.size
            }
            // Descending order, so priorities 1, 3, 2 are shown as 3, 2, 1.
            if (categories.size > 1) {
                categories.sortByDescending { p -> p.priority }
            }
            // Taken after sorting, so a restore brings back the sorted order.
            allCategories = ListUtils.copy(categories) as ArrayList<ItemCategory>
            AppLogger.instance.log("onresume---size--------" + categories.size)
            adapter.setNewInstance(categories)
        } catch (e: Exception) {
            // The progress dialog has already been dismissed at the top, so a failure here only
            // logs.
            AppLogger.instance.log("requestData restaurant:" + e + " ")
        }
    }

    private fun onDataLoadFailed(throwable: Throwable) {
        AppLogger.instance.log("requestData:" + throwable.message + " ")
        dismissProgressDialog()
    }

    fun getCategoryList() = categories

    private fun onCategoryChildClicked(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        // Only the pin control is handled; other child views fall through the when.
        val category = adapter.getItem(position) as ItemCategory
        when (view.getId()) {
            R.id.categoryTop -> {//置顶
                changeCategoryPriority(category)
            }
        }
    }

    /**
     * Called both from back in edit mode and from the dialog's confirm. The restore runs before
     * toggleEditMode, so applyEditMode then sets currentState on the rebuilt rows.
     */
    private fun saveAndExit() {
        copyCategoriesFromAll()
        clearBatchSelection()
        toggleEditMode()
    }

    private fun onEditClicked(view: View) {
        toggleEditMode()
    }

    private fun onAddCategoryClicked(view: View) {
        val bundle = Bundle()
        bundle.putString("category_type", "category_add")
        bundle.putString("restaurantId", restaurantId)
        startActivityWithBundle(bundle, CategoryEditActivity::class.java)
    }

    private fun onSaveClicked(view: View) {
        commitSort()
    }

    /**
     * Only shows the prompt; the work happens in DialogActionListener.
     */
    private fun onDeleteClicked(view: View) {
        deleteDialog?.also {
            it.show()
            it.showContent(StringResources.getString(R.string.dishAbondChange))

        }

    }

    /**
     * The progress dialog is dismissed by whichever of the two callbacks runs.
     */
    private fun commitSort() {
        showProgressDialog()
        AppSession.default.commitBatch().subscribe(this::onCommitSucceeded, this::onCommitFailed)

    }

    /**
     * Each row gets one red delete item on its right-side menu, 70dp wide and as tall as the row.
     */
    private val swipeMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->
        val deleteItem = SwipeMenuItem(this)
            .setBackground(R.drawable.selector_red)
            .setText(StringResources.getString(R.string.delete))
            .setTextColor(Color.WHITE)
            .setWidth(resources.getDimensionPixelSize(R.dimen.dp_70))
            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        rightMenu.addMenuItem(deleteItem)
    }

    private val menuItemClickListener = OnItemMenuClickListener { bridge: SwipeMenuBridge, position: Int ->
        onSwipeMenuClicked(bridge, position)
    }

    private fun onSwipeMenuClicked(bridge: SwipeMenuBridge, position: Int) {
        // 先关闭菜单
        bridge.closeMenu()
        val direction = bridge.direction// 左侧还是右侧菜单。
        // 菜单在RecyclerView的Item中的Position。
        val menuPosition = bridge.position
        AppLogger.instance.log("direction------->>>>>>  " + direction + ",position----  " + position + ",menuPosition----  " + menuPosition)
        // Only direction -1 is handled; swipeMenuCreator adds items only to the right menu.
        if (direction == -1) {
            val item = adapter.getItem(position)
            AppLogger.instance.log("item.id-------" + item.id)
            showProgressDialog()

            // Asks the server for the category's foods first; the delete goes ahead only if none
            // come back.
            AppSession.default.getCategoryFoods(item.id).subscribe({ t: List<MenuItem> ->
                onFoodsChecked(
                    position,
                    t
                )
            }, this::onFoodsCheckFailed)

            AppLogger.instance.log("new2 size-------" + categories.size)
        }
    }

    private fun onFoodsChecked(position: Int, result: List<MenuItem>) {
        dismissProgressDialog()
        // An empty result means the category holds no foods and can be removed.
        if (result.size < 1) {//可以删除
            AppLogger.instance.log("菜单可以删除")

            //先保存，在刷新列表
            removedCategory = categories.removeAt(position)
            // Removed categories are kept in deletedCategories and deleted on the server.
            removedCategory?.also {
                deletedCategories.add(it)
                // Success marks the caller for refresh; failure only shows a message, and the row
                // stays out of the local list.
                AppSession.default.deleteFoodCategory(it.id).subscribe({ setRefreshCode(1) }, {
                    showErrorMessage(StringResources.getString(R.string.menuDeleteFaile))
                })
            }
            adapter.setNewInstance(categories)

            // The range change after the removal makes the rows below rebind with their shifted
            // positions.
            adapter.notifyItemRemoved(position)
            adapter.notifyItemRangeChanged(position, categories.size - position)
        } else {//存在菜单无法删除
            AppLogger.instance.log("存在菜单，无法删除")
            showErrorMessage(StringResources.getString(R.string.menuCanNotDelete))
        }
    }

    private fun onFoodsCheckFailed(throwable: Throwable) {
        dismissProgressDialog()
    }

    private fun onCommitSucceeded(result: Unit) {
        dismissProgressDialog()
        showErrorMessage(StringResources.getString(R.string.dishSuccess))
        // Forcing true means the toggle that follows always returns to normal mode, whatever the
        // current state; the reload then replaces the list and the snapshot.
        editMode = true
        setRefreshCode(1)
        toggleEditMode()
        loadCategoriesAndFoods()
    }

    private fun onCommitFailed(throwable: Throwable) {
        showErrorMessage(StringResources.getString(R.string.dishFaile))
        dismissProgressDialog()
    }

    private val itemStateListener = OnItemStateChangedListener { holder: RecyclerView.ViewHolder?, actionState: Int ->
        onDragStateChanged(holder, actionState)
    }

    /**
     * Only the idle state, when the finger lifts, changes any data; the drag and swipe states only
     * log.
     */
    private fun onDragStateChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
        when (actionState) {
            OnItemStateChangedListener.ACTION_STATE_DRAG -> {// 拖拽中
                AppLogger.instance.log("正在拖拽")
            }

            OnItemStateChangedListener.ACTION_STATE_SWIPE -> {// 滑动中
                AppLogger.instance.log("滑动删除")
            }

            OnItemStateChangedListener.ACTION_STATE_IDLE -> {// 手指松开
                AppLogger.instance.log("手指松开")
                updatePriorities()
            }
        }
    }

    /**
     * Both holders are asserted non-null, so a null holder throws.
     */
    override fun onItemMove(srcHolder: RecyclerView.ViewHolder?, targetHolder: RecyclerView.ViewHolder?): Boolean {
        // 不同的ViewType不能拖拽换位置。
        if (srcHolder!!.itemViewType != targetHolder!!.itemViewType) return false
        // 真实的Position：数据在数组中的position。
        val fromPosition =
            srcHolder.adapterPosition - (findViewCached(ViewIds.categoryRecyclerView) as SwipeRecyclerView).headerCount
        val toPosition =
            targetHolder.adapterPosition - (findViewCached(ViewIds.categoryRecyclerView) as SwipeRecyclerView).headerCount

        AppLogger.instance.log("onItemMove fromPosition-- " + fromPosition + ",toPosition-- " + toPosition)

        // Only the list order changes here; priorities are renumbered later, when the drag goes
        // idle.
        Collections.swap(categories, fromPosition, toPosition)

        adapter?.notifyItemMoved(fromPosition, toPosition)
        return true // 返回true表示处理了并可以换位置，返回false表示你没有处理并不能换位置。
    }

    override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder?) {
        AppLogger.instance.log("onItemDismiss")
    }

    override fun onItemClick(itemView: View?, position: Int) {
        // In edit mode taps are ignored, so dragging does not open the editor.
        if (!editMode) {
            val bundle = Bundle()
            bundle.putString("category_type", "category_edit")
            bundle.putString("restaurantId", restaurantId)
            // The tapped category is passed under the key "food", together with the type
            // "category_edit".
            bundle.putSerializable("food", categories.get(position))
            startActivityWithBundle(bundle, CategoryEditActivity::class.java)
        }
    }

    fun setRefreshCode(value: Int) {
        refreshCode = value
    }

    private fun onBackClicked(view: View) {
        //点击返回，也需要刷新外面的列表
        if (editMode) {
            saveAndExit()
        } else {
            clearBatchSelection()
            // The caller receives refreshCode under this key with result code 1010.
            intent.putExtra("can_refresh_foodmanager", refreshCode)
            setResult(1010, intent)
            finish()
        }

    }

    /**
     * When the two lists compare equal, nothing is rebuilt or rebound.
     */
    fun copyCategoriesFromAll() {
        // Fresh ItemCategory objects are built, so later edits to categories do not reach
        // allCategories.
        if (!ListUtils.isEqual(allCategories, categories)) {
            //如果不一样，需要复制数据到categories
            AppLogger.instance.log("!=")
            categories.clear()
            for (i in 0 until allCategories.size) {
                // Every listed field is copied from the snapshot; currentState is not, so callers
                // that need it set it afterwards.
                val itemCategory = ItemCategory()
                itemCategory.name = allCategories[i].name
                itemCategory.id = allCategories[i].id
                itemCategory.restaurantId = allCategories[i].restaurantId
                itemCategory.isChecked = allCategories[i].isChecked
                itemCategory.priority = allCategories[i].priority
                itemCategory.nameFR = allCategories[i].nameFR
                itemCategory.maximumCountPerOrder = allCategories[i].maximumCountPerOrder
                itemCategory.currentCategoryFodSize = allCategories[i].currentCategoryFodSize

                categories.add(itemCategory)

            }
            AppLogger.instance.log("==  " + (categories == allCategories))

            // The adapter is rebound only when a rebuild happened.
            adapter?.also {
                it.setNewInstance(categories)
            }
        }

    }

    /**
     * 切换普通模式与排序模式：修改布局显示、标题和长按拖拽状态
     */
    fun toggleEditMode() {

        // Each branch flips editMode first, so applyEditMode receives the new value.
        if (editMode) {
            editMode = false
            (findViewCached(ViewIds.normalModeLayout) as ConstraintLayout?)?.visibility = View.VISIBLE
            (findViewCached(ViewIds.sortModeLayout) as LinearLayout).visibility = View.GONE
            (findViewCached(ViewIds.normalActionsLayout) as RelativeLayout?)?.visibility = View.VISIBLE
            (findViewCached(ViewIds.toolBar) as CustomToolBar?)?.setTitleText(StringResources.getString(R.string.typeManager), true)

            applyEditMode(editMode)

        } else {
            editMode = true
            (findViewCached(ViewIds.normalModeLayout) as ConstraintLayout?)?.visibility = View.GONE
            (findViewCached(ViewIds.sortModeLayout) as LinearLayout).visibility = View.VISIBLE
            (findViewCached(ViewIds.normalActionsLayout) as RelativeLayout?)?.visibility = View.GONE
            (findViewCached(ViewIds.toolBar) as CustomToolBar?)?.setTitleText(StringResources.getString(R.string.categoryOrderTitle), true)

            applyEditMode(editMode)
        }
    }

    /**
     * Turns long-press drag on or off and stamps every row's currentState with the same flag, then
     * rebinds the whole list.
     */
    fun applyEditMode(enable: Boolean) {
        (findViewCached(ViewIds.categoryRecyclerView) as SwipeRecyclerView).setLongPressDragEnabled(enable)
        getCategoryList().forEach {
            it.currentState = enable
        }
        adapter.also {
            it.setNewInstance(getCategoryList())
            it.notifyDataSetChanged()
        }
    }

    /**
     * The first row gets the list size and the last gets 1, both in the batch and on the rows. For
     * example, 4 rows become 4, 3, 2, 1. This runs whenever a drag or swipe ends.
     */
    fun updatePriorities() {
        // With an empty list the range 0..-1 is empty, so no update is sent.
        val count = categories.size
        for (i in 0..count - 1) {
            //value由大到小
            AppLogger.instance.log("updatePriority id:" + categories.get(i).id + ",pr new :" + (count - i) + ",,priority :" + categories.get(i).priority + ",name:" + categories.get(i).name)
            AppSession.default.updateCategoryPriority(categories.get(i).id, (count - i));
            categories.get(i).priority = count - i

        }
        adapter?.notifyDataSetChanged()

    }

    fun clearBatchSelection() {
        AppSession.default.clearBatch()

    }

    /**
     * 置顶的方法
     */
    fun changeCategoryPriority(category: ItemCategory) {
        // Pins the category to the top. Any category whose priority equals the chosen one gets the
        // list size, which is the highest value updatePriorities ever hands out (count - i with i
        // = 0), the ones above it move down one and the ones below keep theirs. Every category's
        // new priority is passed to categoryRef, not just the pinned one.
        val p = category.priority
        // For example, priorities 4, 3, 2, 1 with the 2 pinned become 3, 2, 4, 1, which sorts to
        // the pinned row first. If several rows share the pinned priority, they all get the list
        // size.
        categories?.also {
            val size = getCategoryList().size
            getCategoryList().forEach { k ->
                if (k.priority > p) {
                    k.priority -= 1
                } else if (k.priority == p) {
                    k.priority = size
                }
                AppSession.default.updateCategoryPriority(k.id, k.priority)
            }
        }
        // Re-sorts in descending order into a new list, so categories no longer refers to the list
        // it replaced.
        categories = categories.sortedWith(PriorityComparator<Any>()).toMutableList()
        adapter.setNewInstance(categories)
        adapter.notifyDataSetChanged()

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(categoryUpdateEvent: CategoryUpdateEvent) {
        //需要刷新
        AppLogger.instance.log("CategoryUpdateEvent ")
        // Marks the caller for refresh and reloads both lists, which replaces the snapshot as
        // well.
        setRefreshCode(1)
        loadCategoriesAndFoods()
    }

    /**
     * Sorts by descending priority by comparing o2 against o1; any element that is not an
     * ItemCategory fails the cast.
     */
    private class PriorityComparator<T> : Comparator<Any> {

        override fun compare(o1: Any, o2: Any): Int {
            return compareValues((o2 as ItemCategory).priority, (o1 as ItemCategory).priority)
        }
    }

    /**
     * The return inside getOrPut leaves the method with null before anything is stored, so a
     * missing view is looked up again on every call.
     */
    fun findViewCached(id: Int): View? = viewCache.getOrPut(id) {
        findViewById<View>(id) ?: return null
    }

}
