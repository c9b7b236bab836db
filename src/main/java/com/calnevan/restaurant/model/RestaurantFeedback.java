/*
 * Captures a feedback message for a restaurant, together with when it was created and the app
 * version that created it. The constructor fills every field by reading the clock and the
 * application context, so FyslApplication's context must be available when it is called. getJson
 * turns the six fields into a map keyed by their names.
 */
package com.calnevan.restaurant.model;

import com.calnevan.restaurant.base.FyslApplication;
import com.calnevan.restaurant.common.CommonUtilsKt;
import com.calnevan.restaurant.common.DateFormatsKt;

import java.util.Date;
import java.util.Map;

public final class RestaurantFeedback {

    /**
     * Milliseconds since the epoch, taken from the clock at construction.
     */
    private long createdAt;

    private String description;
    private String restaurantName;
    private String restaurantId;

    /**
     * A human-readable form of the creation time, produced by formatLongDate.
     */
    private String createdString;

    private String versionName;

    public RestaurantFeedback(String description, String restaurantName, String restaurantId) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(description, "description");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(restaurantName, "restaurantName");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(restaurantId, "restaurantId");
        this.description = description;
        this.restaurantName = restaurantName;
        this.restaurantId = restaurantId;
        // createdAt and createdString each read a new Date, so they can differ by the time that
        // passes between the two calls.
        this.createdAt = new Date().getTime();
        this.createdString = DateFormatsKt.formatLongDate(new Date());
        // Reads the version name through the application context held by FyslApplication.
        this.versionName = CommonUtilsKt.getAppVersionName(FyslApplication.Companion.getAppContext());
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

    public final Map<String, Object> getJson() {
        // mapOf returns a read-only map, so callers that need to add keys must copy it.
        return kotlin.collections.MapsKt.mapOf(kotlin.TuplesKt.to("description", this.description), kotlin.TuplesKt.to("restaurantName", this.restaurantName), kotlin.TuplesKt.to("restaurantId", this.restaurantId), kotlin.TuplesKt.to("createdAt", Long.valueOf(this.createdAt)), kotlin.TuplesKt.to("createdString", this.createdString), kotlin.TuplesKt.to("versionName", this.versionName));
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
     * Setting createdAt does not update createdString; set both to keep them in step.
     */
    public final void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public final void setCreatedString(String createdString) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(createdString, "<set-?>");
        this.createdString = createdString;
    }

    public final void setDescription(String description) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(description, "<set-?>");
        this.description = description;
    }

    public final void setRestaurantId(String restaurantId) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(restaurantId, "<set-?>");
        this.restaurantId = restaurantId;
    }

    public final void setRestaurantName(String restaurantName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(restaurantName, "<set-?>");
        this.restaurantName = restaurantName;
    }

    public final void setVersionName(String versionName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(versionName, "<set-?>");
        this.versionName = versionName;
    }
}
