/*
 * Keeps the rows in foods, which setData fills and gives a mode; the adapter, both dialogs and the
 * click handlers all index into it by row. updateDishEvent turns each forwarded event into a mode
 * change or an action, and a row tap acts by that row's currentBatchState. Batch and order changes
 * are gathered in AppSession.default through updateFoodShelf and updateFoodAddtoBatch and sent
 * together by commitBatch. A single dish's sale state goes out at once through setFoodAvailable.
 * Only a successful write reaches reload; a failure leaves the rows and the mode as they are and
 * shows a toast.
 */
package com.calnevan.restaurant.user.menu

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.calnevan.restaurant.R
import com.calnevan.restaurant.base.BaseActivity
import com.calnevan.restaurant.base.BaseFragment
import com.calnevan.restaurant.common.EventBusManager
import com.calnevan.restaurant.common.StringResources
import com.calnevan.restaurant.common.ToastExtensionsKt
import com.calnevan.restaurant.common.api.AppSession
import com.calnevan.restaurant.common.event.DishCountChangedEvent
import com.calnevan.restaurant.common.event.DishCountEvent
import com.calnevan.restaurant.model.MenuItem
import com.calnevan.restaurant.user.menu.adapter.MenuContentAdapter
import com.calnevan.restaurant.user.menu.dialog.DishDeleteDialog
import com.calnevan.restaurant.user.menu.dialog.DishShelfDialog
import com.chad.library.adapter.base.listener.OnItemDragListener

/**
 * The dishes of the chosen category, or the search results, in one tab of the menu screens. The
 * tab's MenuAllFragment makes a new one for each category and forwards the DishCountEvents of its
 * tab: batch mode (tick dishes, then put them back on sale with 1003 or take them off with 1004),
 * sort mode (pin to top or drag by the handle, saved with 1006) and cancel (1005). Each change
 * written to the server ends with a reload of the tab (1009, then 1007).
 */
class DishManageFragment : BaseFragment() {

    companion object {
        fun newInstance(): DishManageFragment = DishManageFragment()
    }

    /**
     * Row positions from the adapter's clicks and from the dialogs are used as indexes into this
     * list; setData replaces it with a copy of the list it is given.
     */
    private var foods: MutableList<MenuItem> = mutableListOf()
    private var categoryName = ""
    private var isSearching = false
    private var searchText = ""
    /** The chosen category of the tab, sent back with the reload. */
    private var position = 0
    /**
     * Stays -1 until setData; reload puts it in both events it posts.
     */
    private var fragmentTag = -1
    /** What a confirmed batch does to the ticked dishes: true puts them on sale, false takes them off. */
    private var batchAvailable = false

    /**
     * Built on first use, with the list that foods holds at that moment.
     */
    private val adapter by lazy { MenuContentAdapter(foods) }

    /** Requests use the activity's progress dialog, which outlives this fragment. */
    private val host: BaseActivity get() = hostActivity as BaseActivity

    /**
     * The row given to showContent comes back as row, so only the dish the dialog was opened for
     * is taken off sale, and only for the action with index 0.
     */
    private val shelfDialog by lazy {
        DishShelfDialog(hostActivity).apply {
            setCollectAction { _, index, row -> if (index == 0) setAvailable(foods[row], false) }
        }
    }

