/*
 * Shows category names in a list where tapping one picks it. showCategories rebuilds the shared
 * item list and records which index starts selected, and initViews wires the close button and list
 * to the lazily built adapter. A tap moves the selection flag, passes the view, position, the
 * fixed value 1 and the name to the registered callback, then dismisses. selectedIndex must stay
 * in step with items, since taps index into it directly.
 */
package com.calnevan.restaurant.user.menu.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calnevan.restaurant.R
import com.calnevan.restaurant.ViewIds
import com.calnevan.restaurant.base.BaseDialog
import com.calnevan.restaurant.common.log.AppLogger
import com.calnevan.restaurant.model.SelectableCategory
import com.calnevan.restaurant.user.menu.adapter.CategorySelectAdapter

class CategoryTypeDialog(activity: Activity) : BaseDialog(activity) {
    private var onCategoryChosen: (View, Int, Int, String) -> Unit = { _, _, _, _ -> }
    private val categoryItems = mutableListOf<SelectableCategory>()
    val items: MutableList<SelectableCategory> get() = categoryItems
    /**
     * -1 means nothing is selected.
     */
    private var selectedIndex = -1

    override fun getLayoutId(): Int = R.layout.dialog_category_select
    override fun getDialogType(): Int = 1
    val adapter by lazy { CategorySelectAdapter(items) }

    fun setOnCategoryChosen(onCategoryChosen: (View, Int, Int, String) -> Unit) {
        this.onCategoryChosen = onCategoryChosen
    }

    /**
     * Replaces the items with categoryNames. Only names exactly equal to selectCategoryName start
     * selected.
     */
    fun showCategories(categoryNames: List<String>, selectCategoryName: String = "") {
        items.clear()
        // Reset first so an index from an earlier list cannot point past the end of the new one.
        selectedIndex = -1
        categoryNames.forEachIndexed { index, name ->
            AppLogger.instance.log("setDialogContent :${name},index :${index},selectCategoryname:${selectCategoryName}")
            // If a name repeats, every copy starts selected but selectedIndex keeps the last:
            // ["A","B","A"] with "A" gives 2.
            if (name == selectCategoryName) {
                selectedIndex = index
                items.add(SelectableCategory(name, true))
            } else {
                items.add(SelectableCategory(name, false))
            }
        }
        adapter.setList(items)
    }

    override fun initViews() {
        findViewById<ImageView>(ViewIds.closeButton).setOnClickListener {
            dismiss()
        }
        findViewById<RecyclerView>(ViewIds.categoryList)?.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@CategoryTypeDialog.adapter
        }
        adapter.setOnItemClickListener { _, view, position ->
            onCategorySelected(view, position)
        }
    }

    // Marks the tapped category as selected, reports it and closes the dialog.
    private fun onCategorySelected(
        view: View,
        position: Int
    ) {
        // With selectedIndex 2 and a tap on 0, item 2 is cleared, item 0 is set and selectedIndex
        // becomes 0; a first tap or a repeat tap only sets the tapped item.
        if (selectedIndex != -1 && selectedIndex != position) {
            items[selectedIndex].setSelectState(false)
            items[position].setSelectState(true)
        } else {
            items[position].setSelectState(true)
        }
        selectedIndex = position
        adapter.notifyDataSetChanged()
        // A null name is sent as an empty string.
        val categoryType = adapter.getItem(position).categoryName ?: ""
        onCategoryChosen.invoke(view, position, 1, categoryType)
        dismiss()
    }
}
