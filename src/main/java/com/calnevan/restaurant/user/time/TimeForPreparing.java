/*
 * Holds one preparation-time choice: a fixed time and description plus a mutable selected flag,
 * with equality and hashing over all three fields.
 */
package com.calnevan.restaurant.user.time;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TimeForPreparing {
    private final String description;
    private boolean selected;
    private final int time;

    public TimeForPreparing(int time, String description, boolean selected) {
        // A null description makes Intrinsics throw before any field is assigned.
        Intrinsics.checkNotNullParameter(description, "description");
        this.time = time;
        this.description = description;
        this.selected = selected;
    }

    public final String getDescription() {
        return this.description;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final int getTime() {
        return this.time;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    // Default-argument constructor: when bit 4 of the mask is set, selected falls back to false.
    public TimeForPreparing(int time, String description, boolean selected, int mask, DefaultConstructorMarker marker) {
        // For example, mask 4 with selected true gives false, while a mask without that bit keeps
        // the passed value.
        this(time, description, (mask & 4) != 0 ? false : selected);
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when time, description and selected all match, so toggling selected changes
        // equality.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimeForPreparing)) {
            return false;
        }
        TimeForPreparing timeForPreparing = (TimeForPreparing) obj;
        if (this.time != timeForPreparing.time) {
            return false;
        }
        if (!Intrinsics.areEqual(this.description, timeForPreparing.description)) {
            return false;
        }
        if (this.selected != timeForPreparing.selected) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: time 10 with selected true hashes to (10*31 + description hash)*31 + 1. Because
        // selected is hashed and mutable, change it only while the object is not a key in a
        // hash-based collection.
        int result = ((this.time * 31) + this.description.hashCode()) * 31;
        int selectedHash = this.selected ? 1 : 0;
        return result + selectedHash;
    }

    @Override
    public String toString() {
        return "TimeForPreparing(time=" + this.time + ", description=" + this.description + ", selected=" + this.selected + ')';
    }
}
