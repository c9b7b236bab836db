/*
 * Rebuilds the option group list of a dish screen: each call clears optionGroupsLayout and adds
 * one plain TextView per group. A row's tap sends the dish, that group, its index and the whole
 * list to MenuSecondDetailActivity.
 */
package com.calnevan.restaurant.user.menu

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.calnevan.restaurant.R
import com.calnevan.restaurant.model.MenuItem
import com.calnevan.restaurant.model.OptionGroup

/**
 * Lists a dish's option groups in the screen's optionGroupsLayout, one row per group; tapping a
 * row opens the group for editing (request 103, whose result the dish screens handle).
 */
fun Activity.showOptionGroups(food: MenuItem, optionGroups: ArrayList<OptionGroup>) {
    val layout = findViewById<LinearLayout>(R.id.optionGroupsLayout)
    // Clearing first keeps repeated calls from adding the rows twice.
    layout.removeAllViews()
    optionGroups.forEachIndexed { index, group ->
        val row = TextView(this)
        row.text = group.i18nName()
        // The padding is in pixels, not dp.
        row.setPadding(0, 24, 0, 24)
        row.setOnClickListener {
            val intent = Intent(this, MenuSecondDetailActivity::class.java)
            intent.putExtra("food", food)
            intent.putExtra("foodOptionGroup", group)
            intent.putExtra("position", index)
            intent.putExtra("foodOptionGroupList", optionGroups)
            startActivityForResult(intent, 103)
        }
        layout.addView(row)
    }
}
