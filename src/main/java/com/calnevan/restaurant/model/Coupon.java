/*
 * Models a discount coupon with a code, a validity window and values split between two payers. The
 * "Us" and "Restaurant" fields each hold one payer's share of a discount and of an amount, and the
 * getters add the shares together. Discount calculations and the description are forwarded to
 * Discount.DefaultImpls, which receives this coupon. getJson builds the coupon's field map, and
 * getRestaurantShortText builds a short label for the restaurant's share. The reduced fields
 * record food and shipping reductions per payer and are exposed both one by one and as per-payer
 * sums.
 */
package com.calnevan.restaurant.model;

import com.calnevan.restaurant.common.FormatUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

public final class Coupon implements Identifiable, Discount {

    public String id;

    public String code;

    /**
     * Epoch milliseconds, compared with new Date().getTime() in isValid.
     */
    private long startDate;
    private long endDate;

    /**
     * Discount shares. getDiscount and getAbsoluteDiscount both return their sum.
     */
    private double discountByUs;
    private double discountByRestaurant;
    /**
     * Amount shares. getAmount and getAbsoluteAmount both return their sum; for example, 2.0 by us
     * and 3.0 by the restaurant give 5.0.
     */
    private double amountByUs;
    private double amountByRestaurant;

    /**
     * isLimitedPerUser is true only while this is below 20. It defaults to 0.
     */
    private int countPerUser;
    private List<String> allowedUsers;

    private List<String> allowedRestaurants;

    /**
     * Null means there is no threshold, and getJson then leaves the key out.
     */
    private Double thresholdAmount;

    private String owner;

    /**
     * Defaults to the empty string, and setType rejects null.
     */
    private String type = "";

    private double reducedFoodAmountByUs;

    private double reducedFoodAmountByRestaurant;

    private double reducedShippingAmountByUs;

    private double reducedShippingAmountByRestaurant;

    public Coupon() {
    }

    @Override
    public double amountWithFoodsPrice(double foodsPrice) {
        // Forwards to the Discount interface's shared implementation with this coupon and the
        // given foods price.
        return Discount.DefaultImpls.amountWithFoodsPrice(this, foodsPrice);
    }

    @Override
    public double discountWithFoodsPrice(double foodsPrice) {
        return Discount.DefaultImpls.discountWithFoodsPrice(this, foodsPrice);
    }

    @Override
    public double getAbsoluteAmount() {
        return this.amountByUs + this.amountByRestaurant;
    }

    @Override
    public double getAbsoluteDiscount() {
        return this.discountByUs + this.discountByRestaurant;
    }

    public final List<String> getAllowedRestaurants() {
        return this.allowedRestaurants;
    }

    public final List<String> getAllowedUsers() {
        return this.allowedUsers;
    }

    public final double getAmount() {
        return this.amountByUs + this.amountByRestaurant;
    }

    public final double getAmountByRestaurant() {
        return this.amountByRestaurant;
    }

    public final double getAmountByUs() {
        return this.amountByUs;
    }

