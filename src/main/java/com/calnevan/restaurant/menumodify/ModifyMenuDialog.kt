/*
 * One dialog serves three kinds of edit, chosen by mode. It sets a title per mode and fills both
 * fields from name and price; on confirm it reads them back, posts one result on the shared bus
 * and closes. Nothing is returned to the caller directly: receivers tell the cases apart by the
 * posted class and the option's type value.
 */
package com.calnevan.restaurant.menumodify

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.calnevan.restaurant.R
import com.calnevan.restaurant.base.BaseDialog
import com.calnevan.restaurant.common.EventBusManager
import com.calnevan.restaurant.common.StringResources
import com.calnevan.restaurant.model.ItemOption
import com.calnevan.restaurant.model.MenuSecondName

/**
 * Editor shown over the option group screens, which receive its result from the event bus. Mode 0
 * edits the group name and posts a MenuSecondName; mode 1 posts a new available option with type
 * 1; mode 2 writes the name and price into the given option and posts it with type 2.
 */
class ModifyMenuDialog(
    activity: Activity,
    private val mode: Int,
    private val name: String,
    private val price: String,
    private val option: ItemOption?,
    options: List<ItemOption>?
) : BaseDialog(activity) {

    override fun getDialogType(): Int = 0

    override fun getLayoutId(): Int = R.layout.dialog_modify_menu

    override fun initViews() {
        val nameEdit = findViewById<EditText>(R.id.optionNameEdit)
        val priceEdit = findViewById<EditText>(R.id.optionPriceEdit)
        findViewById<TextView>(R.id.titleText).text = StringResources.getString(
            when (mode) {
                0 -> R.string.menuOptionGroupName
                1 -> R.string.menuAddOption
                else -> R.string.menuEditOption
            })
        nameEdit.setText(name)
        priceEdit.setText(price)
        // Mode 0 edits only a name, so the price field is hidden; its text is still parsed on
        // confirm but never used.
        priceEdit.visibility = if (mode == 0) View.GONE else View.VISIBLE
        findViewById<Button>(R.id.cancelButton).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.confirmButton).setOnClickListener {
            val text = nameEdit.text.toString()
            // An empty or non-numeric price becomes 0.0 instead of failing; for example "abc" or
            // "" gives 0.0, while "2.5" gives 2.5.
            val value = priceEdit.text.toString().toDoubleOrNull() ?: 0.0
            when (mode) {
                0 -> EventBusManager.getDefault().post(MenuSecondName(text))
                1 -> EventBusManager.getDefault().post(ItemOption().apply {
                    this.name = text
                    this.price = value
                    type = 1
                    setAvailable(true)
                })
                else -> option?.let {
                    it.name = text
                    it.price = value
                    it.type = 2
                    EventBusManager.getDefault().post(it)
                }
            }
            dismiss()
        }
    }
}
