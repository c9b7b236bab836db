/*
 * Screen of alert toggles whose states are kept in UserPreferences as integers, where -1 means
 * off. onAfterCreate reads six stored values, and the update methods turn each value into checkbox
 * state. initData routes clicks on every toggle and option to onClick, which flips the view and
 * writes the new value back. New-order alerts choose a sound tip (0) or a ring tip (1).
 * Missed-order alerts choose among 60, 180 and 300, and each group is cleared before one choice is
 * checked, so it keeps at most one checked choice. orderTypeExpanded only decides whether the
 * order-type panel is shown.
 */
package com.calnevan.restaurant.user.time;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.ViewIds;
import com.calnevan.restaurant.base.BaseActivity;
import com.calnevan.restaurant.common.UserPreferences;
import com.calnevan.restaurant.util.Logger;
import com.calnevan.restaurant.weight.CustomToolBar;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BeepSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Resource id to view, filled by getCachedView with found views only.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * While true, the next click on orderTypeLinearLayout shows orderTypeOptions and sets this to
     * false. While false, the click hides the panel and sets it back to true.
     */
    private boolean orderTypeExpanded = true;

    private static final void closeActivity(BeepSettingActivity beepSettingActivity, View view) {
        Intrinsics.checkNotNullParameter(beepSettingActivity, "this$0");
        beepSettingActivity.finish();
    }

    // Stored preference values: -1 means off, other values select an option.
    public final void updateRiderState(int riderStateValue) {
        // Only -1 and 0 change the box; any other value leaves it in its layout state.
        if (riderStateValue != -1) {
            if (riderStateValue == 0) {
                ((CheckedTextView) getCachedView(ViewIds.riderState)).setChecked(true);
            }
        } else {
            ((CheckedTextView) getCachedView(ViewIds.riderState)).setChecked(false);
        }
    }

    public final void updateReviewState(int reviewStateValue) {
        // Same -1/0 rule as updateRiderState, applied to reviewState.
        if (reviewStateValue != -1) {
            if (reviewStateValue == 0) {
                ((CheckedTextView) getCachedView(ViewIds.reviewState)).setChecked(true);
            }
        } else {
            ((CheckedTextView) getCachedView(ViewIds.reviewState)).setChecked(false);
        }
    }

    public final void updateMissedBooking(int missedBookingValue) {
        // Same -1/0 rule, applied to missedBooking.
        if (missedBookingValue != -1) {
            if (missedBookingValue == 0) {
                ((CheckedTextView) getCachedView(ViewIds.missedBooking)).setChecked(true);
            }
        } else {
            ((CheckedTextView) getCachedView(ViewIds.missedBooking)).setChecked(false);
        }
    }

    public final void updateMissedOrderState(int missedOrderValue) {
        // Clears the three timing boxes first, so at most one ends up checked. -1 unchecks the
        // toggle and hides missedOrderOptions. 60, 180 and 300 show the options, check the toggle,
        // and check missedOrderFifteen, missedOrderHalf or missedOrderMinute respectively. Any
        // other value only leaves the timing boxes cleared.
        clearMissedOrderChoices();
        switch (missedOrderValue) {
            case -1:
                ((CheckedTextView) getCachedView(ViewIds.missedOrderState)).setChecked(false);
                ((LinearLayout) getCachedView(ViewIds.missedOrderOptions)).setVisibility(View.GONE);
                break;
            case 60:
                ((LinearLayout) getCachedView(ViewIds.missedOrderOptions)).setVisibility(View.VISIBLE);
                ((CheckedTextView) getCachedView(ViewIds.missedOrderState)).setChecked(true);
                ((CheckedTextView) getCachedView(ViewIds.missedOrderFifteen)).setChecked(true);
                break;
            case 180:
                ((LinearLayout) getCachedView(ViewIds.missedOrderOptions)).setVisibility(View.VISIBLE);
                ((CheckedTextView) getCachedView(ViewIds.missedOrderState)).setChecked(true);
                ((CheckedTextView) getCachedView(ViewIds.missedOrderHalf)).setChecked(true);
                break;
            case 300:
                ((LinearLayout) getCachedView(ViewIds.missedOrderOptions)).setVisibility(View.VISIBLE);
                ((CheckedTextView) getCachedView(ViewIds.missedOrderState)).setChecked(true);
                ((CheckedTextView) getCachedView(ViewIds.missedOrderMinute)).setChecked(true);
                break;
        }
    }

    public final void updateNewOrder(int newOrderValue) {
        // -1 unchecks the toggle, 0 checks it together with orderSoundTip, and 1 checks it
        // together with orderRingTip. It neither clears the tip boxes first nor changes
        // newOrderOptions visibility.
        if (newOrderValue != -1) {
            if (newOrderValue != 0) {
                if (newOrderValue == 1) {
                    ((CheckedTextView) getCachedView(ViewIds.newOrder)).setChecked(true);
                    ((CheckedTextView) getCachedView(ViewIds.orderRingTip)).setChecked(true);
                }
            } else {
                ((CheckedTextView) getCachedView(ViewIds.newOrder)).setChecked(true);
                ((CheckedTextView) getCachedView(ViewIds.orderSoundTip)).setChecked(true);
            }
        } else {
            ((CheckedTextView) getCachedView(ViewIds.newOrder)).setChecked(false);
        }
    }

    public final void updateScheduledOrder(int scheduledOrderValue) {
        if (scheduledOrderValue != -1) {
            if (scheduledOrderValue == 0) {
                ((CheckedTextView) getCachedView(ViewIds.scheduledOrder)).setChecked(true);
            }
        } else {
            ((CheckedTextView) getCachedView(ViewIds.scheduledOrder)).setChecked(false);
        }
    }

    /**
     * Called when one timing choice replaces another, and when missed-order alerts are switched
     * off.
     */
    public final void clearMissedOrderChoices() {
        ((CheckedTextView) getCachedView(ViewIds.missedOrderFifteen)).setChecked(false);
        ((CheckedTextView) getCachedView(ViewIds.missedOrderHalf)).setChecked(false);
        ((CheckedTextView) getCachedView(ViewIds.missedOrderMinute)).setChecked(false);
    }

    /**
     * Same role for the two new-order tip choices.
     */
    public final void clearOrderTipChoices() {
        ((CheckedTextView) getCachedView(ViewIds.orderSoundTip)).setChecked(false);
        ((CheckedTextView) getCachedView(ViewIds.orderRingTip)).setChecked(false);
    }

    @Override
    public void onAfterCreate() {
        // All six values are read before any view is updated, each through a fresh
        // UserPreferences.
        int newOrderValue = new UserPreferences(this).getNewOrder();
        int missedOrderValue = new UserPreferences(this).getMissedOrder();
        int riderValue = new UserPreferences(this).getDelivererArrived();
        int reviewValue = new UserPreferences(this).getNewComment();
        int scheduledOrderValue = new UserPreferences(this).getScheduledOrder();
        int missedBookingValue = new UserPreferences(this).getMissedBooking();
        updateNewOrder(newOrderValue);
        updateMissedOrderState(missedOrderValue);
        updateRiderState(riderValue);
        updateReviewState(reviewValue);
        updateMissedBooking(missedBookingValue);
        updateScheduledOrder(scheduledOrderValue);
    }

    @Override
    public void initData(Bundle bundle) {
        CustomToolBar toolbar = (CustomToolBar) getCachedView(ViewIds.toolBar);
        toolbar.setLeftIcon(R.drawable.back);
        toolbar.setLeftIconOnClickListener(view -> closeActivity(this, view));
        // The activity itself is the click listener for all twelve views registered below, and
        // onClick dispatches on the clicked view's id.
        toolbar.setTitleText(getString(R.string.beepSeting), true);
        ((CheckedTextView) getCachedView(ViewIds.newOrder)).setOnClickListener(this);
        ((CheckedTextView) getCachedView(ViewIds.orderSoundTip)).setOnClickListener(this);
        ((CheckedTextView) getCachedView(ViewIds.orderRingTip)).setOnClickListener(this);
        ((LinearLayout) getCachedView(ViewIds.orderTypeLinearLayout)).setOnClickListener(this);
        ((CheckedTextView) getCachedView(ViewIds.missedOrderState)).setOnClickListener(this);
        ((CheckedTextView) getCachedView(ViewIds.missedOrderFifteen)).setOnClickListener(this);
        ((CheckedTextView) getCachedView(ViewIds.missedOrderHalf)).setOnClickListener(this);
        ((CheckedTextView) getCachedView(ViewIds.missedOrderMinute)).setOnClickListener(this);
        ((CheckedTextView) getCachedView(ViewIds.scheduledOrder)).setOnClickListener(this);
        ((CheckedTextView) getCachedView(ViewIds.missedBooking)).setOnClickListener(this);
        ((CheckedTextView) getCachedView(ViewIds.riderState)).setOnClickListener(this);
        ((CheckedTextView) getCachedView(ViewIds.reviewState)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // The plain toggles read the old checked state, invert the box, and store -1 if it was on
        // or 0 if it was off. For example, clicking a checked reviewState box unchecks it and
        // stores -1.
        switch (view.getId()) {
            case R.id.missedBooking:
                boolean missedBookingChecked = ((CheckedTextView) getCachedView(ViewIds.missedBooking)).isChecked();
                ((CheckedTextView) getCachedView(ViewIds.missedBooking)).setChecked(!missedBookingChecked);
                if (missedBookingChecked) {
                    new Logger().log("missedBooking 关闭");
                    new UserPreferences(this).setMissedBooking(-1);
                } else {
                    new Logger().log("missedBooking 打开");
                    new UserPreferences(this).setMissedBooking(0);
                }
                break;
            case R.id.missedOrderFifteen:
                // Acts only while missed-order alerts are on (stored value above 0) and this box
                // is not already checked. It then clears the group, checks this box (true ^ false)
                // and stores 60. Clicking the already-checked choice leaves it checked, so the
                // group acts like radio buttons.
                if (new UserPreferences(this).getMissedOrder() > 0 && !((CheckedTextView) getCachedView(ViewIds.missedOrderFifteen)).isChecked()) {
                    clearMissedOrderChoices();
                    ((CheckedTextView) getCachedView(ViewIds.missedOrderFifteen)).setChecked(true ^ ((CheckedTextView) getCachedView(ViewIds.missedOrderFifteen)).isChecked());
                    new UserPreferences(this).setMissedOrder(60);
                }
                new Logger().log(Intrinsics.stringPlus("newOrderFifteen :", ((CheckedTextView) getCachedView(ViewIds.missedOrderFifteen)).isChecked()));
                break;
            case R.id.missedOrderHalf:
                // Same rule as the fifteen case, storing 180.
                if (new UserPreferences(this).getMissedOrder() > 0 && !((CheckedTextView) getCachedView(ViewIds.missedOrderHalf)).isChecked()) {
                    clearMissedOrderChoices();
                    ((CheckedTextView) getCachedView(ViewIds.missedOrderHalf)).setChecked(true ^ ((CheckedTextView) getCachedView(ViewIds.missedOrderHalf)).isChecked());
                    new UserPreferences(this).setMissedOrder(180);
                }
                new Logger().log(Intrinsics.stringPlus("missedOrderHalf :", ((CheckedTextView) getCachedView(ViewIds.missedOrderHalf)).isChecked()));
                break;
            case R.id.missedOrderMinute:
                // Same rule again, storing 300.
                if (new UserPreferences(this).getMissedOrder() > 0 && !((CheckedTextView) getCachedView(ViewIds.missedOrderMinute)).isChecked()) {
                    clearMissedOrderChoices();
                    ((CheckedTextView) getCachedView(ViewIds.missedOrderMinute)).setChecked(true ^ ((CheckedTextView) getCachedView(ViewIds.missedOrderMinute)).isChecked());
                    new UserPreferences(this).setMissedOrder(300);
                }
                new Logger().log(Intrinsics.stringPlus("newOrderMinute :", ((CheckedTextView) getCachedView(ViewIds.missedOrderMinute)).isChecked()));
                break;
            case R.id.missedOrderState:
                boolean missedOrderChecked = ((CheckedTextView) getCachedView(ViewIds.missedOrderState)).isChecked();
                ((CheckedTextView) getCachedView(ViewIds.missedOrderState)).setChecked(!missedOrderChecked);
                // Switching on checks the first timing choice and stores 60, the same pairing
                // updateMissedOrderState shows for 60. Switching off hides the options, clears
                // every choice and stores -1.
                if (missedOrderChecked) {
                    ((LinearLayout) getCachedView(ViewIds.missedOrderOptions)).setVisibility(View.GONE);
                    clearMissedOrderChoices();
                    new UserPreferences(this).setMissedOrder(-1);
                } else {
                    ((CheckedTextView) getCachedView(ViewIds.missedOrderFifteen)).setChecked(true);
                    ((LinearLayout) getCachedView(ViewIds.missedOrderOptions)).setVisibility(View.VISIBLE);
                    new UserPreferences(this).setMissedOrder(60);
                }
                break;
            case R.id.newOrder:
                boolean newOrderChecked = ((CheckedTextView) getCachedView(ViewIds.newOrder)).isChecked();
                ((CheckedTextView) getCachedView(ViewIds.newOrder)).setChecked(!newOrderChecked);
                // Switching on stores 0 and checks orderSoundTip, the pairing updateNewOrder uses
                // for 0. Switching off hides the tip options, clears both tips and stores -1.
                if (newOrderChecked) {
                    ((LinearLayout) getCachedView(ViewIds.newOrderOptions)).setVisibility(View.GONE);
                    clearOrderTipChoices();
                    new UserPreferences(this).setNewOrder(-1);
                    new Logger().log(Intrinsics.stringPlus("newOrderClose 关闭 :", ((CheckedTextView) getCachedView(ViewIds.newOrder)).isChecked()));
                } else {
                    new UserPreferences(this).setNewOrder(0);
                    ((CheckedTextView) getCachedView(ViewIds.orderSoundTip)).setChecked(true);
                    ((LinearLayout) getCachedView(ViewIds.newOrderOptions)).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.orderRingTip:
                // Acts only while new-order alerts are on (stored value 0 or more) and the ring
                // tip is not yet checked. It clears both tips, checks ring and stores 1.
                if (new UserPreferences(this).getNewOrder() > -1 && !((CheckedTextView) getCachedView(ViewIds.orderRingTip)).isChecked()) {
                    clearOrderTipChoices();
                    ((CheckedTextView) getCachedView(ViewIds.orderRingTip)).setChecked(true ^ ((CheckedTextView) getCachedView(ViewIds.orderRingTip)).isChecked());
                    new UserPreferences(this).setNewOrder(1);
                }
                new Logger().log(Intrinsics.stringPlus("orderRingTip :", ((CheckedTextView) getCachedView(ViewIds.orderRingTip)).isChecked()));
                break;
            case R.id.orderSoundTip:
                // Mirror of the ring case: the sound tip is checked and 0 is stored.
                if (new UserPreferences(this).getNewOrder() > -1 && !((CheckedTextView) getCachedView(ViewIds.orderSoundTip)).isChecked()) {
                    clearOrderTipChoices();
                    ((CheckedTextView) getCachedView(ViewIds.orderSoundTip)).setChecked(true ^ ((CheckedTextView) getCachedView(ViewIds.orderSoundTip)).isChecked());
                    new UserPreferences(this).setNewOrder(0);
                }
                new Logger().log(Intrinsics.stringPlus("orderSoundTip :", ((CheckedTextView) getCachedView(ViewIds.orderSoundTip)).isChecked()));
                break;
            case R.id.orderTypeLinearLayout:
                if (this.orderTypeExpanded) {
                    this.orderTypeExpanded = false;
                    ((LinearLayout) getCachedView(ViewIds.orderTypeOptions)).setVisibility(View.VISIBLE);
                } else {
                    this.orderTypeExpanded = true;
                    ((LinearLayout) getCachedView(ViewIds.orderTypeOptions)).setVisibility(View.GONE);
                }
                break;
            case R.id.reviewState:
                boolean reviewStateChecked = ((CheckedTextView) getCachedView(ViewIds.reviewState)).isChecked();
                ((CheckedTextView) getCachedView(ViewIds.reviewState)).setChecked(!reviewStateChecked);
                if (reviewStateChecked) {
                    new Logger().log("reviewState 关闭");
                    // Persisted through setNewComment, which onAfterCreate reads back with
                    // getNewComment for updateReviewState.
                    new UserPreferences(this).setNewComment(-1);
                } else {
                    new Logger().log("reviewState 打开");
                    new UserPreferences(this).setNewComment(0);
                }
                break;
            case R.id.riderState:
                boolean riderStateChecked = ((CheckedTextView) getCachedView(ViewIds.riderState)).isChecked();
                ((CheckedTextView) getCachedView(ViewIds.riderState)).setChecked(!riderStateChecked);
                if (riderStateChecked) {
                    new Logger().log("riderState 关闭");
                    // Persisted through setDelivererArrived, which onAfterCreate reads back with
                    // getDelivererArrived for updateRiderState.
                    new UserPreferences(this).setDelivererArrived(-1);
                } else {
                    new Logger().log("riderState 打开");
                    new UserPreferences(this).setDelivererArrived(0);
                }
                break;
            case R.id.scheduledOrder:
                boolean scheduledOrderChecked = ((CheckedTextView) getCachedView(ViewIds.scheduledOrder)).isChecked();
                ((CheckedTextView) getCachedView(ViewIds.scheduledOrder)).setChecked(!scheduledOrderChecked);
                if (scheduledOrderChecked) {
                    new Logger().log("scheduledOrder 关闭");
                    new UserPreferences(this).setScheduledOrder(-1);
                } else {
                    new Logger().log("scheduledOrder 打开");
                    new UserPreferences(this).setScheduledOrder(0);
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_beepsetting_layout;
    }

    // Finds a view by id and remembers it for later lookups.
    public View getCachedView(final int resId) {
        Map<Integer, View> cache = this.viewCache;
        View cached = cache.get(resId);
        if (cached == null) {
            // On a miss the view tree is queried and only a found view is cached, so a missing id
            // yields null and is looked up again each time.
            cached = findViewById(resId);
            if (cached != null) {
                cache.put(resId, cached);
            }
        }
        return cached;
    }
}