    /**
     * Its index 0 action runs updateShelf, which reads batchAvailable, so confirmBatch must set
     * that before it shows the dialog.
     */
    private val batchDialog by lazy {
        DishDeleteDialog(hostActivity).apply {
            setCollectAction { _, index, _ -> if (index == 0) updateShelf() }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_dish_manage

    /** Called right after the fragment is added, before its view exists. */
    fun setData(currentFoods: List<MenuItem>, categoryFoods: List<MenuItem>, categoryName: String?, isSearching: Boolean,
                searchText: String?, position: Int, fragmentTag: Int, dishEvent: DishCountEvent?) {
        foods = currentFoods.toMutableList()
        this.categoryName = categoryName ?: ""
        this.isSearching = isSearching
        this.searchText = searchText ?: ""
        this.position = position
        this.fragmentTag = fragmentTag
        // The mode is applied here too, so a tab made while batch or sort mode is on starts in
        // that mode.
        applyMode(dishEvent?.type)
    }

    fun updateDishEvent(dishEvent: DishCountEvent?, currentFoods: List<MenuItem>, position: Int) {
        this.position = position
        // A null event or any other type does nothing.
        when (dishEvent?.type) {
            1001, 1002 -> {
                applyMode(dishEvent.type)
                adapter.notifyDataSetChanged()
            }
            1003 -> confirmBatch(true)
            1004 -> confirmBatch(false)
            // Only drops what AppSession has gathered; the rows are not touched here.
            1005 -> AppSession.default.clearBatch()
            1006 -> commit()
        }
    }

    /** 1001 and the batch actions show the ticks, 1002 the sort controls, anything else plain rows. */
    private fun applyMode(type: Int?) {
        val state = when (type) {
            1001, 1003, 1004 -> 1
            1002 -> 2
            else -> 0
        }
        foods.forEach {
            it.currentBatchState = state
            // Example: 1003 gives state 1 and keeps every tick, so confirmBatch still finds the
            // chosen dishes; 1001 gives state 1 but clears the ticks for a fresh batch; 1002 or
            // null gives 2 or 0 and also clears them.
            if (type == 1001 || state != 1) it.selectCurrent = false
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        adapter.setSearchState(searchText, isSearching)
        // The handle (swipeImage) is shown only in sort mode, so only then can a row be dragged.
        adapter.draggableModule.isDragEnabled = true
        adapter.draggableModule.toggleViewId = R.id.swipeImage
        adapter.draggableModule.isDragOnLongPressEnabled = false
        adapter.draggableModule.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {}

            override fun onItemDragMoving(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {}

            // A drop queues the order the rows now show, the same way pinning a row to the top
            // does.
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                updatePriorities()
            }
        })
        // A tap opens the dish in plain mode, flips its tick in batch mode and does nothing in
        // sort mode (state 2).
        adapter.setOnItemClickListener { _, _, row ->
            val food = foods[row]
            when (food.currentBatchState) {
                0 -> openDetail(food)
                1 -> {
                    food.selectCurrent = !food.selectCurrent
                    adapter.notifyItemChanged(row)
                }
            }
        }
        adapter.setOnItemChildClickListener { _, view, row ->
            when (view.id) {
                R.id.switchImageView -> {
                    // Taking a dish off sale asks first through shelfDialog; putting one on sale
                    // goes straight to the server.
                    if (foods[row].isAvailable) {
                        shelfDialog.show()
                        shelfDialog.showContent(StringResources.getString(R.string.menuTakeDownTip), row)
                    } else {
                        setAvailable(foods[row], true)
                    }
                }
                R.id.arrowImageView -> openDetail(foods[row])
                R.id.dispTop -> {
                    // Example: with rows A, B, C, the pin on C gives C, A, B, which
                    // updatePriorities then queues as 3, 2, 1.
                    foods.add(0, foods.removeAt(row))
                    updatePriorities()
                }
            }
        }
    }

    override fun initViews() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    /** The result (302 saved, 305 deleted) goes to the activity, which reloads. */
    private fun openDetail(food: MenuItem) {
        val intent = Intent(hostActivity, MenuDetailActivity::class.java)
        intent.putExtra("food", food)
        intent.putExtra("curentCategoryName", categoryName)
        hostActivity.startActivityForResult(intent, 110)
    }

    /** Queues the shown order, top row highest; 1006 commits it. */
    private fun updatePriorities() {
        val count = foods.size
        // The top row gets the list size and each row below gets one less, down to 1 for the last,
        // so 4 rows get 4, 3, 2, 1.
        foods.forEachIndexed { i, food -> AppSession.default.updateFoodAddtoBatch(food.id, count - i) }
        adapter.notifyDataSetChanged()
    }

    private fun confirmBatch(available: Boolean) {
        // With nothing ticked, only a toast shows and batchAvailable keeps its old value.
        if (foods.none { it.selectCurrent }) {
            ToastExtensionsKt.showToast(host, StringResources.getString(R.string.menuNoDishSelected))
            return
        }
        batchAvailable = available
        batchDialog.show()
        batchDialog.showContent(StringResources.getString(
            if (available) R.string.menuPutOnSaleSelectedTip else R.string.menuTakeDownSelectedTip))
    }

    private fun updateShelf() {
        // One change is gathered per ticked dish, then commit sends them in one commitBatch call.
        foods.filter { it.selectCurrent }.forEach { AppSession.default.updateFoodShelf(it.id, batchAvailable) }
        commit()
    }

    private fun commit() {
        host.showProgressDialog()
        // The progress dialog is closed on both paths; only success reloads, so after a failure
        // the tab keeps its mode and rows.
        AppSession.default.commitBatch().subscribe({
            host.dismissProgressDialog()
            ToastExtensionsKt.showToast(host, StringResources.getString(R.string.dishSuccess))
            reload()
        }, {
            host.dismissProgressDialog()
            ToastExtensionsKt.showToast(host, StringResources.getString(R.string.dishFaile))
        })
    }

    private fun setAvailable(food: MenuItem, available: Boolean) {
        host.showProgressDialog()
        AppSession.default.setFoodAvailable(food, available).subscribe({
            host.dismissProgressDialog()
            // The row is updated locally first, so it shows the new state before the reload
            // arrives.
            food.isAvailable = available
            adapter.notifyDataSetChanged()
            reload()
        }, {
            host.dismissProgressDialog()
            ToastExtensionsKt.showErrorToast(host)
        })
    }

    /** The tab forgets its mode, then the screen reloads the menu at this category. */
    private fun reload() {
        EventBusManager.getDefault().post(DishCountEvent(1009, fragmentTag))
        EventBusManager.getDefault().post(DishCountChangedEvent(1007, fragmentTag, position))
    }
}
