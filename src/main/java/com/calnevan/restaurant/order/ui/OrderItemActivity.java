/*
 * Shows one restaurant order on a detail screen and turns taps on its controls into
 * OrderActionEvent posts on the app event bus. initData registers the activity with the bus and
 * looks up every view. The sticky onEvent subscriber then stores the received Order and calls
 * bindOrder. bindOrder fills text, shows or hides views by order status, order fields and the
 * session restaurant's settings, rebuilds the food and coupon rows, and attaches click listeners.
 * The preparation-time presets write the chosen minutes into the order and rebind it, while
 * accept, print, prepare, phone and custom-time taps only post events; onDestroy unregisters from
 * the bus.
 */
package com.calnevan.restaurant.order.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.ViewIds;
import com.calnevan.restaurant.base.BaseActivity;
import com.calnevan.restaurant.common.DateFormatsKt;
import com.calnevan.restaurant.common.EventBusManager;
import com.calnevan.restaurant.common.FormatUtils;
import com.calnevan.restaurant.common.OrderUtils;
import com.calnevan.restaurant.common.StringResources;
import com.calnevan.restaurant.common.api.AppSession;
import com.calnevan.restaurant.common.event.OrderActionEvent;
import com.calnevan.restaurant.util.Logger;
import com.calnevan.restaurant.model.Coupon;
import com.calnevan.restaurant.model.CustomerDetails;
import com.calnevan.restaurant.model.Order;
import com.calnevan.restaurant.model.RestaurantAddress;
import com.calnevan.restaurant.model.Restaurant;
import com.calnevan.restaurant.model.TakeoutFood;
import com.calnevan.restaurant.order.OrderActionListener;
import com.calnevan.restaurant.order2.OrderRepository;
import com.calnevan.restaurant.weight.CustomToolBar;

import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Screen state is the nullable view fields plus currentOrder and position; everything visible is
 * derived by bindOrder from one Order and the restaurant held by AppSession.
 */
public final class OrderItemActivity extends BaseActivity {

    /**
     * Every view field stays null until initData looks it up, and bindOrder null-checks each one,
     * so a bind that runs before initData changes no view.
     */
    @Nullable
    private TextView statusView;

    @Nullable
    private TextView orderIdView;

    @Nullable
    private TextView userView;

    @Nullable
    private TextView orderTipView;

    @Nullable
    private TextView requireTimeView;

    @Nullable
    private TextView createdView;

    @Nullable
    private LinearLayout foodsView;

    @Nullable
    private TextView deliveryTimeView;

    @Nullable
    private Button prepareButton;

    @Nullable
    private Button delayButton;

    @Nullable
    private Button acceptedButton;

    @Nullable
    private ImageView printButton;

    @Nullable
    private ImageView printDoneButton;

    @Nullable
    private TextView couponTextView;

    @Nullable
    private FrameLayout couponContainer;

    @Nullable
    private TextView priceView;

    @Nullable
    private TextView temporaryPriceView;

    @Nullable
    private TextView remarkView;

    @Nullable
    private TextView addressView;

    @Nullable
    private TextView purchaseCountView;

    @Nullable
    private TextView tablewareView;

    @Nullable
    private TextView packingView;

    @Nullable
    private TextView setTime15Button;

    @Nullable
    private TextView setTime30Button;

    @Nullable
    private TextView setTime45Button;

    @Nullable
    private TextView setTime60Button;

    @Nullable
    private TextView setTimeCustomButton;

    @Nullable
    private LinearLayout setTimeContainer;

    @Nullable
    private TextView guestReminderView;
    /**
     * Holds at most one row, the summed coupon line built from order.getCoupons(); it is emptied
     * on every bind.
     */
    private @Nullable LinearLayout couponsLayout;
    /**
     * Shows the total number of food items, summed over each food's count rather than counting
     * food rows.
     */
    private @Nullable TextView foodCountView;
    /**
     * Read from the launching Intent's "position" extra, 0 when absent, and sent with the prepare
     * event so the receiver can tell which entry was acted on.
     */
    private int position;
    /**
     * The last Order delivered through onEvent; onAfterCreate binds it again.
     */
    private @Nullable Order currentOrder;
    /**
     * Shows the order number after passing it through OrderUtils.formatOrderNumber, while
     * orderIdView shows the raw number.
     */
    private @Nullable TextView orderShikView;

    /**
     * Preset preparation minutes; index i here matches index i of getTimeButtons, so the first
     * four buttons map to 15, 30, 45 and 60 minutes.
     */
    private final List<Integer> getTimeMinutes() {
        return Arrays.asList(15, 30, 45, 60);
    }

