/*
 * Supplies the Shipping status text lazily: OrderStatus.Shipping wraps INSTANCE in a Kotlin lazy
 * delegate, so invoke runs once and returns the localized shipping string.
 */
package com.calnevan.restaurant.model;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.common.StringResources;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ShippingDescription extends Lambda<String> implements Function0<String> {
    public static final ShippingDescription INSTANCE = new ShippingDescription();

    @Override
    public final String invoke() {
        return StringResources.getString(R.string.shipping);
    }

    ShippingDescription() {
        super(0);
    }
}
