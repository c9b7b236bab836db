package com.calnevan.restaurant.model;

import com.calnevan.restaurant.base.FyslApplication;
import com.calnevan.restaurant.common.CommonUtilsKt;
import com.calnevan.restaurant.common.DateUtils;

import java.util.Date;
import java.util.Map;

/**
 * Feedback entry stamped at construction with the current time and the app's version name.
 */
public final class RestaurantFeedback {

    private long createdAt;

    private String description;
    private String restaurantName;
    private String restaurantId;

    private String createdString;

    private String versionName;

    public RestaurantFeedback(String description, String restaurantName, String restaurantId) {
        i.x.d.i_2.e(description, "description");
        i.x.d.i_2.e(restaurantName, "restaurantName");
        i.x.d.i_2.e(restaurantId, "restaurantId");
        this.description = description;
        this.restaurantName = restaurantName;
        this.restaurantId = restaurantId;
        // createdAt and createdString come from two separate Date objects, so they may differ by a
        // few milliseconds.
        this.createdAt = new Date().getTime();
        this.createdString = DateUtils.formatLongDate(new Date());
        // The version name is read once, through the application context, when the feedback is
        // built.
        this.versionName = CommonUtilsKt.getAppVersionName(FyslApplication.Companion.getContext());
    }

    public final long getCreatedAt() {
        return this.createdAt;
    }

    public final String getCreatedString() {
        return this.createdString;
    }

    public final String getDescription() {
        return this.description;
    }

    /**
     * Always writes all six keys. createdAt is stored as a boxed Long, in epoch milliseconds as
     * set by the constructor.
     */
    public final Map<String, Object> getJson() {
        return i.t.y.g(i.o.a("description", this.description), i.o.a("restaurantName", this.restaurantName), i.o.a("restaurantId", this.restaurantId), i.o.a("createdAt", Long.valueOf(this.createdAt)), i.o.a("createdString", this.createdString), i.o.a("versionName", this.versionName));
    }

    public final String getRestaurantId() {
        return this.restaurantId;
    }

    public final String getRestaurantName() {
        return this.restaurantName;
    }

    public final String getVersionName() {
        return this.versionName;
    }

    /**
     * Changes only createdAt. createdString is not updated to match.
     */
    public final void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public final void setCreatedString(String createdString) {
        i.x.d.i_2.e(createdString, "<set-?>");
        this.createdString = createdString;
    }

    public final void setDescription(String description) {
        i.x.d.i_2.e(description, "<set-?>");
        this.description = description;
    }

    public final void setRestaurantId(String restaurantId) {
        i.x.d.i_2.e(restaurantId, "<set-?>");
        this.restaurantId = restaurantId;
    }

    public final void setRestaurantName(String restaurantName) {
        i.x.d.i_2.e(restaurantName, "<set-?>");
        this.restaurantName = restaurantName;
    }

    public final void setVersionName(String versionName) {
        i.x.d.i_2.e(versionName, "<set-?>");
        this.versionName = versionName;
    }
}
