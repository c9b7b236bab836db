/*
 * Models one selectable option of a menu item: a name, an optional French name, a price, a count,
 * a type and an availability flag. i18nName passes both names to LanguageHelper, and both
 * getNameWithCount and json build on it, so the display text and the serialized name follow that
 * choice. The name must be set before getName, equals, i18nName or json is called, because getName
 * throws while it is null.
 */
package com.calnevan.restaurant.model;

import com.calnevan.restaurant.common.LanguageHelper;
import java.io.Serializable;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ItemOption is the model for the options of a menu item.
 *
 * @property name the name of option.
 * @property price the option price.
 */
public final class ItemOption implements Serializable {
    @NotNull
    public String name;
    @Nullable
    private String nameFR;
    private double price;
    private int count;
    private int type;
    private boolean isAvailable;

    @NotNull
    public final String getName() {
        // Throws UninitializedPropertyAccessException instead of returning null when no name has
        // been set.
        String name = this.name;
        if (name == null) {
            Intrinsics.throwUninitializedPropertyAccessException("name");
        }

        return name;
    }

    public final void setName(@NotNull String name) {
        this.name = name;
    }

    @Nullable
    public final String getNameFR() {
        return this.nameFR;
    }

    public final void setNameFR(@Nullable String nameFR) {this.nameFR = nameFR;
    }

    public final double getPrice() {
        return this.price;
    }

    public final void setPrice(double price) {this.price = price;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {this.count = count;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {this.type = type;
    }

    public final boolean getIsAvailable() {
        return this.isAvailable;
    }

    public final boolean isAvailable() {
        return this.isAvailable;
    }

    public final void setAvailable(boolean isAvailable) {this.isAvailable = isAvailable;
    }

    public final void setIsAvailable(boolean isAvailable) {this.isAvailable = isAvailable;
    }

    public boolean equals(@Nullable Object obj) {
        if (obj instanceof ItemOption) {
            ItemOption otherOption = (ItemOption)obj;
            // Compares only name, price, availability and count, so nameFR and type are ignored.
            // The price is boxed and compared with Double.equals, which treats 0.0 and -0.0 as
            // different and NaN as equal to itself.
            return this.getName().equals(otherOption.getName()) && Double.valueOf(this.price).equals(otherOption.price) && this.isAvailable == otherOption.getIsAvailable() && this.count == otherOption.getCount();
        } else {
            return super.equals(obj);
        }
    }

    @NotNull
    public final String i18nName() {
        return LanguageHelper.INSTANCE.pickFrenchFallback(this.getName(), this.nameFR);
    }

    @NotNull
    public final String getNameWithCount() {
        // A count of 0 or 1 shows the bare name. Any other count, negatives included, gets a
        // prefix, so a count of 3 yields "【3x】" followed by the name.
        return this.count != 0 && this.count != 1 ? "【" + this.count + "x】" + this.i18nName() : this.i18nName();
    }

    @NotNull
    public final Map<String, Object> json() {
        // Writes the language-chosen name under "name" and leaves out nameFR and type.
        return MapsKt.mapOf(new Pair("name", this.i18nName()), new Pair("isAvailable", this.isAvailable), new Pair("count", this.count), new Pair("price", this.price));
    }
}
