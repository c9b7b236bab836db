/*
 * Helpers for cart items. clone makes independent copies of option groups and their options,
 * getSelected keeps the foods with a positive count, and getPrice sums coupon-adjusted prices
 * rounded to two decimals. Cloning a list goes list, then each group, then each option, building a
 * new object at every level.
 */
package com.calnevan.restaurant.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CartUtilsKt {

    public static final ItemOption clone(ItemOption itemOption) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(itemOption, "<this>");
        // Copies count, name, French name and price into a new ItemOption, so changing the copy's
        // count leaves the original untouched.
        ItemOption copy = new ItemOption();
        copy.setCount(itemOption.getCount());
        copy.setName(itemOption.getName());
        copy.setNameFR(itemOption.getNameFR());
        copy.setPrice(itemOption.getPrice());
        return copy;
    }

    public static final OptionGroup clone(OptionGroup optionGroup) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(optionGroup, "<this>");
        OptionGroup copy = new OptionGroup();
        copy.setMultipleSelection(optionGroup.isMultipleSelection());
        copy.setName(optionGroup.getName());
        copy.setNameFR(optionGroup.getNameFR());
        Iterable<ItemOption> options = optionGroup.getOptions();
        // collectionSizeOrDefault sizes the new list to the number of options, or to 10 when the
        // iterable is not a Collection.
        ArrayList clonedOptions = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(options, 10));
        for (ItemOption itemOption : options) {
            clonedOptions.add(clone(itemOption));
        }
        copy.setOptions(clonedOptions);
        return copy;
    }

    public static final List<OptionGroup> clone(List<OptionGroup> list) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "<this>");
        ArrayList clonedGroups = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator<OptionGroup> iterator = list.iterator();
        while (iterator.hasNext()) {
            clonedGroups.add(clone(iterator.next()));
        }
        return clonedGroups;
    }

    public static final double getPrice(List<TakeoutFood> list) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "<this>");
        double total = 0.0d;
        for (TakeoutFood takeoutFood : list) {
            total += takeoutFood.getTotalPriceWithCoupon();
        }
        double hundred = 100;
        // Rounds to two decimals
        double rounded = kotlin.math.MathKt.roundToLong(total * hundred);
        return rounded / hundred;
    }

    public static final List<TakeoutFood> getSelected(List<TakeoutFood> list) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "<this>");
        // Returns a new list in the input's order. An empty input, or one with no positive counts,
        // gives an empty list.
        ArrayList selected = new ArrayList();
        for (Object item : list) {
            if (((TakeoutFood) item).getCount() > 0) {
                selected.add(item);
            }
        }
        return selected;
    }
}
