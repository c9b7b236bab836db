/*
 * Adds view helpers: a white loading cover with a centred spinner and a translucent text overlay,
 * each stacked on a ViewGroup and found again by a fixed tag, plus ViewPager2 setup and
 * MagicIndicator binding. The tag lets each show call return early if its view is already there,
 * and lets the matching hide call find that same view. The pager helpers wrap a caller's fragment
 * list in a FragmentStateAdapter. The bind functions install a CommonNavigator whose adapter reads
 * the title lists on demand, then register one page callback that forwards ViewPager2 events to
 * the indicator and to the caller's action.
 */
@file:JvmName("ViewExtensionsKt")

package com.calnevan.restaurant.common.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.calnevan.restaurant.R
import com.calnevan.restaurant.base.FyslApplication
import com.calnevan.restaurant.common.StringResources
import com.calnevan.restaurant.util.Logger

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule

/**
 * The receiver must really be a ViewGroup; any other View makes the cast throw ClassCastException.
 */
fun View.showLoader() {
    (this as ViewGroup).showLoader()
}

fun ViewGroup.showLoader() {
    // findViewWithTag searches this group and its descendants, so a second call while a loader is
    // showing adds nothing.
    if (findViewWithTag<View>("com.calnevan.loader") != null)
        return

    // Container
    val frame = FrameLayout(context)
    // The opaque white background hides everything underneath, leaving only the spinner visible.
    frame.setBackgroundColor(Color.WHITE)

    // Activity indicator
    val indicator = ProgressBar(context)
    frame.addView(indicator, FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
    ).apply {
        gravity = Gravity.CENTER
    })

    // Final view
    frame.tag = "com.calnevan.loader"
    // MATCH_PARENT in both directions makes the cover as large as the parent allows, and adding it
    // last places it after the existing children in drawing order.
    addView(frame, ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    ))
}

/**
 * Same ViewGroup precondition as showLoader on View.
 */
fun View.hideLoader() {
    (this as ViewGroup).hideLoader()
}

/**
 * The lookup uses the same tag string as showLoader, so the two must stay identical.
 */
fun ViewGroup.hideLoader() {
    removeView(findViewWithTag<View>("com.calnevan.loader"))
}

/**
 * The default text comes from the string resource at call time; a caller can pass any other
 * message.
 */
fun ViewGroup.showOverlay(text: String = StringResources.getString(R.string.stopReceiveOrder)) {
    // Tag check as in showLoader: one overlay per group subtree, and repeat calls keep the first
    // label text.
    if (findViewWithTag<View>("com.calnevan.overlay") != null)
        return

    // Label
    val label = TextView(context)
    label.text = text
    label.setTextColor(Color.WHITE)

    // Container
    val frame = FrameLayout(context)
    // The colour string is ARGB with alpha B3, so the content below stays faintly visible through
    // black.
    frame.setBackgroundColor(Color.parseColor("#B3000000"))
    // Setting even a null click listener marks the view clickable, so taps land on the overlay
    // instead of the views below it.
    frame.setOnClickListener(null)
    frame.addView(label, FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
    ).apply {
        gravity = Gravity.CENTER
    })

    // Final view
    frame.tag = "com.calnevan.overlay"
    // Appended as the last child with full-size params, like the loader.
    addView(frame, ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    ))
}

/**
 * Uses the overlay tag from showOverlay, so both strings must match.
 */
fun ViewGroup.hideOverlay() {
    removeView(findViewWithTag<View>("com.calnevan.overlay"))
}

/**
 * Passing the fragment ties the adapter to that fragment's child FragmentManager and lifecycle.
 * Returning the pager allows chained calls.
 */
fun ViewPager2.setFragments(fragment: Fragment, fragments: ArrayList<Fragment>, userInputEnabled: Boolean = true): ViewPager2 {
    // false stops swiping only; setting currentItem in code still changes pages.
    isUserInputEnabled = userInputEnabled
    adapter = object : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = fragments.size
        // The adapter hands back the list's own instances rather than new ones, and reads the list
        // size live, so the list must not shrink while the pager is showing it.
        override fun createFragment(position: Int): Fragment = fragments[position]
    }
    return this
}

/**
 * Variant for callers that supply the manager and lifecycle directly, such as an activity's.
 */
