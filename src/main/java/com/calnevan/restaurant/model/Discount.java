/*
 * Describes a discount that is either a fraction of the foods price or a fixed amount, and that
 * may apply only above a minimum foods price. Implementations supply the raw values through the
 * getters. The static helpers in DefaultImpls turn those values into the effective discount or
 * amount for a given price, and into a description built from string resources and formatted
 * numbers.
 */
package com.calnevan.restaurant.model;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.common.FormatUtils;
import com.calnevan.restaurant.common.StringResources;

public interface Discount {

    public double getAbsoluteDiscount();

    public double getAbsoluteAmount();

    /** The amount of minimum foods price. */
    public Double getThresholdAmount();

    public double discountWithFoodsPrice(double foodsPrice);

    public double amountWithFoodsPrice(double foodsPrice);

    /** The textual description of a discount. */
    public String getDescription();

    /** Shared implementations for the classes implementing {@link Discount}. */
    final class DefaultImpls {

        /**
         * Returns 0.0 when a threshold exists and the price is strictly below it, so a price equal
         * to the threshold qualifies. Example: with threshold 30.0, a price of 25.0 gives 0.0 and
         * a price of 30.0 gives getAbsoluteDiscount().
         */
        public static double discountWithFoodsPrice(Discount discount, double foodsPrice) {
            if (discount.getThresholdAmount() != null && foodsPrice < discount.getThresholdAmount()) {
                return 0.0;
            }
            return discount.getAbsoluteDiscount();
        }

        /**
         * Applies the same threshold rule as discountWithFoodsPrice, but yields the fixed amount
         * instead of the fraction.
         */
        public static double amountWithFoodsPrice(Discount discount, double foodsPrice) {
            if (discount.getThresholdAmount() != null && foodsPrice < discount.getThresholdAmount()) {
                return 0.0;
            }
            return discount.getAbsoluteAmount();
        }

        /**
         * A nonzero fraction wins over a nonzero amount, and the fraction is shown times 100 with
         * a percent sign, so 0.25 becomes formatNumber(25.0) followed by "%". If a threshold is
         * set but discount and amount are both zero, control falls through to the checks without a
         * threshold, which also fail, and the result is "".
         */
        public static String getDescription(Discount discount) {
            if (discount.getThresholdAmount() != null) {
                if (discount.getAbsoluteDiscount() != 0){
                    return StringResources.getStringWithArgs(R.string.thresholdCouponDiscountDescription,
                            FormatUtils.formatEuro(discount.getThresholdAmount()),
                            FormatUtils.formatNumber(discount.getAbsoluteDiscount()*100)+"%");
                }else if (discount.getAbsoluteAmount() != 0){
                    return StringResources.getStringWithArgs(R.string.thresholdCouponAmountDescription,
                            FormatUtils.formatEuro(discount.getThresholdAmount()),
                            FormatUtils.formatEuro(discount.getAbsoluteAmount()));
                }
            }
            if (discount.getAbsoluteDiscount() != 0){
                return StringResources.getStringWithArg(R.string.couponDiscountDescription,
                        FormatUtils.formatNumber(discount.getAbsoluteDiscount()*100)+"%");
            }else if (discount.getAbsoluteAmount() != 0){
                return StringResources.getStringWithArg(R.string.couponAmountDescription,
                        FormatUtils.formatEuro(discount.getAbsoluteAmount()));
            }
            return "";
        }
    }
}
