/*
 * Immutable latitude and longitude pair, defaulting to (0, 0), with a straight-line distance and a
 * map form.
 */
package com.calnevan.restaurant.model;

import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import org.jetbrains.annotations.NotNull;

public final class GeoPoint{
    private final double latitude;
    private final double longitude;

    public GeoPoint() {
        this(0.0D, 0.0D);
    }

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    /**
     * Takes the Euclidean distance over the raw coordinate differences, so (0, 0) to (3, 4) gives
     * 5.0 in the same units as the coordinates.
     */
    public final double distanceTo(@NotNull GeoPoint location) {
        return Math.sqrt(Math.pow(location.longitude - this.longitude, 2.0D) + Math.pow(location.latitude - this.latitude, 2.0D));
    }

    @NotNull
    public final Map<String, Object> getJson() {
        // Builds a read-only map with exactly the keys "latitude" and "longitude".
        return MapsKt.mapOf(new Pair("latitude", this.latitude), new Pair("longitude", this.longitude));
    }
}
