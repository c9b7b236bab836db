/*
 * Stores a restaurant's contact address and map location. The required fields are public but are
 * read through getters that throw UninitializedPropertyAccessException while they are null. As a
 * result, getDescription and getJson work only once id, name, phone number, first address line,
 * postal code, city and location have all been set. addressLine2 is the one optional field: it
 * appears in getJson only when present and never in getDescription.
 */
package com.calnevan.restaurant.model;

import java.util.Map;

public final class RestaurantAddress {

    public String id;
    public String name;
    public String phoneNumber;
    /**
     * Public, so it can be assigned directly; the setter adds a null check that direct assignment
     * skips.
     */
    public String addressLine1;

    private String addressLine2;

    public String postalCode;
    public String city;
    public GeoPoint location;

    public RestaurantAddress() {
    }

    public final String getAddressLine1() {
        String addressLine1 = this.addressLine1;
        if (addressLine1 != null) {
            return addressLine1;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("addressLine1");
        throw null;
    }

    public final String getAddressLine2() {
        return this.addressLine2;
    }

    public final String getCity() {
        String city = this.city;
        if (city != null) {
            return city;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("city");
        throw null;
    }

    public final String getDescription() {
        // Example: addressLine1 "A", postalCode "P" and city "C" give "A, P C". addressLine2 is
        // left out.
        return getAddressLine1() + ", " + getPostalCode() + ' ' + getCity();
    }

    public final String getId() {
        String id = this.id;
        if (id != null) {
            return id;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("id");
        throw null;
    }

    public final Map<String, Object> getJson() {
        // Reads the required fields through their getters, so any unset field throws before a map
        // is returned. The map is mutable so that addressLine2 and location can be added
        // afterwards.
        Map map = kotlin.collections.MapsKt.mutableMapOf(kotlin.TuplesKt.to("id", getId()), kotlin.TuplesKt.to("name", getName()), kotlin.TuplesKt.to("phoneNumber", getPhoneNumber()), kotlin.TuplesKt.to("addressLine1", getAddressLine1()), kotlin.TuplesKt.to("city", getCity()), kotlin.TuplesKt.to("postalCode", getPostalCode()));
        String addressLine2 = this.addressLine2;
        if (addressLine2 != null) {
            map.put("addressLine2", addressLine2);
        }
        // The location is written as a nested map built by GeoPoint.getJson.
        map.put("location", getLocation().getJson());
        return map;
    }

    /**
     * Throws while location is null, and getJson calls it every time it runs.
     */
    public final GeoPoint getLocation() {
        GeoPoint location = this.location;
        if (location != null) {
            return location;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("location");
        throw null;
    }

    public final String getName() {
        String name = this.name;
        if (name != null) {
            return name;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("name");
        throw null;
    }

    public final String getPhoneNumber() {
        String phoneNumber = this.phoneNumber;
        if (phoneNumber != null) {
            return phoneNumber;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("phoneNumber");
        throw null;
    }

    public final String getPostalCode() {
        String postalCode = this.postalCode;
        if (postalCode != null) {
            return postalCode;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("postalCode");
        throw null;
    }

    public final void setAddressLine1(String addressLine1) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(addressLine1, "<set-?>");
        this.addressLine1 = addressLine1;
    }

    /**
     * Accepts null, which removes addressLine2 from the next getJson.
     */
    public final void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public final void setCity(String city) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(city, "<set-?>");
        this.city = city;
    }

    /**
     * Rejects null, so the setters offer no way back to the unset state.
     */
    public final void setId(String id) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "<set-?>");
        this.id = id;
    }

    public final void setLocation(GeoPoint location) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(location, "<set-?>");
        this.location = location;
    }

    public final void setName(String name) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setPhoneNumber(String phoneNumber) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(phoneNumber, "<set-?>");
        this.phoneNumber = phoneNumber;
    }

    public final void setPostalCode(String postalCode) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(postalCode, "<set-?>");
        this.postalCode = postalCode;
    }
}