fun ViewPager2.setFragmentsWithLifecycle(fragmentManager: FragmentManager, lifecycle: Lifecycle, fragments: ArrayList<Fragment>, userInputEnabled: Boolean = true): ViewPager2 {
    isUserInputEnabled = userInputEnabled
    adapter = object : FragmentStateAdapter(fragmentManager, lifecycle) {
        override fun getItemCount(): Int = fragments.size
        override fun createFragment(position: Int): Fragment = fragments[position]
    }
    return this
}

/**
 * Titles come from mDataList when it has items, otherwise from mStringList; for example, an empty
 * mDataList and a three-item mStringList give three tabs.
 */
fun MagicIndicator.bindIndicator(
    viewPager: ViewPager2,
    mDataList: ArrayList<String> = ArrayList<String>(),
    mStringList: ArrayList<String> = ArrayList<String>(),
    @ColorRes selectedColor: Int = R.color.white,
    @ColorRes normalColor: Int = R.color.white,
    adjustMode: Boolean = false,
    action: (index: Int) -> Unit = {}
) {
    // Init indicators
    val commonNavigator = CommonNavigator(FyslApplication.Companion.instance)
    // With adjust mode on, the navigator spreads the titles across the width instead of letting
    // them scroll.
    commonNavigator.isAdjustMode = adjustMode

    // Init adapter
    commonNavigator.adapter = object : CommonNavigatorAdapter() {

        // Get item count
        override fun getCount(): Int = if (mDataList.size != 0) mDataList.size else mStringList.size

        // Get title view
        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val badgePagerTitleView = BadgePagerTitleView(context)
            val commonPagerTitleView = ColorTransitionPagerTitleView(context)
            commonPagerTitleView.text = if (mDataList.size != 0) mDataList[index] else mStringList[index]
            // Colour resources are resolved through the indicator's own resources.
            commonPagerTitleView.normalColor = resources.getColor(normalColor)
            commonPagerTitleView.selectedColor = resources.getColor(selectedColor)
            // A tap both sets the pager page and calls action; when the page actually changes,
            // onPageSelected below calls action again with the same index.
            commonPagerTitleView.setOnClickListener {
                Logger().log("000 hasVisibleItems index:" + index)
                viewPager.currentItem = index
                action.invoke(index)
            }

            // Set content view
            badgePagerTitleView.innerPagerTitleView = commonPagerTitleView

            // Badge views are set up only for items 0, 1 and 2.
            if (index == 0 || index == 1 || index == 2) {
                // Init badge view
                val badgeView = LayoutInflater.from(context).inflate(R.layout.order_count_badge_layout, null) as TextView
                // Only tabs 0, 1 and 2 get a badge, and it starts empty until some other code sets
                // its text.
                badgeView.text = ""
                // Set badge view
                badgePagerTitleView.setBadgeView(badgeView)
            }
            // Set badge rule
            badgePagerTitleView.setXBadgeRule(BadgeRule(
                BadgeAnchor.CONTENT_RIGHT,
                UIUtil.dip2px(context, 1.0))
            )
            // The badge sits 1dp to the right of the title text and 7dp from the top edge.
            badgePagerTitleView.setYBadgeRule(BadgeRule(
                BadgeAnchor.TOP_EDGE_CENTER_Y,
                UIUtil.dip2px(context, 7.0)
            ))
            // Set auto cancel badge
            badgePagerTitleView.isAutoCancelBadge = false

            // Return view
            return badgePagerTitleView
        }

        // Get indicator view
        override fun getIndicator(context: Context): IPagerIndicator {
            val linePagerIndicator = LinePagerIndicator(context)
            // MODE_EXACTLY draws the line at the fixed lineWidth (40dp) instead of the title
            // width.
            linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
            linePagerIndicator.lineHeight = UIUtil.dip2px(FyslApplication.Companion.instance, 3.0).toFloat()
            linePagerIndicator.lineWidth = UIUtil.dip2px(FyslApplication.Companion.instance, 40.0).toFloat()
            linePagerIndicator.roundRadius = UIUtil.dip2px(FyslApplication.Companion.instance, 6.0).toFloat()
            // The underline uses the same colour as the selected title text.
            linePagerIndicator.setColors(linePagerIndicator.resources.getColor(selectedColor))
            return linePagerIndicator
        }
    }

    // Set navigator
    navigator = commonNavigator

    // Keep the indicator in sync with the pager
    viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            // Every bind call registers another callback on the pager and none is removed here, so
            // binding the same pager twice forwards each event twice.
            this@bindIndicator.onPageScrollStateChanged(state)
        }
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            this@bindIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            this@bindIndicator.onPageSelected(position)
            // action receives every selection, whether it comes from a swipe, a tab tap or a
            // currentItem set in code.
            action.invoke(position)
        }
    })
}