    /**
     * Builds the summary line for coupon reductions. It returns "" when both amounts are finite
     * zeros; otherwise each amount that passes OrderUtils.isFiniteNumber and is zero or more gets
     * its own localized text, and a negative or non-finite amount gives empty text for that side.
     */
    private final String formatCouponText(double reducedByRestaurant, double reducedByUs) {
        OrderUtils orderUtils = OrderUtils.INSTANCE;
        boolean usIsFinite = orderUtils.isFiniteNumber(reducedByUs);
        // Stays "" unless at least one side produces text, which callers use to decide whether to
        // add a coupon row.
        String result = "";
        // 平台和商家优惠都为 0 时不显示
        if (usIsFinite && new BigDecimal(reducedByUs).equals(new BigDecimal(0.0))
                && orderUtils.isFiniteNumber(reducedByRestaurant)
                && new BigDecimal(reducedByRestaurant).equals(new BigDecimal(0.0))) {
            return "";
        }
        CharSequence platformText;
        // A zero amount is appended as the Integer 0, so it prints as "0€" rather than "0.0€"; a
        // value such as 1.5 prints as "1.5€".
        if (orderUtils.isFiniteNumber(reducedByUs) && new BigDecimal(reducedByUs).compareTo(new BigDecimal(0.0)) >= 0) {
            platformText = StringResources.getStringWithArg(R.string.counponPlatform,
                    new StringBuilder()
                            .append(new BigDecimal(reducedByUs).equals(new BigDecimal(0.0)) ? (Object) 0 : reducedByUs)
                            .append('€').toString());
        } else {
            platformText = "";
        }

        CharSequence restaurantText;
        // Same rule as the platform side, applied to the restaurant's share of the reduction.
        if (orderUtils.isFiniteNumber(reducedByRestaurant) && new BigDecimal(reducedByRestaurant).compareTo(new BigDecimal(0.0)) >= 0) {
            restaurantText = StringResources.getStringWithArg(R.string.counponRestaurant,
                    new StringBuilder()
                            .append(new BigDecimal(reducedByRestaurant).equals(new BigDecimal(0.0)) ? (Object) 0 : reducedByRestaurant)
                            .append('€').toString());
        } else {
            restaurantText = "";
        }

        // Example: reducedByUs 0.0 and reducedByRestaurant 2.0 skip the early return and give the
        // platform text with "0€", a space, then the restaurant text with "2.0€". If only one side
        // has text, the result still holds the single space from the format.
        if (restaurantText.length() != 0 || platformText.length() != 0) {
            result = String.format("%s %s", platformText, restaurantText);
        }
        return result;
    }

    /**
     * The four preset buttons followed by setTimeCustomButton at index 4; the list is rebuilt on
     * each call and may contain nulls before initData has run.
     */
    private final List<TextView> getTimeButtons() {
        return Arrays.asList(setTime15Button, setTime30Button, setTime45Button, setTime60Button, setTimeCustomButton);
    }

    /**
     * Deselects all five time buttons, skipping nulls, so the caller can then mark just one as
     * selected.
     */
    private final void clearTimeSelection() {
        for (TextView it : getTimeButtons()) {
            if (it != null) {
                it.setSelected(false);
            }
        }
    }

