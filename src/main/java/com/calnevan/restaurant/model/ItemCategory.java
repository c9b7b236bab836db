package com.calnevan.restaurant.model;

import com.calnevan.restaurant.common.LanguageHelper;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ItemCategory is the model for the category on the menu page of a restaurant.
 */
public final class ItemCategory implements Identifiable, Serializable {
    /**
     * Id, names and restaurantId start as empty strings, so json() writes nameFR and restaurantId
     * unless a setter was given null.
     */
    @NotNull private String id = "";
    @NotNull private String name = "";
    @NotNull private String nameFR = "";
    private int priority = 1;
    private int priorityFR = 1;
    @NotNull private String restaurantId = "";
    private List<Integer> isChecked = new ArrayList<>();
    private static final long serialVersionUID = 1L;
    private Integer maximumCountPerOrder;
    private boolean currentState;
    private Integer currentCategoryFodSize;

    /**
     * Returns the id of the item category.
     */
    @NotNull
    public String getId() {
        return this.id;
    }

    /**
     * Sets the id of the item category.
     */
    public void setId(@NotNull String id) {
        this.id = id;
    }

    /**
     * Returns the name of the item category.
     */
    @NotNull
    public final String getName() {
        return this.name;
    }

    /**
     * Sets the name of the category.
     */
    public final void setName(@NotNull String name) {
        this.name = name;
    }

    /**
     * Returns the French name of the item category.
     */
    @NotNull
    public final String getNameFR() {
        return this.nameFR;
    }

    /**
     * Sets the French name of the category.
     */
    public final void setNameFR(@NotNull String nameFR) {
        this.nameFR = nameFR;
    }

    /**
     * Returns the priority of the item category.
     */
    public final int getPriority() {
        return this.priority;
    }

    /**
     * Sets the priority of the category.
     */
    public final void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Returns the priorityFR of the item category.
     */
    public final int getPriorityFR() {
        return this.priorityFR;
    }

    /**
     * Sets the french priority of the category.
     */
    public final void setPriorityFR(int priorityFR) {
        this.priorityFR = priorityFR;
    }

    /**
     * Returns the id of the restaurant that the category belongs to.
     */
    @NotNull
    public final String getRestaurantId() {
        return this.restaurantId;
    }

    /**
     * Sets the restaurant id of the category belongs to.
     */
    public final void setRestaurantId(@NotNull String restaurantId) {
        this.restaurantId = restaurantId;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this category.
     */
    public final List<Integer> isChecked() {
        return this.isChecked;
    }

    public final void setChecked(@NotNull List<Integer> isChecked) {
        this.isChecked = isChecked;
    }

    /** The maximum number of menu items of the category in an order. */
    public final Integer getMaximumCountPerOrder() {
        return this.maximumCountPerOrder;
    }

    /** Sets the number of maximum items per order. */
    public final void setMaximumCountPerOrder(Integer maximumCountPerOrder) {
        this.maximumCountPerOrder = maximumCountPerOrder;
    }

    /** Returns category current state. */
    public final boolean getCurrentState() {
        return this.currentState;
    }

    /** Sets category current state . */
    public final void setCurrentState(boolean currentState) {
        this.currentState = currentState;
    }

    /** Returns category's current fod size. */
    public final Integer getCurrentCategoryFodSize() {
        return this.currentCategoryFodSize;
    }

    /** Sets category current fod size. */
    public final void setCurrentCategoryFodSize(Integer currentCategoryFodSize) {
        this.currentCategoryFodSize = currentCategoryFodSize;
    }

    /** The name of the categories depends on the application language setting. */
    @NotNull
    public final String getI18nName() {
        return LanguageHelper.INSTANCE.pickFrenchFallback(this.name, this.nameFR);
    }


    @NotNull
    public final Map<String, Object> json() {

        // Id, name and both priorities are always written. Only maximumCountPerOrder is truly
        // optional, and isChecked, currentState and currentCategoryFodSize are never written.
        Map result = MapsKt
                .mutableMapOf(new Pair<>("id", this.getId())
                        , new Pair<>("name", this.name)
                        ,new Pair<>("priority", this.priority)
                        , new Pair<>("priorityFR", this.priorityFR));

        if ( this.nameFR != null ) {
            result.put("nameFR", this.nameFR);
        }

        if ( this.maximumCountPerOrder != null ) {
            result.put("maximumCountPerOrder", this.maximumCountPerOrder.intValue());
        }

        if ( this.restaurantId != null ) {
            result.put("restaurantId", this.restaurantId);
        }
        return result;
    }

    /**
     * Uses id and name only. Equal categories always agree on both, so the hash stays consistent
     * with equals even though equals also compares maximumCountPerOrder.
     */
    public final int hashCode() {
        return this.getId().hashCode() * 31 + this.name.hashCode();
    }

    /**
     * Two categories are equal when id, name and maximumCountPerOrder match, with two null maxima
     * counting as equal. Priorities, nameFR and restaurantId are ignored. Any other type falls
     * back to identity, which gives false.
     */
    public final boolean equals(@Nullable Object other) {
        if (other instanceof ItemCategory) {
            ItemCategory otherCategory = (ItemCategory)other;
            return this.id.equals(otherCategory.id) && this.name.equals(otherCategory.name) && Intrinsics.areEqual(this.maximumCountPerOrder, otherCategory.maximumCountPerOrder);
        } else {
            return super.equals(other);
        }
    }
}
