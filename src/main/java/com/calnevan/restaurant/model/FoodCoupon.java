/*
 * A coupon model with a fixed amount and a discount fraction. The Discount behaviour comes from
 * the shared implementations in Discount.DefaultImpls, each called with this coupon, so the
 * getters below decide what they see. getJson turns the two values into a map keyed discount and
 * amount.
 */
package com.calnevan.restaurant.model;

import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import org.jetbrains.annotations.NotNull;

/**
 * Has no threshold, so discountWithFoodsPrice and amountWithFoodsPrice return discount and amount
 * whatever the foods price.
 */
public final class FoodCoupon implements Discount {

    /**
     * The fixed amount, returned unchanged by both getAbsoluteAmount and getAmount.
     */
    private double amount;
    /**
     * Discount is a fraction shown as a percentage, while amount is shown in euros by
     * getDescription.
     */
    private double discount;

    @Override
    public double getAbsoluteDiscount() {
        // The stored fraction, returned unchanged; for example 0.1 is shown as 10 percent.
        return this.discount;
    }
    @Override
    public double getAbsoluteAmount() {
        return this.amount;
    }

    /**
     * Always null, so the threshold wording in getDescription is never used for this type.
     */
    @Override
    public Double getThresholdAmount() {
        return null;
    }

    public final double getAmount() {
        return this.amount;
    }

    public final void setAmount(double amount) {
        this.amount = amount;
    }

    public final double getDiscount() {
        return this.discount;
    }

    public final void setDiscount(double discount) {
        this.discount = discount;
    }

    @NotNull
    public final Map<String, Object> getJson() {
        // Both keys are always written, even when their value is 0.
        return MapsKt.mapOf(new Pair("discount", this.discount), new Pair("amount", this.amount));

    }

    @Override
    public double discountWithFoodsPrice(double foodsPrice) {
        // Passes this coupon itself to the shared logic, so the result depends only on the getters
        // above and on foodsPrice.
        return Discount.DefaultImpls.discountWithFoodsPrice(this, foodsPrice);
    }

    @Override
    public double amountWithFoodsPrice(double foodsPrice) {
        return Discount.DefaultImpls.amountWithFoodsPrice(this, foodsPrice);
    }

    @Override
    public String getDescription() {
        return Discount.DefaultImpls.getDescription(this);
    }
}