    /**
     * Like getId, this throws UninitializedPropertyAccessException while code is unset, so getJson
     * fails for a coupon that lacks a code or an id.
     */
    public final String getCode() {
        String code = this.code;
        if (code != null) {
            return code;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("code");
        throw null;
    }

    public final int getCountPerUser() {
        return this.countPerUser;
    }

    @Override
    public String getDescription() {
        return Discount.DefaultImpls.getDescription(this);
    }

    public final double getDiscount() {
        return this.discountByUs + this.discountByRestaurant;
    }

    public final double getDiscountByRestaurant() {
        return this.discountByRestaurant;
    }

    public final double getDiscountByUs() {
        return this.discountByUs;
    }

    public final long getEndDate() {
        return this.endDate;
    }

    @Override
    public String getId() {
        String id = this.id;
        if (id != null) {
            return id;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("id");
        throw null;
    }

    public final Map<String, Object> getJson() {
        // Always writes id, code, both dates, the four discount and amount shares and
        // countPerUser. The map is mutable so that the optional keys can be added afterwards.
        Map map = kotlin.collections.MapsKt.mutableMapOf(kotlin.TuplesKt.to("id", getId()), kotlin.TuplesKt.to("code", getCode()), kotlin.TuplesKt.to("startDate", Long.valueOf(this.startDate)), kotlin.TuplesKt.to("endDate", Long.valueOf(this.endDate)), kotlin.TuplesKt.to("discountByUs", Double.valueOf(this.discountByUs)), kotlin.TuplesKt.to("discountByRestaurant", Double.valueOf(this.discountByRestaurant)), kotlin.TuplesKt.to("amountByUs", Double.valueOf(this.amountByUs)), kotlin.TuplesKt.to("amountByRestaurant", Double.valueOf(this.amountByRestaurant)), kotlin.TuplesKt.to("countPerUser", Integer.valueOf(this.countPerUser)));
        String owner = this.owner;
        // owner and thresholdAmount are added only when they are non-null. type, the allowed lists
        // and the reduced amounts are never written.
        if (owner != null) {
            map.put("owner", owner);
        }
        if (getThresholdAmount() != null) {
            map.put("thresholdAmount", getThresholdAmount());
        }
        return map;
    }

    public final String getOwner() {
        return this.owner;
    }

    public final double getReducedAmountByRestaurant() {
        // Sums the restaurant's food and shipping reductions; for example, 1.5 and 2.0 give 3.5.
        // getReducedAmountByUs does the same for the Us fields.
        return this.reducedFoodAmountByRestaurant + this.reducedShippingAmountByRestaurant;
    }

    public final double getReducedAmountByUs() {
        return this.reducedFoodAmountByUs + this.reducedShippingAmountByUs;
    }

    public final double getReducedFoodAmountByRestaurant() {
        return this.reducedFoodAmountByRestaurant;
    }

    public final double getReducedFoodAmountByUs() {
        return this.reducedFoodAmountByUs;
    }

    public final double getReducedShippingAmountByRestaurant() {
        return this.reducedShippingAmountByRestaurant;
    }

    public final double getReducedShippingAmountByUs() {
        return this.reducedShippingAmountByUs;
    }

    /**
     * It ignores the case that amount and discount can be together
     */
    public final String getRestaurantShortText() {
        // The restaurant discount is tested first, so a non-zero discountByRestaurant always
        // yields the "*" form. Null comes back only when that discount is 0 and the restaurant's
        // amount share is 0.
        boolean hasDiscount = !(this.discountByRestaurant == 0.0d);
        // This is checked only after the discount, so it matters only when discountByRestaurant is
        // exactly 0.0. For example, a discount of 0 and an amount of 3 give "-" followed by
        // formatEuro(3).
        boolean hasAmount = this.amountByRestaurant != 0.0d;
        if (hasDiscount) {
            return "*" + FormatUtils.formatNumber(this.discountByRestaurant);
        }
        if (!hasAmount) {
            return null;
        }
        return "-" + FormatUtils.formatEuro(this.amountByRestaurant);
    }

    public final long getStartDate() {
        return this.startDate;
    }

    @Override
    public Double getThresholdAmount() {
        return this.thresholdAmount;
    }

    public final String getType() {
        return this.type;
    }

    public final boolean isLimitedPerUser() {
        // A coupon with countPerUser of 20 or more counts as not limited.
        return this.countPerUser < 20;
    }

    public final boolean isRestaurantInvolved() {
        // True when the restaurant's amount plus discount is non-zero; for example, an amount of 0
        // and a discount of 10 give true.
        return !(this.amountByRestaurant + this.discountByRestaurant == 0.0d);
    }

    /**
     * Checks whether the current time lies between its start and end date
     */
    public final boolean isValid() {
        // Uses the device clock. Both bounds are exclusive, so a coupon whose startDate or endDate
        // equals the current millisecond is not valid.
        long time = new Date().getTime();
        return this.startDate < time && this.endDate > time;
    }

    public final void setAmountByRestaurant(double amountByRestaurant) {
        this.amountByRestaurant = amountByRestaurant;
    }

    public final void setAmountByUs(double amountByUs) {
        this.amountByUs = amountByUs;
    }

    public final void setCode(String code) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(code, "<set-?>");
        this.code = code;
    }

    public final void setCountPerUser(int countPerUser) {
        this.countPerUser = countPerUser;
    }

    public final void setDiscountByRestaurant(double discountByRestaurant) {
        this.discountByRestaurant = discountByRestaurant;
    }

    public final void setDiscountByUs(double discountByUs) {
        this.discountByUs = discountByUs;
    }

    public final void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    @Override
    public void setId(String id) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "<set-?>");
        this.id = id;
    }

    public final void setReducedFoodAmountByRestaurant(double reducedFoodAmountByRestaurant) {
        this.reducedFoodAmountByRestaurant = reducedFoodAmountByRestaurant;
    }

    public final void setReducedFoodAmountByUs(double reducedFoodAmountByUs) {
        this.reducedFoodAmountByUs = reducedFoodAmountByUs;
    }

    public final void setReducedShippingAmountByRestaurant(double reducedShippingAmountByRestaurant) {
        this.reducedShippingAmountByRestaurant = reducedShippingAmountByRestaurant;
    }

    public final void setReducedShippingAmountByUs(double reducedShippingAmountByUs) {
        this.reducedShippingAmountByUs = reducedShippingAmountByUs;
    }

    public final void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public final void setType(String type) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }
}
