/*
 * Shows a list of restaurant orders in a RecyclerView, with an optional summary header as the
 * first row and one detailed card per order. submitOrders keeps its own copy of the list reference
 * for the header totals and also hands the list to the base diffing adapter. onCreateViewHolder
 * and onBindViewHolder choose between the header holder and OrderViewHolder by view type.
 * OrderViewHolder.bind rebuilds every part of a recycled card from the Order, the session
 * restaurant's settings and the order status, and sends button taps to the OrderActionListener.
 * Tapping a preset preparing time writes the minutes into the Order and binds the card again.
 */
package com.calnevan.restaurant.order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.common.CommonUtilsKt;
import com.calnevan.restaurant.common.DateFormatsKt;
import com.calnevan.restaurant.common.FormatUtils;
import com.calnevan.restaurant.common.OrderUtils;
import com.calnevan.restaurant.common.StringResources;
import com.calnevan.restaurant.common.UserPreferences;
import com.calnevan.restaurant.common.api.AppSession;
import com.calnevan.restaurant.common.log.AppLogger;
import com.calnevan.restaurant.model.Coupon;
import com.calnevan.restaurant.model.CustomerDetails;
import com.calnevan.restaurant.model.Order;
import com.calnevan.restaurant.model.PostponedAccount;
import com.calnevan.restaurant.model.Restaurant;
import com.calnevan.restaurant.model.RestaurantAddress;
import com.calnevan.restaurant.model.TakeoutFood;
import com.calnevan.restaurant.order2.OrderRepository;
import com.calnevan.restaurant.orderreview.OrderReviewAdapter;
import com.calnevan.restaurant.util.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Rows are diffed by OrderItemDiffCallback in the base adapter; the header row, when present, is
 * outside that list and is redrawn by hand.
 */
public final class OrderListAdapter extends OrderReviewAdapter<Order, RecyclerView.ViewHolder> {
    /**
     * Not assigned in this class, so it keeps the int default of 0, which differs from
     * orderViewType (1).
     */
    private int headerViewType;
    private final OrderActionListener listener;
    private final boolean hasHeader;
    private final boolean showFooter;
    /**
     * Read only by the header bind to count orders and sum prices; replaced on every submitOrders
     * call.
     */
    private List<Order> orders;
    private final int orderViewType;

    public OrderListAdapter(OrderActionListener listener, boolean hasHeader, boolean showFooter) {
        // The second argument is 1 only when a header row is shown, and 0 otherwise.
        super(new OrderItemDiffCallback(), hasHeader ? 1 : 0);
        this.listener = listener;
        this.hasHeader = hasHeader;
        this.showFooter = showFooter;
        this.orders = new ArrayList<>();
        this.orderViewType = 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only when hasHeader is set; every other position, and every
        // position without a header, is an order card.
        return this.hasHeader ? (position == 0 ? this.headerViewType : this.orderViewType) : this.orderViewType;
    }

    /**
     * Call this rather than submitList directly, or the header totals keep using the previous
     * list.
     */
    public final void submitOrders(List<Order> orders) {
        this.orders = orders;
        submitList(orders);
        if (this.hasHeader) {
            // The header is not part of the diffed list, so it must be told to redraw its totals
            // after each new list.
            notifyItemChanged(0);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof OrderViewHolder) {
            Order order = getItem(position);
            OrderViewHolder orderVh = (OrderViewHolder) vh;
            boolean isLastItem = false;
            // The flag is true only for the final adapter position and only when showFooter is
            // set; bind uses it to show the divider under that card.
            if (this.showFooter && position == getItemCount() - 1) {
                isLastItem = true;
            }
            orderVh.bind(order, this.listener, position, isLastItem);
        } else if (vh instanceof HeaderViewHolder) {
            ((TextView) vh.itemView.findViewById(R.id.orderCountText)).setText(String.valueOf(this.orders.size()));
            // Both sums run over the whole stored list, so they cover every order rather than only
            // the visible rows.
            double platformCount = 0.0;
            double foodsPrice = 0.0;
            for (Order order2 : this.orders) {
                foodsPrice += order2.getFoodsPrice();
                for (Coupon coupon : order2.getCoupons()) {
                    // Adds up only the platform's share of each coupon; the restaurant's share is
                    // not counted here. Example: orders with foods prices 10 and 5 and one coupon
                    // of 2 reduced by the platform give a total sum of 15, a platform count of 2
                    // and a total with coupons of 17.
                    platformCount += coupon.getReducedAmountByUs();
                }
            }
            ((TextView) vh.itemView.findViewById(R.id.totalWithCouponsText)).setText(FormatUtils.formatEuro(foodsPrice + platformCount));
            ((TextView) vh.itemView.findViewById(R.id.totalSum)).setText(FormatUtils.formatEuro(foodsPrice));
            ((TextView) vh.itemView.findViewById(R.id.platformCount)).setText(FormatUtils.formatEuro(platformCount));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Checked first because the header type is 0, the int default.
        if (viewType == this.headerViewType) {
            return HeaderViewHolder.FACTORY.create(parent);
        }
        if (viewType != this.orderViewType) {
            // Any view type other than the two known ones is rejected with an exception instead of
            // being inflated.
            throw new ClassCastException("Unknown viewType " + viewType);
        } else {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item_view, parent, false);
            return new OrderViewHolder(inflate);
        }
    }

