/*
 * A two-button confirmation dialog for an order review that shows the order text and a pickup
 * time. Confirm and cancel both pass a button index, 0 or 1, to the collect action and then
 * dismiss the dialog; until setCollectAction runs, that action is a shared no-op. showOrderInfo
 * fills the order text, bolding and enlarging it from character 10 on, and shows the first
 * non-null time the order carries. Any exception inside showOrderInfo is caught and printed, so a
 * failure leaves the later fields unset without closing the dialog.
 */
package com.calnevan.restaurant.orderreview.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.ViewIds;
import com.calnevan.restaurant.base.BaseDialog;
import com.calnevan.restaurant.common.DateFormatsKt;
import com.calnevan.restaurant.common.StringResources;
import com.calnevan.restaurant.model.Order;
import com.calnevan.restaurant.util.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class OrderReviewDialog
    extends BaseDialog {
    /**
     * Receives the clicked view and the button index, 0 for confirm and 1 for cancel.
     */
    private Function2<? super View, ? super Integer, Unit> collectAction;

    public OrderReviewDialog(Activity activity) {
        super(activity);
        this.collectAction = EmptyClickAction.instance;
    }

    private static final void handleConfirmClick(OrderReviewDialog dialog, View view) {
        // The action runs before dismiss, so it still sees the dialog open.
        dialog.collectAction.invoke(view, 0);
        dialog.dismiss();
    }

    private static final void handleCancelClick(OrderReviewDialog dialog, View view) {
        dialog.collectAction.invoke(view, 1);
        dialog.dismiss();
    }

    @Override
    public int getDialogType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_order_review_confim;
    }

    @Override
    public void initViews() {
        ((Button) this.findViewById(ViewIds.confirmButton)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                OrderReviewDialog.handleConfirmClick(OrderReviewDialog.this, view);
            }
        });
        ((Button) this.findViewById(ViewIds.cancelButton)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                OrderReviewDialog.handleCancelClick(OrderReviewDialog.this, view);
            }
        });
    }

    public final void setCollectAction(Function2<? super View, ? super Integer, Unit> collectAction) {
        this.collectAction = collectAction;
    }

    public final void showOrderInfo(String orderText, Order order) {
        SpannableString text;
        try {
            // A null orderText leaves the order text view as it was, but the pickup time is still
            // filled.
            if (orderText != null) {
                (new Logger()).log("setOrderText:" + orderText);
                text = new SpannableString(orderText);
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2F);
                // Bold and larger text cover the span from index 10 to the end; for text shorter
                // than 10 characters setSpan throws, and the catch below then skips the pickup
                // time as well.
                text.setSpan(boldSpan, 10, orderText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                text.setSpan(sizeSpan, 10, orderText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ((TextView) this.findViewById(ViewIds.orderText)).setText(text);
            }

            // Use the first time the order has: required, expected, ship, then delivery time.
            Number time;
            // For example, with no required time but an expected time of 1000, the expected time
            // is used and the ship and delivery times are never read.
            if (order == null) {
                time = null;
            } else {
                time = order.getRequiredPreparedTime();
            }

            Number pickUpTime = time;
            if (time == null) {
                if (order == null) {
                    time = null;
                } else {
                    time = order.getExpectedPreparedTime();
                }

                pickUpTime = time;
                if (time == null) {
                    if (order == null) {
                        time = null;
                    } else {
                        time = order.getShipTime();
                    }

                    pickUpTime = time;
                    if (time == null) {
                        if (order == null) {
                            time = null;
                        } else {
                            time = order.getDeliveryAt();
                        }

                        pickUpTime = time;
                    }
                }
            }

            // When all four times are null, or the order is null, the pickup time text keeps
            // whatever the layout held.
            if (pickUpTime != null) {
                long pickUpTimeValue = pickUpTime.longValue();
                TextView pickUpTimeView = (TextView) this.findViewById(ViewIds.pickUpTimeText);
                pickUpTimeView.setText(StringResources.getStringWithArg(R.string.pickUpTime, DateFormatsKt.formatTime(pickUpTimeValue)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
