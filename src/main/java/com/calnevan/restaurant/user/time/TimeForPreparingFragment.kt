/*
 * On start, fetches the restaurant once and turns it into a sorted list of minute choices, with
 * its own time ticked, plus the state of the auto-accept switch. Taps move the single tick within
 * the adapter's data. Save sends the ticked minutes and the switch state together with
 * AppSession.default.restaurant. TimeForPreparingAdapter only mirrors each choice's isSelected
 * onto a CheckedTextView.
 */
package com.calnevan.restaurant.user.time

import android.os.Bundle
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.calnevan.restaurant.R
import com.calnevan.restaurant.base.BaseFragment
import com.calnevan.restaurant.common.StringResources
import com.calnevan.restaurant.common.ToastExtensionsKt.showErrorToast
import com.calnevan.restaurant.common.api.AppSession
import com.calnevan.restaurant.model.Restaurant
import com.calnevan.restaurant.weight.CustomToolBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The restaurant's preparing time (one choice of minutes) and auto-accept. Save writes both to
 * the restaurant. Opened by UserFragment on top of the main screen, on the back stack.
 */
class TimeForPreparingFragment : BaseFragment() {

    private val adapter = TimeForPreparingAdapter()

    override fun getLayoutId(): Int = R.layout.fragment_time_for_preparing

    override fun initData(savedInstanceState: Bundle?) {
        AppSession.default.fetchRestaurant().subscribe({ restaurant ->
            bindRestaurant(restaurant)
        }, {
            // On failure the list stays empty, and Save then has no ticked choice to send.
            showErrorToast(this)
        })
    }

    override fun initViews() {
        val toolbar = requireView().findViewById<CustomToolBar>(R.id.toolBar)
        toolbar.setLeftIcon(R.drawable.back)
        toolbar.setLeftIconOnClickListener { parentFragmentManager.popBackStack() }
        toolbar.setTitleText(StringResources.getString(R.string.preparingTime), true)

        requireView().findViewById<RecyclerView>(R.id.preparingTimeRecyclerView).adapter = adapter
        // One choice at a time: the tapped one becomes the selected one.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.data.forEachIndexed { index, item -> item.isSelected = index == position }
            adapter.notifyDataSetChanged()
        }

        requireView().findViewById<TextView>(R.id.saveButton).setOnClickListener {
            // Without a restaurant in AppSession.default an error toast shows; without a ticked
            // choice the tap is ignored silently.
            val restaurant = AppSession.default.restaurant ?: return@setOnClickListener showErrorToast(this)
            val selected = adapter.data.firstOrNull { it.isSelected } ?: return@setOnClickListener
            val autoAccept = requireView().findViewById<SwitchCompat>(R.id.autoAcceptSwitch).isChecked
            showProgressDialog()
            AppSession.default.updateTimeForPreparing(restaurant, selected.time, autoAccept).subscribe({
                dismissProgressDialog()
                // The screen stays open after saving; only the back icon leaves it.
                showToast(StringResources.getString(R.string.updateSuccessfully))
            }, {
                dismissProgressDialog()
                showErrorToast(this)
            })
        }
    }

    private fun bindRestaurant(restaurant: Restaurant) {
        // The reply may come after the fragment's view is gone, and then nothing is bound.
        val view = view ?: return
        // The usual choices, plus the restaurant's own time when it is not one of them.
        val minutes = (PREPARING_MINUTES + restaurant.timeForPreparing).filter { it > 0 }.distinct().sorted()
        adapter.setList(minutes.map {
            // durationMinutes is a format string that takes the number of minutes.
            TimeForPreparing(it, StringResources.getString(R.string.durationMinutes).format(it), it == restaurant.timeForPreparing)
        })
        view.findViewById<SwitchCompat>(R.id.autoAcceptSwitch).isChecked = restaurant.autoAccept
    }

    companion object {
        private val PREPARING_MINUTES = listOf(10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60)
    }
}

class TimeForPreparingAdapter : BaseQuickAdapter<TimeForPreparing, BaseViewHolder>(R.layout.item_time_for_preparing) {
    /**
     * Runs for each bound row, so notifyDataSetChanged after a tap redraws every tick.
     */
    override fun convert(holder: BaseViewHolder, item: TimeForPreparing) {
        val text = holder.getView<CheckedTextView>(R.id.timeDescription)
        text.text = item.description
        text.isChecked = item.isSelected
    }
}