/**
 * Same flow as bindIndicator, but uses ScaleTransitionPagerTitleView titles and puts a badge on
 * every tab.
 */
fun MagicIndicator.bindScaleIndicator(
    viewPager: ViewPager2,
    mDataList: ArrayList<String> = ArrayList<String>(),
    mStringList: ArrayList<String> = ArrayList<String>(),
    @ColorRes selectedColor: Int = R.color.white,
    @ColorRes normalColor: Int = R.color.white,
    normalTextSize: Float = 15.0F,
    textSize: Float = 18.0F,
    badgeTextSize: Float = 13.0F,
    adjustMode: Boolean = false,
    action: (index: Int) -> Unit = {}
) {
    // Init indicators
    val commonNavigator = CommonNavigator(FyslApplication.Companion.instance)
    commonNavigator.isAdjustMode = adjustMode

    // Init adapter
    commonNavigator.adapter = object : CommonNavigatorAdapter() {

        // Get item count
        override fun getCount(): Int = if (mDataList.size != 0) mDataList.size else mStringList.size

        // Get title view
        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val badgePagerTitleView = BadgePagerTitleView(context)
            val commonPagerTitleView = ScaleTransitionPagerTitleView(context)
            commonPagerTitleView.text = if (mDataList.size != 0) mDataList[index] else mStringList[index]
            // Only textSize (18 by default) is applied to the title here.
            commonPagerTitleView.textSize = textSize
            commonPagerTitleView.normalColor = resources.getColor(normalColor)
            commonPagerTitleView.selectedColor = resources.getColor(selectedColor)
            commonPagerTitleView.setOnClickListener {
                Logger().log("000 hasVisibleItems index:" + index)
                viewPager.currentItem = index
                action.invoke(index)
            }

            // Set content view
            badgePagerTitleView.innerPagerTitleView = commonPagerTitleView

            // Init badge view
            val badgeView = LayoutInflater.from(context).inflate(R.layout.order_count_badge_layout, null) as TextView
            // Every badge starts at "0" in badgeTextSize, 13sp by default.
            badgeView.text = "0"
            // The layout is inflated with a null root, so size and text come only from what this
            // code sets.
            badgeView.textSize = badgeTextSize

            // Set badge view
            badgePagerTitleView.setBadgeView(badgeView)

            // Set badge rule
            badgePagerTitleView.setXBadgeRule(BadgeRule(
                BadgeAnchor.CONTENT_RIGHT,
                -UIUtil.dip2px(context, 10.0))
            )
            // The -10dp X offset pulls the badge left, over the end of the title; it sits 6dp from
            // the top edge.
            badgePagerTitleView.setYBadgeRule(BadgeRule(
                BadgeAnchor.TOP_EDGE_CENTER_Y,
                UIUtil.dip2px(context, 6.0)
            ))

            // Set auto cancel badge
            badgePagerTitleView.isAutoCancelBadge = false

            // Return view
            return badgePagerTitleView
        }

        // Get indicator view
        override fun getIndicator(context: Context): IPagerIndicator {
            val linePagerIndicator = LinePagerIndicator(context)
            linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
            linePagerIndicator.lineHeight = UIUtil.dip2px(FyslApplication.Companion.instance, 3.0).toFloat()
            linePagerIndicator.lineWidth = UIUtil.dip2px(FyslApplication.Companion.instance, 40.0).toFloat()
            linePagerIndicator.roundRadius = UIUtil.dip2px(FyslApplication.Companion.instance, 6.0).toFloat()
            linePagerIndicator.setColors(linePagerIndicator.resources.getColor(selectedColor))
            return linePagerIndicator
        }
    }

    // Set navigator
    navigator = commonNavigator

    // Keep the indicator in sync with the pager
    viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            this@bindScaleIndicator.onPageScrollStateChanged(state)
        }
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            this@bindScaleIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            this@bindScaleIndicator.onPageSelected(position)
            // As in bindIndicator, a tap that changes the page reaches action both from the click
            // listener and from here.
            action.invoke(position)
        }
    })
}
