/*
 * Models a named group of item options, with flags for multiple selection and availability and an
 * optional French name. Accessors come in pairs, isX and getIsX, that read the same field. equals
 * compares the name, both flags and the option list element by element through ItemOption.equals.
 * json passes the name through LanguageHelper, keeps only options with a positive count, and
 * serializes each one with ItemOption.json. MenuItem.json calls json for each group it holds. The
 * name and options must be set before getName, getOptions, equals or json are used.
 */
package com.calnevan.restaurant.model;

import com.calnevan.restaurant.common.LanguageHelper;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * OptionGroup is the model for the option groups on the menu page
 * of a restaurant or the option groups of the item on the menu page
 * of a restaurant.
 *
 * @property isAvailable the option group's availability.
 * @property isMultipleSelection the option group selection type.
 * @property name the name of option group.
 */
/**
 * @property options the options in option group.
 */
public final class OptionGroup implements Serializable {

    private boolean isMultipleSelection;
    private boolean isAvailable;
    /**
     * Public and null until assigned; getName throws instead of exposing that null.
     */
    @NotNull public String name;

    @Nullable
    private String nameFR;
    /**
     * Public and null until assigned; getOptions throws instead of exposing that null.
     */
    @NotNull public List<ItemOption> options;
    private final long serialVersionUID;

    public OptionGroup() {
        this.serialVersionUID = 1L;
    }

    public final boolean isMultipleSelection() {
        return this.isMultipleSelection;
    }

    /**
     * Returns the same flag as isMultipleSelection; the two names exist side by side.
     */
    public final boolean getIsMultipleSelection() {
        return this.isMultipleSelection;
    }

    public final void setMultipleSelection(boolean isMultipleSelection) {
        this.isMultipleSelection = isMultipleSelection;
    }

    public final boolean getIsAvailable() {
        return this.isAvailable;
    }

    public final boolean isAvailable() {
        return this.isAvailable;
    }

    public final void setAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    /**
     * Writes the same field as setAvailable.
     */
    public final void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    @NotNull
    public final String getName() {
        String name = this.name;
        if (name == null) {
            // Raises UninitializedPropertyAccessException when the group has no name yet.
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

    public final void setNameFR(@Nullable String nameFR) {
        this.nameFR = nameFR;
    }

    @NotNull
    public final List<ItemOption> getOptions() {
        List<ItemOption> options = this.options;
        if (options == null) {
            // Raises UninitializedPropertyAccessException when no option list has been set.
            Intrinsics.throwUninitializedPropertyAccessException("options");
        }

        return options;
    }

    public final void setOptions(@NotNull List<ItemOption> options) {
        this.options = options;
    }

    public boolean equals(@Nullable Object obj) {
        if (obj instanceof OptionGroup) {
            OptionGroup otherGroup = (OptionGroup)obj;
            // nameFR is not compared. The option lists must hold equal options in the same order,
            // so the same options in a different order make the groups unequal.
            if (this.getName().equals(otherGroup.getName()) && this.isMultipleSelection == otherGroup.isMultipleSelection && this.isAvailable == otherGroup.isAvailable) {
                List options = this.getOptions();
                return options == null ? false : options.equals(otherGroup.getOptions());
            } else {
                return false;
            }
        } else {
            // For an object that is not an OptionGroup, this falls back to Object identity
            // equality.
            return super.equals(obj);
        }
    }

    @NotNull
    public final String i18nName() {
        // Passes the name and nameFR to LanguageHelper; getName throws first if the name is unset.
        return LanguageHelper.INSTANCE.pickFrenchFallback(this.getName(), this.nameFR);
    }

    @NotNull
    public final Map<String, Object> json() {

        // Only options with a positive count are serialized.
        Iterable source = this.getOptions();
        // First pass: collects the options whose count is above zero. For example, counts [0, 2,
        // 1] keep the last two options.
        Collection destination = new ArrayList();

        for (Object element : source) {
            ItemOption option = (ItemOption)element;
            if (option.getCount() > 0) {
                destination.add(element);
            }
        }

        source = (List)destination;
        // Second pass: converts each kept option to its map, into a list presized to the number of
        // kept options.
        destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(source, 10));
        for (Object item : source) {
            ItemOption option = (ItemOption)item;
            destination.add(option.json());
        }

        // Builds a read-only map; the name is already language-chosen, and nameFR is not written.
        return MapsKt.mapOf(new Pair("isMultipleSelection", this.isMultipleSelection), new Pair("isAvailable", this.isAvailable), new Pair("name", this.i18nName()), new Pair("options", (List)destination));
    }
}
