/*
 * Holds a category name and a boolean flag that callers change through setSelectState.
 */
package com.calnevan.restaurant.model;

/**
 * <p>
 *     It represents a category that can be either selected or not
 * </p>
 */
public final class SelectableCategory {

    private String categoryName;
    private boolean selectState;

    public SelectableCategory(String categoryName, boolean selectState) {
        // The constructor rejects a null name, but setCategoryName stores whatever it is given,
        // including null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(categoryName, "categoryName");
        this.categoryName = categoryName;
        this.selectState = selectState;
    }

    public final String getCategoryName() {
        return this.categoryName;
    }

    /**
     * Returns the flag as last set, starting with the value passed to the constructor.
     */
    public final boolean getSelectState() {
        return this.selectState;
    }

    public final void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public final void setSelectState(boolean selectState) {
        this.selectState = selectState;
    }
}
