package com.calnevan.restaurant.model;

import java.util.Map;

/**
 * Address of a restaurant. Every field except addressLine2 is required: its getter never returns
 * null.
 */
public final class RestaurantAddress {

    /**
     * These fields are public, so code can assign null to them directly without using the setters.
     * Only the getters notice.
     */
    public String id;
    public String name;
    public String phoneNumber;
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
        i.x.d.i_2.q("addressLine1");
        // Reached only when the field is null. Throwing null raises a NullPointerException, so the
        // getter never hands back null.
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
        i.x.d.i_2.q("city");
        throw null;
    }

    public final String getDescription() {
        return getAddressLine1() + ", " + getPostalCode() + ' ' + getCity();
    }

    public final String getId() {
        String id = this.id;
        if (id != null) {
            return id;
        }
        i.x.d.i_2.q("id");
        throw null;
    }

    /**
     * Every required key is always written. If any of them is unset, this method does not return.
     */
    public final Map<String, Object> getJson() {
        Map map = i.t.y.h(i.o.a("id", getId()), i.o.a("name", getName()), i.o.a("phoneNumber", getPhoneNumber()), i.o.a("addressLine1", getAddressLine1()), i.o.a("city", getCity()), i.o.a("postalCode", getPostalCode()));
        // addressLine2 is the only optional field, so when it is missing its key is absent rather
        // than mapped to null.
        String addressLine2 = this.addressLine2;
        if (addressLine2 != null) {
            map.put("addressLine2", addressLine2);
        }
        // The location is nested as its own map, built by GeoPoint.getJson.
        map.put("location", getLocation().getJson());
        return map;
    }

    public final GeoPoint getLocation() {
        GeoPoint location = this.location;
        if (location != null) {
            return location;
        }
        i.x.d.i_2.q("location");
        throw null;
    }

    public final String getName() {
        String name = this.name;
        if (name != null) {
            return name;
        }
        i.x.d.i_2.q("name");
        throw null;
    }

    public final String getPhoneNumber() {
        String phoneNumber = this.phoneNumber;
        if (phoneNumber != null) {
            return phoneNumber;
        }
        i.x.d.i_2.q("phoneNumber");
        throw null;
    }

    public final String getPostalCode() {
        String postalCode = this.postalCode;
        if (postalCode != null) {
            return postalCode;
        }
        i.x.d.i_2.q("postalCode");
        throw null;
    }

    public final void setAddressLine1(String addressLine1) {
        i.x.d.i_2.e(addressLine1, "<set-?>");
        this.addressLine1 = addressLine1;
    }

    public final void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public final void setCity(String city) {
        i.x.d.i_2.e(city, "<set-?>");
        this.city = city;
    }

    public final void setId(String id) {
        i.x.d.i_2.e(id, "<set-?>");
        this.id = id;
    }

    public final void setLocation(GeoPoint location) {
        i.x.d.i_2.e(location, "<set-?>");
        this.location = location;
    }

    public final void setName(String name) {
        i.x.d.i_2.e(name, "<set-?>");
        this.name = name;
    }

    public final void setPhoneNumber(String phoneNumber) {
        i.x.d.i_2.e(phoneNumber, "<set-?>");
        this.phoneNumber = phoneNumber;
    }

    public final void setPostalCode(String postalCode) {
        i.x.d.i_2.e(postalCode, "<set-?>");
        this.postalCode = postalCode;
    }
}