    /**
     * Holds the summary header row; the counts and sums are filled in by the adapter's
     * onBindViewHolder, not by this holder.
     */
    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Single shared factory; its constructor is private, so this instance is the only way to
         * build the header holder.
         */
        public static final HeaderFactory FACTORY = new HeaderFactory();

        public HeaderViewHolder(View view) {
            super(view);
        }

        public static final class HeaderFactory {
            private HeaderFactory() {
            }

            public final HeaderViewHolder create(ViewGroup parent) {
                // Inflated with attachToRoot false because RecyclerView attaches the row itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_done_sum, parent, false);
                return new HeaderViewHolder(view);
            }
        }
    }

    /**
     * Looks up all child views once per inflated card. bind must set or reset every one of them,
     * because a card can be reused for a different order.
     */
    public static final class OrderViewHolder extends RecyclerView.ViewHolder {
        private final TextView addressText;
        private final TextView statusText;
        private final Button completeButton;
        private final TextView createdTimeText;
        private final TextView requireTimeText;
        private final TextView scheduledLabel;
        private final TextView orderCodeText;
        private final TextView purchaseCountText;
        private final TextView tablewareText;
        private final TextView pickUpTimeText;
        private final LinearLayout minuteOptionsContainer;
        private final TextView minuteOptionText1;
        private final TextView minuteOptionText2;
        private final TextView remindersText;
        private final TextView distanceWarningText;
        private final TextView minuteOptionText3;
        private final TextView minuteOptionText4;
        private final TextView customMinutesText;
        private final FrameLayout rowBackground;
        private final TextView restaurantPriceText;
        private final Button startPreparingButton;
        private final TextView remarkText;
        private final TextView orderNumberText;
        private final FrameLayout couponLayout;
        private final ImageView printButton;
        private final TextView customerPhoneText;
        private final ImageView reprintButton;
        private final LinearLayout foodsContainer;
        private final LinearLayout couponsContainer;
        private final TextView foodsCountText;
        private final TextView customerNameText;
        private final TextView couponText;
        private final View divider;
        private final Button acceptButton;
        private final TextView foodsPriceText;
        private final ImageView couponIcon;
        private final ImageView detailsIcon;

        /**
         * The views must exist in order_item_view, or the casts and the later calls on them fail.
         */
        public OrderViewHolder(View itemView) {
            super(itemView);
            this.statusText = (TextView) itemView.findViewById(R.id.statusText);
            this.orderNumberText = (TextView) itemView.findViewById(R.id.orderNumberText);
            this.orderCodeText = (TextView) itemView.findViewById(R.id.orderCodeText);
            this.customerNameText = (TextView) itemView.findViewById(R.id.customerNameText);
            this.customerPhoneText = (TextView) itemView.findViewById(R.id.customerPhoneText);
            this.scheduledLabel = (TextView) itemView.findViewById(R.id.scheduledLabel);
            this.requireTimeText = (TextView) itemView.findViewById(R.id.requireTimeText);
            this.createdTimeText = (TextView) itemView.findViewById(R.id.createdTimeText);
            this.foodsContainer = (LinearLayout) itemView.findViewById(R.id.foodsContainer);
            this.foodsCountText = (TextView) itemView.findViewById(R.id.foodsCountText);
            this.restaurantPriceText = (TextView) itemView.findViewById(R.id.restaurantPriceText);
            this.couponsContainer = (LinearLayout) itemView.findViewById(R.id.couponsContainer);
            this.couponIcon = (ImageView) itemView.findViewById(R.id.couponIcon);
            this.pickUpTimeText = (TextView) itemView.findViewById(R.id.pickUpTimeText);
            this.completeButton = (Button) itemView.findViewById(R.id.completeButton);
            this.acceptButton = (Button) itemView.findViewById(R.id.acceptButton);
            this.startPreparingButton = (Button) itemView.findViewById(R.id.preparingButton);
            this.printButton = (ImageView) itemView.findViewById(R.id.printButton);
            this.detailsIcon = (ImageView) itemView.findViewById(R.id.detailsIcon);
            this.reprintButton = (ImageView) itemView.findViewById(R.id.reprintButton);
            ConstraintLayout layout = (ConstraintLayout) itemView.findViewById(R.id.contentLayout);
            this.couponText = (TextView) itemView.findViewById(R.id.couponText);
            this.couponLayout = (FrameLayout) itemView.findViewById(R.id.couponLayout);
            this.foodsPriceText = (TextView) itemView.findViewById(R.id.foodsPriceText);
            this.remarkText = (TextView) itemView.findViewById(R.id.remarkText);
            this.addressText = (TextView) itemView.findViewById(R.id.addressText);
            this.purchaseCountText = (TextView) itemView.findViewById(R.id.purchaseCountText);
            this.tablewareText = (TextView) itemView.findViewById(R.id.tablewareText);
            this.distanceWarningText = (TextView) itemView.findViewById(R.id.distanceWarningText);
            this.remindersText = (TextView) itemView.findViewById(R.id.remindersText);
            this.minuteOptionText1 = (TextView) itemView.findViewById(R.id.minuteOption1);
            this.minuteOptionText2 = (TextView) itemView.findViewById(R.id.minuteOption2);
            this.minuteOptionText3 = (TextView) itemView.findViewById(R.id.minuteOption3);
            this.minuteOptionText4 = (TextView) itemView.findViewById(R.id.minuteOption4);
            this.customMinutesText = (TextView) itemView.findViewById(R.id.minuteOptionCustom);
            this.minuteOptionsContainer = (LinearLayout) itemView.findViewById(R.id.minuteOptionsContainer);
            this.rowBackground = (FrameLayout) itemView.findViewById(R.id.rowBackground);
            this.divider = itemView.findViewById(R.id.divider);
        }

        /**
         * Clears the selected state of all five option views, the custom one included, so at most
         * the option chosen afterwards stays highlighted.
         */
        private final void resetMinuteOptions() {
            for (TextView option : getMinuteOptionViews()) {
                option.setSelected(false);
            }
        }

        /**
         * Builds the coupon line from the platform share and the restaurant share. Each share gets
         * its own phrase only when isFiniteNumber accepts it and it is zero or more; a negative or
         * rejected share leaves that phrase out.
         */
        private final String buildCouponText(double amountByRestaurant, double amountByUs) {
            OrderUtils orderUtils = OrderUtils.INSTANCE;
            String result = "";
            // When both shares are accepted and both are exactly zero, there is nothing to show
            // and no coupon view is added.
            if (orderUtils.isFiniteNumber(amountByUs) && new BigDecimal(amountByUs).equals(new BigDecimal(0.0d)) && orderUtils.isFiniteNumber(amountByRestaurant) && new BigDecimal(amountByRestaurant).equals(new BigDecimal(0.0d))) {
                return "";
            }
            String platformPart = "";
            if (orderUtils.isFiniteNumber(amountByUs) && new BigDecimal(amountByUs).compareTo(new BigDecimal(0.0d)) >= 0) {
                StringBuilder sb = new StringBuilder();
                // Zero prints as "0" and any other amount with up to two decimals. So 2.5 gives
                // "2.5€" and 2.0 gives "2€".
                sb.append(new BigDecimal(amountByUs).equals(new BigDecimal(0.0d)) ? (Object) Integer.valueOf(0) : FormatUtils.formatNumber(amountByUs));
                sb.append('\u20ac');
                platformPart = StringResources.getStringWithArg(R.string.counponPlatform, sb.toString());
            }
            String restaurantPart = "";
            // Follows the same rule as the platform part. Example: platform 2.5 and restaurant 0
            // give a platform phrase with "2.5€" and a restaurant phrase with "0€", because only
            // the case where both are zero returns early.
            if (orderUtils.isFiniteNumber(amountByRestaurant) && new BigDecimal(amountByRestaurant).compareTo(new BigDecimal(0.0d)) >= 0) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(new BigDecimal(amountByRestaurant).equals(new BigDecimal(0.0d)) ? (Object) Integer.valueOf(0) : FormatUtils.formatNumber(amountByRestaurant));
                sb2.append('\u20ac');
                restaurantPart = StringResources.getStringWithArg(R.string.counponRestaurant, sb2.toString());
            }
            // If both phrases are empty, the result stays "". If only one is present, the
            // space-joined result keeps a leading or trailing space.
            if (restaurantPart.length() != 0 || platformPart.length() != 0) {
                result = String.format("%s %s", Arrays.copyOf(new Object[]{platformPart, restaurantPart}, 2));
            }
            return result;
        }

        /**
         * Index i here matches index i of getMinuteOptionValues. The fifth view is the custom
         * option and has no preset value.
         */
        private final List<TextView> getMinuteOptionViews() {
            return Arrays.asList(this.minuteOptionText1, this.minuteOptionText2, this.minuteOptionText3, this.minuteOptionText4, this.customMinutesText);
        }

        /**
         * Preset preparing durations in minutes, in the same order as the first four option views.
         */
        private final List<Integer> getMinuteOptionValues() {
            return Arrays.asList(15, 30, 45, 60);
        }

        /**
         * Refreshes every part of the card for one order. The sections run in order, and some
         * later sections overwrite text, colour or visibility set earlier in this method, so
         * moving a section changes what the card ends up showing.
         */
        public final void bind(Order order, OrderActionListener orderListener, int position, boolean showDivider) {
            Restaurant restaurant = AppSession.INSTANCE.getDefault().getRestaurant();
            // With no session restaurant the method returns before touching any view, so a
            // recycled card keeps whatever the previous bind left on it.
            if (restaurant == null) {
                return;
            }
            statusText.setText(order.getStatusDescription());
            orderNumberText.setText(order.getOrderNumber());
            orderCodeText.setText(OrderUtils.INSTANCE.formatOrderNumber(order.getOrderNumber()));
            divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
            // The lambda captures this order and adapter position at bind time; a later bind
            // replaces the listener.
            detailsIcon.setOnClickListener(v -> orderListener.onShowDetails(order, position));

            RestaurantAddress address = order.getAddress();
            if (address != null) {
                // The delivery address text is shown only when the platform does not ship the
                // order itself.
                if (!order.isShippingByUs()) {
                    addressText.setVisibility(View.VISIBLE);
                    StringBuilder builder = new StringBuilder().append(StringResources.getString(R.string.address))
                            .append('\uff1a');
                    RestaurantAddress address1 = order.getAddress();
                    addressText.setText(builder.append(address1 == null ? null : address1.getDescription()).toString());
                } else {
                    addressText.setVisibility(View.GONE);
                }
                if (order.showPhoneNumber()) {
                    RestaurantAddress address1 = order.getAddress();
                    customerNameText.setText(address1 == null ? null : address1.getName());
                    RestaurantAddress address2 = order.getAddress();
                    customerPhoneText.setText(address2 == null ? null : address2.getPhoneNumber());
                    customerPhoneText.setTextColor(itemView.getContext().getResources().getColor(R.color.colorAccent));
                    // Dialing uses the phone number of the address captured above, not the text in
                    // the view.
                    customerPhoneText.setOnClickListener(v -> orderListener.onCallCustomer(address.getPhoneNumber()));
                } else {
                    // Cleared so a recycled row does not keep showing or calling the previous
                    // order's number.
                    customerPhoneText.setText(null);
                    customerPhoneText.setOnClickListener(null);
                    RestaurantAddress address1 = order.getAddress();
                    customerNameText.setText(address1 == null ? null : address1.getName());
                }
            } else {
                // With no address, every customer field is cleared so nothing from a previously
                // bound order remains.
                addressText.setVisibility(View.GONE);
                customerNameText.setText(null);
                customerPhoneText.setText(null);
                customerPhoneText.setOnClickListener(null);
            }

            // A negative purchase count hides the line. Zero is shown in red and any positive
            // count in black; for example 0 gives red text and 3 gives black.
            if (order.getPurchaseCount() >= 0L) {
                purchaseCountText.setVisibility(View.VISIBLE);
                purchaseCountText.setText(order.getPurchaseDescription());
                purchaseCountText.setTextColor(order.getPurchaseCount() == 0L ? Color.RED : Color.BLACK);
            } else {
                purchaseCountText.setVisibility(View.GONE);
                purchaseCountText.setText("");
            }

            Number tablewareNumber = order.getTablewareNumber();
            // The tableware line is shown only when a number exists; its text is cleared when
            // hidden.
            if (tablewareNumber != null) {
                tablewareText.setVisibility(View.VISIBLE);
                tablewareText.setText(order.getTablewareDescription());
            } else {
                tablewareText.setVisibility(View.GONE);
                tablewareText.setText("");
            }

            // The warning is shown when the distance is zero or below and hidden only for a
            // positive distance.
            if (new BigDecimal(order.getDistance()).compareTo(new BigDecimal(0.0)) > 0) {
                distanceWarningText.setVisibility(View.GONE);
            } else {
                distanceWarningText.setVisibility(View.VISIBLE);
            }

            // A required prepared time marks a scheduled order. It shows the scheduled label and
            // the delivery time, and it gets the highlight background unless it is already Done.
            if (order.getRequiredPreparedTime() != null) {
                new Logger().log("requiredPreparedTime :" + order.getRequiredPreparedTime());
                scheduledLabel.setVisibility(View.VISIBLE);
                createdTimeText.setText(StringResources.getStringWithArg(R.string.orderCreateTime, DateFormatsKt.formatLongDate(order.getCreatedTime())));
                requireTimeText.setText(StringResources.getStringWithArg(R.string.requireTime, DateFormatsKt.formatLongDate(order.getDeliveryAt())));
                if (Objects.equals(order.getStatus(), Order.OrderStatus.Done.getValue())) {
                    rowBackground.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.white));
                } else {
                    new Logger().log("status :" + order.getStatus() + ",orderNumber:" + order.getOrderNumber());
                    rowBackground.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.orderTipBg));
                }
            } else {
                // For orders with no required time, the required-time line shows a fixed text and
                // the background is reset to white for recycled cards.
                scheduledLabel.setVisibility(View.GONE);
                createdTimeText.setText(StringResources.getStringWithArg(R.string.orderCreateTime, DateFormatsKt.formatLongDate(order.getCreatedTime())));
                requireTimeText.setText(StringResources.getString(R.string.requireTimeQuick));
                rowBackground.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.white));
            }

            CustomerDetails deliveryMan = order.getDeliveryMan();
            // Runs after the status text was first set, so a rider that has arrived at the
            // restaurant replaces the normal status description.
            if ("arriveRestaurant".equals(deliveryMan == null ? null : deliveryMan.getStatus())) {
                new Logger().log("notifyItemChange:onBindViewHolder 11199");
                statusText.setText(StringResources.getString(R.string.orderRiderArrivedy));
            }

            if (order.getReminders() != null) {
                List<Long> reminders = order.getReminders();
                // The line is shown only for a non-empty reminder list, with the number of
                // reminders as its argument; for example 2 reminders pass "2".
                if ((reminders == null ? 0 : reminders.size()) > 0) {
                    remindersText.setVisibility(View.VISIBLE);
                    List<Long> reminders1 = order.getReminders();
                    remindersText.setText(StringResources.getStringWithArg(R.string.guestReminder,
                            String.valueOf(reminders1 == null ? 0 : reminders1.size())));
                } else {
                    remindersText.setVisibility(View.GONE);
                }
            } else {
                remindersText.setVisibility(View.GONE);
            }

            // The colour is reset to the default before the postponement loop, which may turn it
            // red, so a recycled card does not keep a red pick-up time.
            pickUpTimeText.setTextColor(pickUpTimeText.getContext().getResources().getColor(R.color.F505050));
            pickUpTimeText.setText(StringResources.getStringWithArg(R.string.pickUpTime,
                    DateFormatsKt.formatLongDate(OrderRepository.Companion.getPickUpTime(order))));

            // This button opens the postpone flow and is selected by default. The loop below can
            // deselect it.
            startPreparingButton.setOnClickListener(v -> orderListener.onPostpone(order, position));
            startPreparingButton.setSelected(true);
            Iterable<PostponedAccount> updatedExpectedPreparedTime = order.getUpdatedExpectedPreparedTime();
            if (updatedExpectedPreparedTime != null) {
                // Each entry sets the selected state again, so the last entry decides it: a
                // restaurant entry deselects the button and any other entry selects it. Example:
                // [restaurant, customer] leaves it selected and [customer, restaurant] leaves it
                // deselected.
                for (PostponedAccount postponed : updatedExpectedPreparedTime) {
                    AppLogger.instance.log("arrayListOf() :" + postponed.getAccountInCharge() + ",it.postponedToTime:" + postponed.getPostponedToTime());
                    // Only postponements made by the restaurant change the pick-up time text
                    if (Objects.equals(postponed.getAccountInCharge(), "restaurant")) {
                        TextView pickUpText = this.pickUpTimeText;
                        if (pickUpText != null) {
                            Long postponedToTime = postponed.getPostponedToTime();
                            // A missing time is treated as 0 and leaves the pick-up text
                            // unchanged. Each restaurant entry with a positive time overwrites the
                            // text, so the last such entry is the one shown.
                            if (new BigDecimal(postponedToTime == null ? 0L : postponedToTime.longValue())
                                    .compareTo(new BigDecimal(0.0)) > 0) {
                                pickUpText.setTextColor(pickUpText.getContext().getResources().getColor(R.color.d01414));
                                Long postponedToTime1 = postponed.getPostponedToTime();
                                String postponedText = DateFormatsKt.formatLongDate(postponedToTime1 == null ? 0L : postponedToTime1.longValue());
                                if (postponedText == null) {
                                    postponedText = "";
                                }
                                pickUpText.setText(StringResources.getStringWithArg(R.string.pickUpTimePostponed, postponedText));
                            }
                        }
                        startPreparingButton.setSelected(false);
                        continue;
                    }
                    startPreparingButton.setSelected(true);
                }
            }

            String status = order.getStatus();
            Order.OrderStatus created = Order.OrderStatus.Created;
            // The status branches below set the accept button label, the complete and postpone
            // button visibility and the pick-up line visibility for each known status. Any other
            // status falls through to the final else.
            if (Objects.equals(status, created.getValue())) {
                order.getRequiredPreparedTime();
                acceptButton.setText(StringResources.getString(R.string.accept));
                completeButton.setVisibility(View.GONE);
                pickUpTimeText.setVisibility(View.VISIBLE);
                startPreparingButton.setVisibility(View.GONE);
            } else if (Objects.equals(status, Order.OrderStatus.Pending.getValue())) {
                acceptButton.setText(StringResources.getString(R.string.startPreparing));
                startPreparingButton.setVisibility(View.VISIBLE);
                // For a pending order with no required time, the pick-up line is hidden.
                if (order.getRequiredPreparedTime() == null) {
                    pickUpTimeText.setVisibility(View.GONE);
                } else {
                    pickUpTimeText.setVisibility(View.VISIBLE);
                }
                completeButton.setVisibility(View.GONE);
            } else if (Objects.equals(status, Order.OrderStatus.Preparing.getValue())) {
                completeButton.setVisibility(View.VISIBLE);
                pickUpTimeText.setVisibility(View.VISIBLE);
                // No prepared time yet: the complete button is active with the normal label. Once
                // a prepared time exists, the button is greyed and disabled, and the postpone
                // button becomes INVISIBLE so it still takes up its space in the layout.
                if (order.getPreparedTime() == null) {
                    startPreparingButton.setVisibility(View.VISIBLE);
                    completeButton.setEnabled(true);
                    Button button = completeButton;
                    button.setEnabled(true);
                    button.setTextColor(itemView.getContext().getResources().getColor(R.color.F2f9b03));
                    ((Button) button.findViewById(R.id.completeButton))
                            .setText(StringResources.getString(R.string.order_completed));
                } else {
                    startPreparingButton.setVisibility(View.INVISIBLE);
                    completeButton.setEnabled(false);
                    Button button = completeButton;
                    button.setEnabled(false);
                    button.setTextColor(itemView.getContext().getResources().getColor(R.color.a6a6a6));
                    ((Button) button.findViewById(R.id.completeButton))
                            .setText(StringResources.getString(R.string.order_completed_done));
                }
            } else if (Objects.equals(status, Order.OrderStatus.Shipping.getValue())) {
                completeButton.setVisibility(View.GONE);
                pickUpTimeText.setVisibility(View.VISIBLE);
                startPreparingButton.setVisibility(View.GONE);
            } else if (Objects.equals(status, Order.OrderStatus.Done.getValue())) {
                completeButton.setVisibility(View.GONE);
                pickUpTimeText.setVisibility(View.VISIBLE);
                startPreparingButton.setVisibility(View.GONE);
                pickUpTimeText.setTextColor(itemView.getContext().getResources().getColor(R.color.F505050));
                // For finished orders, the finish time replaces the pick-up or postponed text set
                // earlier.
                pickUpTimeText.setText(StringResources.getStringWithArg(R.string.orderFinishTime, DateFormatsKt.formatLongDate(order.getDoneTime())));
            } else {
                pickUpTimeText.setVisibility(View.VISIBLE);
                completeButton.setVisibility(View.GONE);
                startPreparingButton.setVisibility(View.GONE);
            }

            // Hides the minute options for scheduled orders that are Pending or Created. The
            // manual-time block further down can change this visibility again for Created orders.
            if (Objects.equals(order.getStatus(), Order.OrderStatus.Pending.getValue()) && order.getRequiredPreparedTime() != null
                    || Objects.equals(order.getStatus(), created.getValue()) && order.getRequiredPreparedTime() != null) {
                minuteOptionsContainer.setVisibility(View.GONE);
            } else {
                minuteOptionsContainer.setVisibility(View.VISIBLE);
            }

            Coupon coupon = order.getCoupon();
            // The single order coupon drives this badge; the coupon list further down drives the
            // coupon icon and the amounts line.
            if (coupon != null) {
                couponText.setText(coupon.getRestaurantShortText());
                couponLayout.setVisibility(View.VISIBLE);
            } else {
                couponLayout.setVisibility(View.GONE);
            }

            // A null remark hides the line; an empty but non-null remark is still shown with the
            // remark label.
            if (order.getRemark() == null) {
                remarkText.setVisibility(View.GONE);
            } else {
                String remark = order.getRemark();
                remarkText.setText(StringResources.getStringWithArg(R.string.remarkNote, remark));
                remarkText.setVisibility(View.VISIBLE);
            }

            foodsPriceText.setText(FormatUtils.formatEuro(order.getFoodsPrice()));
            // The second price is the foods price after the restaurant's own reductions.
            restaurantPriceText.setText(FormatUtils.formatEuro(order.getFoodsPriceWithRestaurantReduce()));

            // Food rows are rebuilt from scratch on each bind, because a recycled card still holds
            // the previous order's rows.
            foodsContainer.removeAllViews();
            int foodCount = 0;
            for (TakeoutFood food : order.getFoods()) {
                // The count adds up for every food, even on Done orders where no rows are added.
                // For example, foods with counts 2 and 1 give a total of 3.
                foodCount += food.getCount();
                // Finished orders only show the total count, not the single foods
                if (!Objects.equals(Order.OrderStatus.Done.getValue(), order.getStatus())) {
                    View foodView = LayoutInflater.from(itemView.getContext())
                            .inflate(R.layout.order_food_view, foodsContainer, false);
                    ((TextView) foodView.findViewById(R.id.foodDescriptionText)).setText(food.getDescription());
                    int optionsId = R.id.foodOptionsText;
                    ((TextView) foodView.findViewById(optionsId)).setText(food.getOptionsDescriptions());
                    // The options line is hidden when the food has no option text.
                    if (food.getOptionsDescriptions().length() == 0) {
                        ((TextView) foodView.findViewById(optionsId)).setVisibility(View.GONE);
                    } else {
                        ((TextView) foodView.findViewById(optionsId)).setVisibility(View.VISIBLE);
                    }
                    TextView countText = (TextView) foodView.findViewById(R.id.foodCountText);
                    // A quantity above one is shown in red bold, and a single item in plain black;
                    // both show a "×" before the count.
                    if (food.getCount() > 1) {
                        countText.setText("\u00d7" + food.getCount());
                        countText.setTextColor(itemView.getContext().getResources().getColor(R.color.d01414));
                        countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
                        countText.setTypeface(countText.getTypeface(), Typeface.BOLD);
                    } else {
                        countText.setText("\u00d7" + food.getCount());
                        countText.setTextColor(Color.BLACK);
                        countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
                        countText.setTypeface(countText.getTypeface(), Typeface.NORMAL);
                    }
                    ((TextView) foodView.findViewById(R.id.foodPriceText)).setText(FormatUtils.formatEuro(food.getTotalPriceWithCoupon()));
                    foodsContainer.addView(foodView);
                }
            }
            foodsCountText.setText(StringResources.getStringWithArg(R.string.allSizeOrder, String.valueOf(foodCount)));

            // The coupon amounts view is rebuilt each bind for the same recycling reason as the
            // food rows.
            couponsContainer.removeAllViews();
            if (order.getCoupons() != null && order.getCoupons().size() > 0) {
                couponIcon.setVisibility(View.VISIBLE);
            } else {
                couponIcon.setVisibility(View.GONE);
            }
            double amountByUs = 0.0;
            double amountByRestaurant = 0.0;
            // Sums each share across all coupons. Example: coupons with restaurant shares 1 and
            // 0.5 and a platform share of 2 pass 1.5 and 2 to buildCouponText.
            for (Coupon orderCoupon : order.getCoupons()) {
                amountByRestaurant += orderCoupon.getReducedAmountByRestaurant();
                amountByUs += orderCoupon.getReducedAmountByUs();
            }
            CharSequence couponDescription = buildCouponText(amountByRestaurant, amountByUs);
            // A view is added only when buildCouponText returned text, so amounts that are both
            // zero or rejected add nothing.
            if (couponDescription.length() > 0) {
                View couponView = LayoutInflater.from(itemView.getContext())
                        .inflate(R.layout.order_coupon_view, couponsContainer, false);
                ((TextView) couponView.findViewById(R.id.couponDescriptionText)).setText(couponDescription);
                couponsContainer.addView(couponView);
            }

            String status1 = order.getStatus();
            Order.OrderStatus pending = Order.OrderStatus.Pending;
            // Accept is shown only for Created and Pending orders, where its label is accept or
            // start preparing.
            if (!Objects.equals(status1, pending.getValue()) && !Objects.equals(order.getStatus(), Order.OrderStatus.Created.getValue())) {
                acceptButton.setVisibility(View.GONE);
            } else {
                acceptButton.setVisibility(View.VISIBLE);
            }

            AppSession session = AppSession.INSTANCE;
            Restaurant restaurant1 = session.getDefault().getRestaurant();
            // Without a printer code both print icons are hidden. With one, Created and Pending
            // orders show neither, Done orders show reprint, and every other status shows print.
            if ((restaurant1 == null ? null : restaurant1.getPrinterCode()) == null) {
                printButton.setVisibility(View.GONE);
                reprintButton.setVisibility(View.GONE);
            } else if (!Objects.equals(order.getStatus(), Order.OrderStatus.Created.getValue()) && !Objects.equals(order.getStatus(), pending.getValue())) {
                if (Objects.equals(order.getStatus(), Order.OrderStatus.Done.getValue())) {
                    reprintButton.setVisibility(View.VISIBLE);
                    printButton.setVisibility(View.GONE);
                } else {
                    printButton.setVisibility(View.VISIBLE);
                    reprintButton.setVisibility(View.GONE);
                }
            } else {
                printButton.setVisibility(View.GONE);
                reprintButton.setVisibility(View.GONE);
            }

            // Forwards the tap only when CommonUtilsKt.isClickThrottled() returns true.
            acceptButton.setOnClickListener(v -> {
                if (CommonUtilsKt.isClickThrottled()) {
                    orderListener.onItemClick(this, order);
                }
            });
            printButton.setOnClickListener(v -> {
                Context context = v.getContext();
                // The print count is read from UserPreferences when the button is tapped, not when
                // the card is bound, so a changed setting applies to the next tap.
                orderListener.onPrint(this, order, new UserPreferences(context).getPrintCount());
            });
            reprintButton.setOnClickListener(v -> {
                Context context = v.getContext();
                orderListener.onPrint(this, order, new UserPreferences(context).getPrintCount());
            });
            completeButton.setOnClickListener(v -> orderListener.onMealReady(order, position));

            // Clears the previous selection and the custom label before the selection is restored
            // from the order's pending minutes.
            resetMinuteOptions();
            customMinutesText.setText(R.string.customSetting);
            Restaurant restaurant2 = session.getDefault().getRestaurant();
            // With manual preparing time on and a Created order, the presets are shown only for
            // unscheduled orders. The accept button depends on whether minutes have been chosen.
            if (restaurant2.getSetTimeForPreparingManually() && Objects.equals(order.getStatus(), Order.OrderStatus.Created.getValue())) {
                if (order.getRequiredPreparedTime() != null) {
                    for (TextView option : Arrays.asList(minuteOptionText1, minuteOptionText2, minuteOptionText3, minuteOptionText4)) {
                        option.setVisibility(View.GONE);
                    }
                    minuteOptionsContainer.setVisibility(View.GONE);
                } else {
                    for (TextView option : Arrays.asList(minuteOptionText1, minuteOptionText2, minuteOptionText3, minuteOptionText4)) {
                        option.setVisibility(View.VISIBLE);
                    }
                    minuteOptionsContainer.setVisibility(View.VISIBLE);
                }
                if (order.getPendingExpectedPreparedMinutes() != 0) {
                    acceptButton.setEnabled(true);
                    // Maps the chosen minutes to a preset view. Example: 30 gives index 1, so the
                    // second option is selected.
                    int indexOf = Arrays.asList(15, 30, 45, 60).indexOf(order.getPendingExpectedPreparedMinutes());
                    if (indexOf != -1) {
                        getMinuteOptionViews().get(indexOf).setSelected(true);
                    } else {
                        // A value that is not a preset, such as 20, selects the custom option and
                        // shows "20" in its label.
                        customMinutesText.setSelected(true);
                        customMinutesText.setText(StringResources.getStringWithArg(R.string.durationMinutes,
                                String.valueOf(order.getPendingExpectedPreparedMinutes())));
                        if (order.getRequiredPreparedTime() == null) {
                            pickUpTimeText.setVisibility(View.VISIBLE);
                            // For unscheduled orders the pick-up time shown is now plus the chosen
                            // minutes; with 20 minutes it is 20 minutes after this bind.
                            long pickUpTime = new Date().getTime() + FormatUtils.minutesToMillis(order.getPendingExpectedPreparedMinutes());
                            pickUpTimeText.setText(StringResources.getStringWithArg(R.string.pickUpTime, DateFormatsKt.formatLongDate(pickUpTime)));
                        }
                    }
                } else {
                    // With no minutes chosen, accept is enabled only for scheduled orders. An
                    // unscheduled Created order needs a duration first.
                    acceptButton.setEnabled(order.getRequiredPreparedTime() != null);
                }
            } else {
                Restaurant restaurant3 = session.getDefault().getRestaurant();
                // Without manual time, an unscheduled Created order keeps the container visible
                // but hides the four presets, leaving only the custom option. A scheduled one
                // hides the whole container.
                if (!restaurant3.getSetTimeForPreparingManually() && Objects.equals(order.getStatus(), Order.OrderStatus.Created.getValue())) {
                    if (order.getRequiredPreparedTime() == null) {
                        restaurant.getAutoAccept();
                        minuteOptionsContainer.setVisibility(View.VISIBLE);
                        for (TextView option : Arrays.asList(minuteOptionText1, minuteOptionText2, minuteOptionText3, minuteOptionText4)) {
                            option.setVisibility(View.GONE);
                        }
                    } else {
                        minuteOptionsContainer.setVisibility(View.GONE);
                        for (TextView option : Arrays.asList(minuteOptionText1, minuteOptionText2, minuteOptionText3, minuteOptionText4)) {
                            option.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Non-Created orders with manual time off, and all orders with manual time on
                    // that are not Created, reach this branch and hide the options.
                    minuteOptionsContainer.setVisibility(View.GONE);
                }
                // Outside the manual Created case, accept is never blocked by the preparing-time
                // choice.
                acceptButton.setEnabled(true);
            }

            // Labels only the four preset views; the custom view's label was set above.
            int optionCount = getMinuteOptionValues().size();
            for (int index = 0; index < optionCount; index++) {
                getMinuteOptionViews().get(index)
                        .setText(StringResources.getStringWithArg(R.string.durationMinutes,
                                String.valueOf(getMinuteOptionValues().get(index).intValue())));
            }
            for (TextView option : getMinuteOptionViews()) {
                option.setOnClickListener(v -> {
                    resetMinuteOptions();
                    // The position of the tapped view in the list decides the action; index 4, the
                    // custom view, is outside the four preset values.
                    int index = getMinuteOptionViews().indexOf(v);
                    // The last option has no preset value and asks for a custom duration
                    if (index < getMinuteOptionValues().size()) {
                        // Changes the Order object itself, then binds the card again so the
                        // selection, the accept state and the pick-up time are worked out from the
                        // new minutes.
                        order.setPendingExpectedPreparedMinutes(getMinuteOptionValues().get(index).intValue());
                        v.setSelected(true);
                        bind(order, orderListener, position, showDivider);
                        // Runs after the rebind, so the pick-up line stays visible even where the
                        // status branch would have hidden it, such as an unscheduled Pending
                        // order.
                        pickUpTimeText.setVisibility(View.VISIBLE);
                    } else {
                        orderListener.onChooseCustomTime(order);
                    }
                });
            }
            // Tapping the card body triggers an action only for Done orders; taps on cards in
            // other statuses do nothing.
            rowBackground.setOnClickListener(v -> {
                if (Objects.equals(order.getStatus(), Order.OrderStatus.Done.getValue())) {
                    orderListener.onItemAction(order, position);
                }
            });
        }
    }
}