    /**
     * Fills the whole screen from one order. Sections run in order and later ones can overwrite
     * earlier writes: the rider-arrival text replaces the status text, and the status, manual-time
     * and custom-minutes branches replace the pick-up text and visibility of deliveryTimeView. Any
     * view left untouched by a branch keeps the state from the previous bind. The callback is only
     * handed on to the time-button handler.
     */
    public final void bindOrder(@NotNull final Order order, @Nullable final OrderActionListener callback, final int position) {
        // Throws a NullPointerException before any view changes when the session has no
        // restaurant; later sections read the same restaurant without guarding it.
        Objects.requireNonNull(AppSession.INSTANCE.getDefault().getRestaurant());

        if (this.statusView != null) {
            this.statusView.setText(order.getStatusDescription());
        }

        if (this.orderIdView != null) {
            this.orderIdView.setText(order.getOrderNumber());
        }

        if (this.orderShikView != null) {
            this.orderShikView.setText(OrderUtils.INSTANCE.formatOrderNumber(order.getOrderNumber()));
        }

        // With no address, addressView and userView keep whatever a previous bind left in them.
        RestaurantAddress address = order.getAddress();
        if (address != null) {
            // The written address is shown only when isShippingByUs() is false; otherwise the line
            // is hidden.
            if (!order.isShippingByUs()) {
                if (this.addressView != null) {
                    this.addressView.setVisibility(View.VISIBLE);
                }
                if (this.addressView != null) {
                    RestaurantAddress currentAddress = order.getAddress();
                    String description = currentAddress == null ? null : currentAddress.getDescription();
                    this.addressView.setText(StringResources.getString(R.string.address) + "：" + description);
                }
            } else {
                if (this.addressView != null) {
                    this.addressView.setVisibility(View.GONE);
                }
            }

            // When the phone may be shown, the user line reads "name：phone" in the accent color
            // and a tap posts the phone event. Otherwise the listener is cleared, so a listener
            // from an earlier bind is never left behind, and only the name is shown.
            if (order.showPhoneNumber()) {
                if (this.userView != null) {
                    RestaurantAddress nameAddress = order.getAddress();
                    String name = nameAddress == null ? null : nameAddress.getName();
                    RestaurantAddress phoneAddress = order.getAddress();
                    String phoneNumber = phoneAddress == null ? null : phoneAddress.getPhoneNumber();
                    this.userView.setText(name + "：" + phoneNumber);
                }
                if (this.userView != null) {
                    this.userView.setTextColor(getResources().getColor(R.color.colorAccent));
                }
                if (this.userView != null) {
                    this.userView.setOnClickListener(view -> onPhoneClick(order, view));
                }
            } else {
                if (this.userView != null) {
                    this.userView.setOnClickListener(null);
                }
                if (this.userView != null) {
                    RestaurantAddress nameAddress = order.getAddress();
                    this.userView.setText(nameAddress == null ? null : nameAddress.getName());
                }
            }
        }

        // A negative purchase count hides the line; zero is shown in red and any positive count in
        // black.
        if (order.getPurchaseCount() >= 0L) {
            if (this.purchaseCountView != null) {
                this.purchaseCountView.setVisibility(View.VISIBLE);
            }
            if (this.purchaseCountView != null) {
                this.purchaseCountView.setText(order.getPurchaseDescription());
            }
            if (this.purchaseCountView != null) {
                this.purchaseCountView.setTextColor(order.getPurchaseCount() == 0L ? Color.RED : Color.BLACK);
            }
        } else {
            if (this.purchaseCountView != null) {
                this.purchaseCountView.setVisibility(View.GONE);
            }
            if (this.purchaseCountView != null) {
                this.purchaseCountView.setText("");
            }
        }

        // A null tableware number hides the line and clears its text; any non-null value shows the
        // order's tableware description.
        Number tablewareNumber = order.getTablewareNumber();
        if (tablewareNumber != null) {
            tablewareNumber.intValue();
            if (tablewareView != null) {
                tablewareView.setVisibility(View.VISIBLE);
            }
            if (tablewareView != null) {
                tablewareView.setText(order.getTablewareDescription());
            }
        } else {
            if (tablewareView != null) {
                tablewareView.setVisibility(View.GONE);
            }
            if (tablewareView != null) {
                tablewareView.setText("");
            }
        }

        // 检查订单的距离是否大于 0
        if (new BigDecimal(order.getDistance()).compareTo(new BigDecimal(0.0)) > 0) {
            // 如果 packingView 不为 null，设置其可见性为 View.GONE
            if (packingView != null) {
                // Only a distance of zero or less keeps the packing label visible; any positive
                // distance hides it.
                packingView.setVisibility(View.GONE);
            }
        } else {
            // 如果 packingView 不为 null，设置其可见性为 View.VISIBLE
            if (packingView != null) {
                packingView.setVisibility(View.VISIBLE);
            }
        }

        // With a required prepared time, the tip line is shown, the created line gets the distance
        // appended and the required-time line shows the delivery time; without one, the tip is
        // hidden and the quick-time text is shown instead.
        if (order.getRequiredPreparedTime() != null) {
            new Logger().log("requiredPreparedTime :" + order.getRequiredPreparedTime());
            if (orderTipView != null) {
                orderTipView.setVisibility(View.VISIBLE);
            }
            if (createdView != null) {
                String description = StringResources.getStringWithArg(R.string.orderCreateTime, DateFormatsKt.formatLongDate(order.getCreatedTime()));
                // Example: a created-time text followed by a distance of 3.2 becomes that text
                // plus ", 3.2km".
                description = description + ", " + order.getDistance() + "km";
                createdView.setText(description);
            }
            if (requireTimeView != null) {
                requireTimeView.setText(StringResources.getStringWithArg(R.string.requireTime, DateFormatsKt.formatLongDate(order.getDeliveryAt())));
            }
        } else {
            if (orderTipView != null) {
                orderTipView.setVisibility(View.GONE);
            }
            if (createdView != null) {
                createdView.setText(StringResources.getStringWithArg(R.string.orderCreateTime, DateFormatsKt.formatLongDate(order.getCreatedTime())));
            }
            if (requireTimeView != null) {
                requireTimeView.setText(StringResources.getString(R.string.requireTimeQuick));
            }
        }

        //骑手到店
        CustomerDetails deliveryMan = order.getDeliveryMan();
        // Must stay after the status text set at the top, because it replaces that text with the
        // rider-arrived string when the delivery man's status is "arriveRestaurant".
        if ("arriveRestaurant".equals(deliveryMan == null ? null : deliveryMan.getStatus())) {
            new Logger().log("notifyItemChange:onBindViewHolder 11199");
            //状态描述
            if (statusView != null) {
                statusView.setText(StringResources.getString(R.string.orderRiderArrivedy));
            }
        }

        List<Long> reminders = order.getReminders();
        // Shows how many reminders the order has, for example "3" for three entries; a null or
        // empty list hides the line.
        if (reminders != null && reminders.size() > 0) {
            if (guestReminderView != null) {
                guestReminderView.setVisibility(View.VISIBLE);
                guestReminderView.setText(StringResources.getStringWithArg(R.string.guestReminder, String.valueOf(reminders.size())));
            }
        } else {
            if (guestReminderView != null) {
                guestReminderView.setVisibility(View.GONE);
            }
        }

        // Default pick-up time text; the Done/Shipping branch and the custom-minutes preview below
        // can replace it.
        if (deliveryTimeView != null) {
            long time = OrderRepository.Companion.getPickUpTime(order);
            deliveryTimeView.setText(StringResources.getStringWithArg(R.string.pickUpTime, DateFormatsKt.formatMonthDate(time)));
        }

        // Sets the accept button label and the visibility of the prepare, delay and pick-up time
        // views for each status; Done and Shipping share one branch, and any other status falls
        // into the final else.
        String status = order.getStatus();
        // Created: the accept button is labelled for accepting, and prepare and delay are hidden.
        if (Objects.equals(status, Order.OrderStatus.Created.getValue())) {
            order.getRequiredPreparedTime();
            if (acceptedButton != null) {
                acceptedButton.setText(StringResources.getString(R.string.accept));
            }
            if (prepareButton != null) {
                prepareButton.setVisibility(View.GONE);
            }
            if (deliveryTimeView != null) {
                deliveryTimeView.setVisibility(View.VISIBLE);
            }
            if (delayButton != null) {
                delayButton.setVisibility(View.GONE);
            }
        } else if (Objects.equals(status, Order.OrderStatus.Pending.getValue())) {
            // Pending: the accept button starts preparation and delay is offered; the pick-up time
            // is shown only when a required prepared time exists.
            if (acceptedButton != null) {
                acceptedButton.setText(StringResources.getString(R.string.startPreparing));
            }
            if (delayButton != null) {
                delayButton.setVisibility(View.VISIBLE);
            }
            if (order.getRequiredPreparedTime() == null) {
                if (deliveryTimeView != null) {
                    deliveryTimeView.setVisibility(View.GONE);
                }
            } else if (deliveryTimeView != null) {
                deliveryTimeView.setVisibility(View.VISIBLE);
            }
            if (prepareButton != null) {
                prepareButton.setVisibility(View.GONE);
            }
        } else if (Objects.equals(status, Order.OrderStatus.Preparing.getValue())) {
            // Preparing: the prepare button is always shown, and whether it is still usable
            // depends on whether a prepared time has been recorded.
            if (prepareButton != null) {
                prepareButton.setVisibility(View.VISIBLE);
            }

            // 检查订单是否已经准备完毕
            if (order.getPreparedTime() == null) {
                // 订单未准备完毕
                if (delayButton != null) {
                    // Not yet prepared: delay is available and the prepare button is enabled with
                    // the orange text and the completion label.
                    delayButton.setVisibility(View.VISIBLE);
                }
                if (prepareButton != null) {
                    prepareButton.setEnabled(true);
                }
                if (prepareButton != null) {
                    prepareButton.setEnabled(true);
                    prepareButton.setTextColor(getResources().getColor(R.color.F2f9b03));
                    ((Button) prepareButton.findViewById(ViewIds.prepareButton)).setText(StringResources.getString(R.string.order_completed));
                }
            } else {
                // Already prepared: INVISIBLE keeps the delay button's space in the layout, and
                // the prepare button is disabled, grey and shows the done label.
                if (delayButton != null) {
                    delayButton.setVisibility(View.INVISIBLE);
                }
                if (prepareButton != null) {
                    prepareButton.setEnabled(false);
                }
                if (prepareButton != null) {
                    prepareButton.setEnabled(false);
                    prepareButton.setTextColor(getResources().getColor(R.color.a6a6a6));
                    ((Button) prepareButton.findViewById(ViewIds.prepareButton)).setText(StringResources.getString(R.string.order_completed_done));
                }
            }
        } else if (Objects.equals(status, Order.OrderStatus.Done.getValue()) || Objects.equals(status, Order.OrderStatus.Shipping.getValue())) {
            // Done and Shipping replace the pick-up text with the finish time taken from
            // getDoneTime().
            if (prepareButton != null) {
                prepareButton.setVisibility(View.GONE);
            }
            if (deliveryTimeView != null) {
                deliveryTimeView.setVisibility(View.VISIBLE);
            }
            if (delayButton != null) {
                delayButton.setVisibility(View.GONE);
            }
            if (deliveryTimeView != null) {
                deliveryTimeView.setText(StringResources.getStringWithArg(R.string.orderFinishTime, DateFormatsKt.formatLongDate(order.getDoneTime())));
            }
        } else {
            // Any other status keeps the pick-up line and hides prepare and delay.
            if (deliveryTimeView != null) {
                deliveryTimeView.setVisibility(View.VISIBLE);
            }
            if (prepareButton != null) {
                prepareButton.setVisibility(View.GONE);
            }
            if (delayButton != null) {
                delayButton.setVisibility(View.GONE);
            }
        }

        if (Objects.equals(order.getStatus(), Order.OrderStatus.Pending.getValue()) && order.getRequiredPreparedTime() != null
                || Objects.equals(order.getStatus(), Order.OrderStatus.Created.getValue()) && order.getRequiredPreparedTime() != null) {
            if (setTimeContainer != null) {
                setTimeContainer.setVisibility(View.GONE);
            }
        } else {
            if (setTimeContainer != null) {
                setTimeContainer.setVisibility(View.VISIBLE);
            }
        }

        // Shows the restaurant's short text for the order's single coupon; this is separate from
        // the summed rows built from getCoupons() further down.
        Coupon coupon = order.getCoupon();
        if (coupon != null) {
            if (couponTextView != null) {
                couponTextView.setText(coupon.getRestaurantShortText());
            }
            if (couponContainer != null) {
                couponContainer.setVisibility(View.VISIBLE);
            }
        } else if (couponContainer != null) {
            couponContainer.setVisibility(View.GONE);
        }

        //用户备注检查，为空就隐藏
        if (order.getRemark() == null) {
            if (remarkView != null) {
                remarkView.setVisibility(View.GONE);
            }
        } else {
            if (remarkView != null) {
                String remark = order.getRemark();
                Objects.requireNonNull(remark);
                remarkView.setText(StringResources.getStringWithArg(R.string.remarkNote, remark));
            }
            if (remarkView != null) {
                remarkView.setVisibility(View.VISIBLE);
            }
        }

        // The first line shows the plain foods price and the second the price after the
        // restaurant's reduction, both passed through FormatUtils.formatEuro.
        if (priceView != null) {
            priceView.setText(FormatUtils.formatEuro(order.getFoodsPrice()));
        }

        if (temporaryPriceView != null) {
            temporaryPriceView.setText(FormatUtils.formatEuro(order.getFoodsPriceWithRestaurantReduce()));
        }

        if (foodsView != null) {
            // Clearing first keeps a rebind from stacking a second copy of every food row.
            foodsView.removeAllViews();
        }

        // Sums each food's count, so two portions of one dish plus one of another give 3 for
        // foodCountView.
        int goodsCount = 0;
        Iterator<TakeoutFood> foodIterator = order.getFoods().iterator();

        while (foodIterator.hasNext()) {
            TakeoutFood foodInorder = foodIterator.next();
            // Inflating with the parent but without attaching gives the row its LinearLayout
            // parameters; the row is added explicitly at the end of the loop.
            View foodView = LayoutInflater.from(this)
                    .inflate(R.layout.order_food_view, foodsView, false);

            TextView foodNameTextView = foodView.findViewById(R.id.foodDescriptionText);
            foodNameTextView.setText(foodInorder.getDescription());

            TextView optionsTextView = foodView.findViewById(R.id.foodOptionsText);
            optionsTextView.setText(foodInorder.getOptionsDescriptions());

            // Foods without options hide the options line instead of leaving an empty gap.
            if (foodInorder.getOptionsDescriptions().length() == 0) {
                optionsTextView.setVisibility(View.GONE);
            } else {
                optionsTextView.setVisibility(View.VISIBLE);
            }
            TextView countTextView = foodView.findViewById(R.id.foodCountText);
            Objects.requireNonNull(countTextView);
            countTextView.setText("×" + foodInorder.getCount());
            goodsCount += foodInorder.getCount();
            // 如果数量大于 1，则添加颜色和其他设置
            if (foodInorder.getCount() > 1) {
                // Counts above 1 are drawn red and bold so multiple portions stand out; both
                // branches set the same 14sp size and differ only in color and weight.
                int textColor = getResources().getColor(R.color.d01414);
                countTextView.setTextColor(textColor);
                countTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                countTextView.setTypeface(countTextView.getTypeface(), Typeface.BOLD);
            } else {
                countTextView.setTextColor(Color.BLACK);
                countTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                countTextView.setTypeface(countTextView.getTypeface(), Typeface.NORMAL);
            }

            TextView priceTextView = foodView.findViewById(R.id.foodPriceText);
            priceTextView.setText(FormatUtils.formatEuro(foodInorder.getTotalPriceWithCoupon()));
            // If foodsView is null, each row is still built and counted but never shown.
            LinearLayout linearLayout = foodsView;
            if (linearLayout != null) {
                linearLayout.addView(foodView);
            }
        }

        if (foodCountView != null) {
            foodCountView.setText(StringResources.getStringWithArg(R.string.allSizeOrder, String.valueOf(goodsCount)));
        }

        // Adds every coupon's restaurant and platform reductions into two totals and shows one row
        // for them. Example: coupons with restaurant amounts 1.5 and 0.5 and platform amounts 0
        // and 1 give totals of 2.0 and 1.0.
        if (couponsLayout != null) {
            couponsLayout.removeAllViews();

            double totalCouponRestaurantAmount = 0.0;
            double totalCouponUsAmount = 0.0;
            Iterator<Coupon> couponIterator = order.getCoupons().iterator();
            while (couponIterator.hasNext()) {
                Coupon item = couponIterator.next();
                totalCouponRestaurantAmount += item.getReducedAmountByRestaurant();
                totalCouponUsAmount += item.getReducedAmountByUs();
            }

            String formattedCouponText = formatCouponText(totalCouponRestaurantAmount, totalCouponUsAmount);
            // No row is added when formatCouponText returns "", which is the case for two zero
            // totals.
            if (formattedCouponText.length() > 0) {
                View view = LayoutInflater.from(this)
                        .inflate(R.layout.order_coupon_view, couponsLayout, false);
                ((TextView) view.findViewById(R.id.couponDescriptionText)).setText(formattedCouponText);
                couponsLayout.addView(view);
            }
        }

        // The accept button is visible only for Created and Pending orders; its label was chosen
        // by the status branch above.
        if (!Objects.equals(order.getStatus(), Order.OrderStatus.Pending.getValue())
                && !Objects.equals(order.getStatus(), Order.OrderStatus.Created.getValue())) {
            if (acceptedButton != null) {
                acceptedButton.setVisibility(View.GONE);
            }
        } else {
            if (acceptedButton != null) {
                acceptedButton.setVisibility(View.VISIBLE);
            }
        }

        // Without a printer code on the session restaurant, both print icons are hidden whatever
        // the status.
        Restaurant restaurant = AppSession.INSTANCE.getDefault().getRestaurant();
        if ((restaurant != null ? restaurant.getPrinterCode() : null) == null) {
            if (printButton != null) {
                printButton.setVisibility(View.GONE);
            }
            if (printDoneButton != null) {
                printDoneButton.setVisibility(View.GONE);
            }
        } else {
            // For Created and Pending orders only printButton is hidden here, and printDoneButton
            // keeps its earlier visibility.
            String createdValue = Order.OrderStatus.Created.getValue();
            String pendingValue = Order.OrderStatus.Pending.getValue();
            if (!Objects.equals(order.getStatus(), createdValue) && !Objects.equals(order.getStatus(), pendingValue)) {
                if (!Objects.equals(order.getStatus(), createdValue) && !Objects.equals(order.getStatus(), pendingValue)) {
                    // Done orders show only the print-done icon; every other status outside
                    // Created and Pending, such as Preparing or Shipping, shows only the print
                    // icon.
                    if (Objects.equals(order.getStatus(), Order.OrderStatus.Done.getValue())) {
                        if (printDoneButton != null) {
                            printDoneButton.setVisibility(View.VISIBLE);
                        }
                        if (printButton != null) {
                            printButton.setVisibility(View.GONE);
                        }
                    } else {
                        if (printButton != null) {
                            printButton.setVisibility(View.VISIBLE);
                        }
                        if (printDoneButton != null) {
                            printDoneButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (printButton != null) {
                        printButton.setVisibility(View.GONE);
                    }
                    if (printDoneButton != null) {
                        printDoneButton.setVisibility(View.GONE);
                    }
                }
            } else if (printButton != null) {
                printButton.setVisibility(View.GONE);
            }
        }

        // Listeners are attached again on every bind, so each tap carries the order from the
        // latest bind.
        if (acceptedButton != null) {
            acceptedButton.setOnClickListener(view -> postAcceptEvent(order, view));
        }

        if (printButton != null) {
            printButton.setOnClickListener(view -> postPrintEvent(order, view));
        }

        if (printDoneButton != null) {
            printDoneButton.setOnClickListener(view -> postPrintDoneEvent(order, view));
        }

        if (prepareButton != null) {
            prepareButton.setOnClickListener(view -> onPrepareClick(order, this, view));
        }

        // 取消选择所有预准备时间按钮
        this.clearTimeSelection();
        // Resets the custom button's label on every bind; the custom-minutes branch below may
        // replace it with a minute count.
        if (setTimeCustomButton != null) {
            setTimeCustomButton.setText(
                    R.string.customSetting
            );
        }

        // 从商家对象中获取手动设置时间选项
        Restaurant sessionRestaurant = Objects.requireNonNull(AppSession.INSTANCE.getDefault().getRestaurant());
        // When the restaurant sets preparation time manually and the order is Created, this branch
        // controls the time picker, and its container visibility is the last one written in this
        // method.
        boolean setTimeForPreparingManually = Objects.requireNonNull(AppSession.INSTANCE.getDefault().getRestaurant()).getSetTimeForPreparingManually();
        if (setTimeForPreparingManually && Objects.equals(order.getStatus(), Order.OrderStatus.Created.getValue())) {
            // A required prepared time already fixes the timing, so the presets and their
            // container are hidden; otherwise they are shown.
            if (order.getRequiredPreparedTime() != null) {
                for (TextView button : Arrays.asList(setTime15Button, setTime30Button, setTime45Button, setTime60Button)) {
                    if (button != null) {
                        button.setVisibility(View.GONE);
                    }
                }
                if (setTimeContainer != null) {
                    setTimeContainer.setVisibility(View.GONE);
                }
            } else {
                for (TextView button : Arrays.asList(setTime15Button, setTime30Button, setTime45Button, setTime60Button)) {
                    if (button != null) {
                        button.setVisibility(View.VISIBLE);
                    }
                }
                if (setTimeContainer != null) {
                    setTimeContainer.setVisibility(View.VISIBLE);
                }
            }

            // Once minutes have been chosen, accepting is allowed; with no choice, accepting needs
            // a required prepared time.
            if (order.getPendingExpectedPreparedMinutes() != 0) {
                if (acceptedButton != null) {
                    acceptedButton.setEnabled(true);
                }

                // 高亮显示用户选择的预准备时间
                int index = Arrays.asList(15, 30, 45, 60).indexOf(order.getPendingExpectedPreparedMinutes());
                // Minutes that match a preset select that button, for example 30 gives index 1 and
                // selects setTime30Button.
                if (index != -1) {
                    TextView replaceItem = getTimeButtons().get(index);
                    if (replaceItem != null) {
                        replaceItem.setSelected(true);
                    }
                } else {
                    // Minutes outside the presets, such as 20, select the custom button and show
                    // that count on it.
                    if (setTimeCustomButton != null) {
                        setTimeCustomButton.setSelected(true);
                    }
                    if (setTimeCustomButton != null) {
                        String formattedText = StringResources.getStringWithArg(
                                R.string.durationMinutes,
                                String.valueOf(order.getPendingExpectedPreparedMinutes())
                        );
                        setTimeCustomButton.setText(formattedText);
                    }

                    // Without a required prepared time, the pick-up line previews now plus
                    // FormatUtils.minutesToMillis of the chosen minutes, replacing the default
                    // pick-up text.
                    if (order.getRequiredPreparedTime() == null) {
                        if (deliveryTimeView != null) {
                            deliveryTimeView.setVisibility(View.VISIBLE);
                        }
                        long time = new Date().getTime() + FormatUtils.minutesToMillis(order.getPendingExpectedPreparedMinutes());
                        if (deliveryTimeView != null) {
                            deliveryTimeView.setText(
                                    StringResources.getStringWithArg(
                                            R.string.pickUpTime,
                                            DateFormatsKt.formatMonthDate(time)
                                    )
                            );
                        }
                    }
                }
            } else {
                // No minutes chosen: accepting is enabled only when a required prepared time
                // exists.
                if (acceptedButton != null) {
                    acceptedButton.setEnabled(order.getRequiredPreparedTime() != null);
                }
            }
        } else {
            // Non-manual Created orders keep the container visible only when no required prepared
            // time exists, and the four presets are hidden either way; setTimeCustomButton's
            // visibility is not changed here.
            if (!Objects.requireNonNull(AppSession.INSTANCE.getDefault().getRestaurant()).getSetTimeForPreparingManually()
                    && Objects.equals(order.getStatus(), Order.OrderStatus.Created.getValue())) {
                if (order.getRequiredPreparedTime() == null) {
                    sessionRestaurant.getAutoAccept();
                    if (setTimeContainer != null) {
                        setTimeContainer.setVisibility(View.VISIBLE);
                    }
                    for (TextView button : Arrays.asList(setTime15Button, setTime30Button, setTime45Button, setTime60Button)) {
                        if (button != null) {
                            button.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (setTimeContainer != null) {
                        setTimeContainer.setVisibility(View.GONE);
                    }
                    for (TextView button : Arrays.asList(setTime15Button, setTime30Button, setTime45Button, setTime60Button)) {
                        if (button != null) {
                            button.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Any order that is not Created hides the time picker regardless of the manual
                // setting.
                if (setTimeContainer != null) {
                    setTimeContainer.setVisibility(View.GONE);
                }
            }

            // Outside the manual Created case the accept button is always enabled.
            if (acceptedButton != null) {
                acceptedButton.setEnabled(true);
            }
        }

        // 设置时间按钮文字
        int minuteOptionCount = this.getTimeMinutes().size();
        // Labels only the four preset buttons, so the custom button keeps the text set above; for
        // example index 2 gets the text for 45 minutes.
        for (int index = 0; index < minuteOptionCount; index++) {
            TextView timeButton = getTimeButtons().get(index);
            if (timeButton == null) {
                continue;
            }
            timeButton.setText(StringResources.getStringWithArg(R.string.durationMinutes, String.valueOf(getTimeMinutes().get(index).intValue())));
        }

        // All five buttons, custom included, share one handler that works out the tapped option by
        // its index in getTimeButtons.
        for (TextView button : this.getTimeButtons()) {
            if (button != null) {
                button.setOnClickListener(view -> onTimeOptionClick(this, order, callback, view));
            }
        }
    }

    /**
     * Reads the position extra and rebinds the stored order. When the sticky Order was delivered
     * before the views existed, that earlier bind changed no view, and this call fills the screen.
     */
    @Override
    public void onAfterCreate() {
        super.onAfterCreate();
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0); // 默认值为 0，以防 Intent 中没有 position
        new Logger().log("initData    order :" + position);
        Order order = currentOrder;
        if (order != null) {
            bindOrder(order, null, 0); // 调用 bindOrder 方法绑定订单数据
        }
    }

    /**
     * The bus is registered before the view lookups, and greenrobot EventBus hands matching sticky
     * events to a subscriber during register(). An Order delivered at that point is bound while
     * every view field is still null.
     */
    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        EventBusManager.getDefault().register(this);
        new Logger().log("eventbus:" + EventBusManager.getDefault().isRegistered(this));
        //标题栏
        CustomToolBar toolbar = (CustomToolBar) findViewCached(ViewIds.toolBar);
        // The toolbar is fetched through findViewCached; the next two calls get the same view from
        // the cache instead of searching again.
        toolbar.setLeftIcon(R.drawable.back);
        ((CustomToolBar) findViewCached(ViewIds.toolBar)).setTitleText(StringResources.getString(R.string.order), true);
        ((CustomToolBar) findViewCached(ViewIds.toolBar)).setLeftIconOnClickListener(view -> onBackClick(this, view));
        //状态
        this.statusView = (TextView) findViewById(R.id.statusView);

        // 订单编号
        this.orderIdView = (TextView) findViewById(R.id.orderIdView);

        //用户名称
        this.userView = (TextView) findViewById(R.id.userView);

        this.orderTipView = (TextView) findViewById(R.id.orderTipView);

        this.requireTimeView = (TextView) findViewById(R.id.requireTimeView);

        //订单创建时间
        this.createdView = (TextView) findViewById(R.id.createdView);
        this.foodsView = (LinearLayout) findViewById(R.id.foodsView);
        // 配送时间
        this.deliveryTimeView = (TextView) findViewById(R.id.deliveryTimeView);
        this.prepareButton = (Button) findViewById(R.id.orderPrepareButton);
        this.acceptedButton = (Button) findViewById(R.id.acceptedButton);
        this.printButton = (ImageView) findViewById(R.id.printButton);
        this.printDoneButton = (ImageView) findViewById(R.id.printDoneButton);
        this.couponTextView = (TextView) findViewById(R.id.couponTextView);
        this.couponContainer = (FrameLayout) findViewById(R.id.couponContainer);
        this.priceView = (TextView) findViewById(R.id.orderPriceView);
        this.temporaryPriceView = (TextView) findViewById(R.id.orderTemporaryTextView);
        this.remarkView = (TextView) findViewById(R.id.remarkView);
        this.addressView = (TextView) findViewById(R.id.addressView);
        this.purchaseCountView = (TextView) findViewById(R.id.purchaseCountView);
        this.tablewareView = (TextView) findViewById(R.id.tablewareView);
        this.packingView = (TextView) findViewById(R.id.userpacking);
        this.setTime15Button = (TextView) findViewById(R.id.setTime15Button);
        this.setTime30Button = (TextView) findViewById(R.id.setTime30Button);
        this.setTime45Button = (TextView) findViewById(R.id.setTime45Button);
        this.setTime60Button = (TextView) findViewById(R.id.setTime60Button);
        this.setTimeCustomButton = (TextView) findViewById(R.id.setTimeCustomButton);
        this.setTimeContainer = (LinearLayout) findViewById(R.id.setTimeContainer);
        //骑手到店状态提醒
        TextView riderArriveTextView = (TextView) findViewById(R.id.arriveTextView);
        this.guestReminderView = (TextView) findViewById(R.id.guestReminderTextView);
        this.couponsLayout = (LinearLayout) findViewById(R.id.couponsView);
        this.foodCountView = (TextView) findViewById(R.id.foodCounts);
        this.orderShikView = (TextView) findViewById(R.id.orderIdShik);
        // Assigned last, but bindOrder only writes to this button inside null checks, so an
        // earlier bind simply skips it.
        this.delayButton = (Button) findViewById(R.id.orderDelay);
    }

    /**
     * Unregistering balances the register call in initData, so the bus keeps no reference to the
     * destroyed activity and delivers no more orders to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        new Logger().log("onDestroy");
        //注销事件订阅
        EventBusManager.getDefault().unregister(this);
    }

    /**
     * Sticky, so it also receives the most recent Order posted before this activity registered.
     * The order is stored for onAfterCreate and bound at once with no callback and position 0.
     */
    @Subscribe(sticky = true)
    public final void onEvent(@NotNull Order order) {
        new Logger().log("onEvent    order:" + order.getOrderNumber() + " ");
        currentOrder = order;
        bindOrder(order, null, 0); // 调用 bindOrder 方法绑定订单数据
    }

    /**
     * Closes the screen from the toolbar's left icon.
     */
    private static final void onBackClick(OrderItemActivity self, View view) {
        self.finish();
    }

    /**
     * Posted by the accept button; this activity changes nothing itself and leaves the action to
     * whatever subscribes to OrderActionEvent.
     */
    private static final void postAcceptEvent(Order order, View view) {
        EventBusManager.getDefault().post(new OrderActionEvent(order, 0, 0));
    }

    /**
     * Posted by the print icon with the order and its action codes; printing is left to the
     * event's subscribers.
     */
    private static final void postPrintEvent(Order order, View view) {
        EventBusManager.getDefault().post(new OrderActionEvent(order, 1, 1));
    }

    /**
     * Posts the same event as postPrintEvent, so subscribers handle both print icons alike.
     */
    private static final void postPrintDoneEvent(Order order, View view) {
        EventBusManager.getDefault().post(new OrderActionEvent(order, 1, 1));
    }

    /**
     * The only event that carries position, the value read from the launching Intent in
     * onAfterCreate.
     */
    private static final void onPrepareClick(Order order, OrderItemActivity self, View view) {
        new Logger().log("orderPrepareButton");
        EventBusManager.getDefault().post(new OrderActionEvent(order, 4, self.position));
    }

    /**
     * Posted when the user line is tapped, which is only wired up when the order allows showing
     * the phone number.
     */
    private static final void onPhoneClick(Order order, View view) {
        EventBusManager.getDefault().post(new OrderActionEvent(order, 2, 0));
    }

    /**
     * Index 0 to 3 is a preset: its minutes are written into the order, the button is selected and
     * the screen is rebound. Index 4 is the custom button, which leaves the order unchanged and
     * posts an event so other code can ask for a time.
     */
    private static final void onTimeOptionClick(OrderItemActivity self, Order order, OrderActionListener callback, View it) {
        self.clearTimeSelection();
        int selectedIndex = self.getTimeButtons().indexOf(it);
        // Example: tapping setTime45Button gives index 2, so the order's pending minutes become
        // 45.
        if (selectedIndex < self.getTimeMinutes().size()) {
            order.setPendingExpectedPreparedMinutes(self.getTimeMinutes().get(selectedIndex).intValue());
            it.setSelected(true);
            // The rebind clears all selections again; in the manual Created case it reselects the
            // button through the preset index lookup.
            self.bindOrder(order, callback, 0);
            // Forces the pick-up line visible after the rebind, which hides it for Pending orders
            // without a required prepared time.
            if (self.deliveryTimeView != null) {
                self.deliveryTimeView.setVisibility(View.VISIBLE);
            }
        } else {
            //自定义时间
            EventBusManager.getDefault().post(new OrderActionEvent(order, 3, 0));
        }
    }

    /**
     * Layout resource used for this screen.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_order_item;
    }

    /**
     * Returns a view by id from viewCache, searching the activity only on a cache miss and storing
     * what it finds.
     */
    public View findViewCached(int resId) {
        View v = this.viewCache.get(resId);
        if (v == null) {
            View root = this.findViewById(resId);
            // A missing view returns null and is not cached, so a later call searches again.
            if (root == null) {
                return null;
            } else {
                this.viewCache.put(resId, root);
                return root;
            }
        } else {
            return v;
        }
    }

    /**
     * Maps view ids to views already found by findViewCached; it is filled only through that
     * method.
     */
    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

}
