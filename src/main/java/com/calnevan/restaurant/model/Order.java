/*
 * Holds one restaurant order as mutable fields and derives display text, timing values and an
 * upload map from them. Status and payment method are stored as lower-camel strings and mapped
 * onto the nested enums by capitalising the first letter, so "shippingPending" becomes
 * ShippingPending. The pick-up time is the expected prepared time when one is set. Otherwise it is
 * deliveryAt minus a lead time chosen by distance, and getFutureOrder compares that result with
 * the current clock. getJson copies a subset of the fields into a mutable map and adds optional
 * keys only when they are non-null.
 */
package com.calnevan.restaurant.model;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.common.FormatUtils;
import com.calnevan.restaurant.common.StringResources;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Fields are public or have plain setters, so any caller may change them, and no method here
 * checks them against each other.
 */
public final class Order implements Identifiable, Serializable {
    public String id;
    public String orderNumber;
    public String userId;
    public String restaurantId;
    public String restaurantImage;
    public String restaurantName;
    public String restaurantAddress;
    private String type;
    /**
     * Lower-camel status string that matches one of the OrderStatus getValue strings;
     * getEnumStatus, getStatusDescription and showPhoneNumber all read it.
     */
    public String status;
    private String userLanguage;
    public String paymentMethod;
    /**
     * Must be non-null for getJson and getFoodsSummary, which iterate or index it directly.
     */
    public List<TakeoutFood> foods;
    /**
     * Starts as an empty list; getJson does not send it and sends only the single coupon field.
     */
    private List<Coupon> coupons = new ArrayList<>();

    private List<Long> reminders;
    public String deliveryTime;
    /**
     * Selects the lead time in getCalculatedPickUpTime, where the thresholds 2, 4, 7, 10 and 15
     * are inclusive upper bounds.
     */
    private double distance;

    private CustomerDetails deliveryMan;

    private double deliveryPrice;
    private double apologizedDiscount;

    private String stripeSourceId;
    private Coupon coupon;
    private RestaurantAddress address;
    private Long prepareTime;
    private Long shipTime;
    private long doneTime;

    /**
     * When non-null, it is used directly as the pick-up time and is sent as "expectedPreparedTime"
     * by getJson.
     */
    private Long expectedPreparedTime;
    private Long requiredPreparedTime;

    /**
     * Starts as an empty list and is reached only through its getter and setter.
     */
    private ArrayList<PostponedAccount> updatedExpectedPreparedTime = new ArrayList<>();
    private int pendingExpectedPreparedMinutes;

    private long createdTime;
    /**
     * Epoch milliseconds, because getFutureOrder compares the pick-up time derived from it with
     * new Date().getTime().
     */
    private long deliveryAt;
    /**
     * A negative value makes getPurchaseDescription return an empty string, and zero marks a new
     * customer.
     */
    private long purchaseCount;

    private boolean isShippingByUs;

    private String remark;
    private Integer tableNumber;
    private Integer tablewareNumber;

    private String restaurantPhoneNumber;
    private Double restaurantCommission;
    private String restaurantRegionCode;

    /**
     * Stored as given; getFoodsPriceWithRestaurantReduce recomputes the price from foods and does
     * not read this field.
     */
    private double foodsPrice;
    private Long preparedTime;

    /**
     * Capitalises the stored status and looks up the constant of that name, so "preparing" gives
     * Preparing. "created" and "pending" always resolve to Created and Pending, never to the
     * Compatible constants. A string that matches no constant makes valueOf throw
     * IllegalArgumentException, which is not caught here.
     */
    public final OrderStatus getEnumStatus() {
        return OrderStatus.valueOf(StringsKt.capitalize(getStatus()));
    }

    /**
     * Uses the same lookup as getEnumStatus, but any exception, including one for an unknown name,
     * yields Unknow instead of propagating.
     */
    public final PaymentMethod getEnumPaymentMethod() {
        try {
            return PaymentMethod.valueOf(StringsKt.capitalize(getPaymentMethod()));
        } catch (Exception e) {
            return PaymentMethod.Unknow;
        }
    }

    /** How the customer pays; the stored value is the constant's name in lower case. */
    public enum PaymentMethod {
        Card,
        Cash,
        Unknow
    }

    /**
     * getValue gives the lower-camel string form of each order type.
     */
    public enum OrderType {
        ForHere {
            @Override
            public String getValue() {
                return "forHere";
            }
        },
        Takeout {
            @Override
            public String getValue() {
                return "takeout";
            }
        };

        public abstract String getValue();
    }

    /**
     * Each constant pairs its stored status string (getValue) with display text (getDescription).
     * CreatedCompatible and PendingCompatible reuse "created" and "pending", so string comparisons
     * treat them like Created and Pending, but the name-based lookup never returns them. Some
     * descriptions come from string resources and others are fixed literals.
     */
    public enum OrderStatus {
        PaymentFailed {
            @Override
            public String getValue() {
                return "paymentFailed";
            }

            @Override
            public String getDescription() {
                return "支付失败";
            }
        },
        PaymentCanceled {
            @Override
            public String getValue() {
                return "paymentCanceled";
            }

            @Override
            public String getDescription() {
                return "支付已取消";
            }
        },
        PaymentPending {
            @Override
            public String getValue() {
                return "paymentPending";
            }

            @Override
            public String getDescription() {
                return "正在处理支付";
            }
        },
        Created {
            @Override
            public String getValue() {
                return "created";
            }

            @Override
            public String getDescription() {
                return StringResources.getString(R.string.preOrder);
            }
        },
        CreatedCompatible {
            @Override
            public String getValue() {
                return "created";
            }

            @Override
            public String getDescription() {
                return StringResources.getString(R.string.pending);
            }
        },
        PendingCompatible {
            @Override
            public String getValue() {
                return "pending";
            }

            @Override
            public String getDescription() {
                return StringResources.getString(R.string.preOrder);
            }
        },
        Canceled {
            @Override
            public String getValue() {
                return "canceled";
            }

            @Override
            public String getDescription() {
                return "已取消";
            }
        },
        Rejected {
            @Override
            public String getValue() {
                return "rejected";
            }

            @Override
            public String getDescription() {
                return "已拒绝";
            }
        },
        Pending {
            @Override
            public String getValue() {
                return "pending";
            }

            @Override
            public String getDescription() {
                return StringResources.getString(R.string.pending);
            }
        },
        Preparing {
            @Override
            public String getValue() {
                return "preparing";
            }

            @Override
            public String getDescription() {
                return StringResources.getString(R.string.preparing);
            }

        },
        /**
         * ShippingPending, ShippingAccepted and ShippingFailed all return the preparing resource,
         * so on screen they show the same text as Preparing.
         */
        ShippingPending {
            @Override
            public String getValue() {
                return "shippingPending";
            }

            @Override
            public String getDescription() {
                return StringResources.getString(R.string.preparing);
            }
        },
        ShippingAccepted {
            @Override
            public String getValue() {
                return "shippingAccepted";
            }

            @Override
            public String getDescription() {
                return StringResources.getString(R.string.preparing);
            }
        },
        ShippingFailed {
            @Override
            public String getValue() {
                return "shippingFailed";
            }

            @Override
            public String getDescription() {
                return StringResources.getString(R.string.preparing);
            }
        },
        Shipping {
            @Override
            public String getValue() {
                return "shipping";
            }

            // Built from ShippingDescription.INSTANCE, so the resource string is read once on the
            // first getDescription call and then cached for the life of this constant.
            private final Lazy description$delegate = LazyKt.lazy(ShippingDescription.INSTANCE);

            @Override
            public String getDescription() {
                return (String) description$delegate.getValue();
            }
        },
        Done {
            @Override
            public String getValue() {
                return "done";
            }

            @Override
            public String getDescription() {
                return StringResources.getString(R.string.done);
            }
        };

        /**
         * True for the two payment outcomes and for the cancel and reject states. It builds a
         * fresh four-item list on each call and tests membership.
         */
        public final boolean isFailed() {
            return kotlin.collections.CollectionsKt.listOf(
                    PaymentFailed,
                    PaymentCanceled,
                    Canceled,
                    Rejected
            ).contains(this);
        }

        public abstract String getValue();

        public abstract String getDescription();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public final List<Coupon> getCoupons() {
        return coupons;
    }

    public final CustomerDetails getDeliveryMan() {
        return deliveryMan;
    }

    public final double getApologizedDiscount() {
        return apologizedDiscount;
    }

    public final String getDeliveryTime() {
        return deliveryTime;
    }

    public final RestaurantAddress getAddress() {
        return address;
    }

    public final String getAddressSummary() {
        RestaurantAddress address = this.address;
        return StringResources.getString(R.string.address) + ' '
                + (address == null ? null : address.getAddressLine1()) + ' '
                + (address == null ? null : address.getPostalCode()) + ' '
                + (address == null ? null : address.getCity());
    }

    /**
     * Subtracts a lead time from deliveryAt. Up to 2 gives 10 minutes, up to 4 gives 20, up to 7
     * gives 30, up to 10 gives 40, up to 15 gives 55 and anything beyond gives 70. For distance 5
     * the lead is 30 minutes, so the result is deliveryAt minus 1,800,000 ms.
     */
    public final long getCalculatedPickUpTime() {
        double distance;
        int leadMinutes;
        distance = this.distance;
        // Lead time before delivery grows with the delivery distance
        if (distance <= 2) {
            leadMinutes = 10;
        } else {
            if (distance <= 4) {
                leadMinutes = 20;
            } else {
                if (distance <= 7) {
                    leadMinutes = 30;
                } else {
                    if (distance <= 10) {
                        leadMinutes = 40;
                    } else {
                        if (distance <= 15) {
                            leadMinutes = 55;
                        } else {
                            leadMinutes = 70;
                        }
                    }
                }
            }
        }
        // The int product peaks at 70 * 60 * 1000 = 4,200,000, well inside int range, and then
        // widens to long for the subtraction.
        return deliveryAt - ((leadMinutes * 60) * 1000);
    }

    public final Coupon getCoupon() {
        return coupon;
    }

    public final long getCreatedTime() {
        return createdTime;
    }

    public final long getDeliveryAt() {
        return deliveryAt;
    }

    public final double getDeliveryPrice() {
        return deliveryPrice;
    }

    public final double getDistance() {
        return distance;
    }

    public final long getDoneTime() {
        return doneTime;
    }

    public final Long getExpectedPreparedTime() {
        return expectedPreparedTime;
    }

    public final List<TakeoutFood> getFoods() {
        return foods;
    }

    public final double getFoodsPrice() {
        return foodsPrice;
    }

    /**
     * With no coupon it returns the plain food total. Otherwise it scales the total by one minus
     * the restaurant's discount share and then subtracts the restaurant's fixed amount. For a
     * total of 20, a discount of 0.1 and an amount of 2: 20 * 0.9 - 2 = 16.
     */
    public final double getFoodsPriceWithRestaurantReduce() {
        double discountFactor;
        Coupon coupon = this.coupon;
        if (coupon == null) {
            return CartUtilsKt.getPrice(getFoods());
        }
        double price = CartUtilsKt.getPrice(getFoods());
        discountFactor = 1 - coupon.getDiscountByRestaurant();
        return (price * discountFactor) - coupon.getAmountByRestaurant();
    }

    /**
     * Puts the first food's description and the item count between two fixed literals. It expects
     * at least one food, because an empty list makes get(0) throw IndexOutOfBoundsException.
     */
    public final String getFoodsSummary() {
        List<TakeoutFood> list = this.foods;
        return (list.get(0).getDescription() + "等" + this.foods.size()) + "件商品";
    }

    /**
     * True only when the pick-up time is more than 60 minutes after now, so a pick-up exactly 60
     * minutes ahead gives false. For a pick-up 90 minutes away, 90 - 60 leaves 30 minutes still in
     * the future, so the result is true.
     */
    public final boolean getFutureOrder() {
        long margin;
        margin = FormatUtils.minutesToMillis(60);
        if (getPickUpTime() - margin > new Date().getTime()) {
            return true;
        }
        return false;
    }

    public final boolean getIsShippingByUs() {
        return isShippingByUs;
    }

    /**
     * Fills a mutable map with the fields that are always sent, including each food's own getJson
     * map and a fixed "channel" of "Android". Fields such as id, type, coupons, reminders, table
     * and tableware numbers, and the prepare, ship and done times are not included.
     */
    public final Map<String, Object> getJson() {
        final List foods = this.foods;
        // Presizes the list to the food count; collectionSizeOrDefault falls back to 10 only for
        // inputs that are not collections.
        Collection foodJsons = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(foods, 10));
        final Iterator iterator = foods.iterator();
        while (iterator.hasNext()) {
            foodJsons.add(((TakeoutFood) iterator.next()).getJson());
        }
        Map json = kotlin.collections.MapsKt.mutableMapOf(TuplesKt.to("createdTime", Long.valueOf(createdTime)), TuplesKt.to("restaurantId", getRestaurantId()), TuplesKt.to("restaurantImage", getRestaurantImage()), TuplesKt.to("userId", getUserId()), TuplesKt.to("restaurantName", getRestaurantName()), TuplesKt.to("restaurantAddress", getRestaurantAddress()), TuplesKt.to("foods", foodJsons), TuplesKt.to("deliveryPrice", Double.valueOf(deliveryPrice)), TuplesKt.to("deliveryTime", getDeliveryTime()), TuplesKt.to("status", getStatus()), TuplesKt.to("orderNumber", getOrderNumber()), TuplesKt.to("paymentMethod", getPaymentMethod()), TuplesKt.to("distance", Double.valueOf(distance)), TuplesKt.to("apologizedDiscount", Double.valueOf(apologizedDiscount)), TuplesKt.to("isShippingByUs", Boolean.valueOf(isShippingByUs)), TuplesKt.to("channel", "Android"));
        Coupon coupon = this.coupon;
        // Each optional key from here down is added only when its value is non-null, so the map
        // carries no null entries for them.
        if (coupon != null) {
            json.put("coupon", coupon.getJson());
        }
        String remark = this.remark;
        if (remark != null) {
            json.put("remark", remark);
        }
        String stripeSourceId = this.stripeSourceId;
        if (stripeSourceId != null) {
            json.put("stripeSourceId", stripeSourceId);
        }
        String restaurantPhoneNumber = this.restaurantPhoneNumber;
        if (restaurantPhoneNumber != null) {
            json.put("restaurantPhoneNumber", restaurantPhoneNumber);
        }
        Double restaurantCommission = this.restaurantCommission;
        if (restaurantCommission != null) {
            json.put("restaurantCommission", restaurantCommission);
        }
        // The address is nested as its own map from RestaurantAddress.getJson, and the second null
        // test also drops it if that call returns null.
        RestaurantAddress address = this.address;
        Map<String, Object> addressJson;
        if (address != null) {
            addressJson = address.getJson();
        } else {
            addressJson = null;
        }
        if (addressJson != null) {
            json.put("address", addressJson);
        }
        // Read as a Number and re-boxed as a Long under its own key; a null value leaves the key
        // out.
        Number expectedPreparedTime = this.expectedPreparedTime;
        if (expectedPreparedTime != null) {
            json.put("expectedPreparedTime", Long.valueOf(expectedPreparedTime.longValue()));
        }
        return json;
    }

    public final String getOrderNumber() {
        return orderNumber;
    }

    /**
     * The localized label, a space, then the raw order number.
     */
    public final String getOrderNumberDescription() {
        return (StringResources.getString(R.string.orderNumber) + " ") + this.orderNumber;
    }

    public final String getPaymentMethod() {
        return paymentMethod;
    }

    public final int getPendingExpectedPreparedMinutes() {
        return pendingExpectedPreparedMinutes;
    }

    /**
     * An expected prepared time, when set, takes priority over the distance-based estimate from
     * getCalculatedPickUpTime.
     */
    public final long getPickUpTime() {
        Long expectedPreparedTime = this.expectedPreparedTime;
        if (expectedPreparedTime == null) {
            return getCalculatedPickUpTime();
        }
        return expectedPreparedTime.longValue();
    }

    public final Long getPrepareTime() {
        return prepareTime;
    }

    public final Long getPreparedTime() {
        return preparedTime;
    }

    public final long getPurchaseCount() {
        return purchaseCount;
    }

    /**
     * A negative count gives an empty string and zero gives the new-customer text. A positive
     * count is formatted into the purchase-count resource, so 3 is passed in as "3".
     */
    public final String getPurchaseDescription() {
        String string;
        long purchaseCount;
        purchaseCount = this.purchaseCount;
        if (purchaseCount >= 0) {
            if (purchaseCount == 0) {
                string = StringResources.getString(R.string.new_customer);
            } else {
                string = StringResources.getStringWithArg(R.string.purchase_count, String.valueOf(purchaseCount));
            }
            return string;
        }
        return "";
    }

    public final String getRemark() {
        return remark;
    }

    public final List<Long> getReminders() {
        return reminders;
    }

    public final Long getRequiredPreparedTime() {
        return requiredPreparedTime;
    }

    public final String getRestaurantAddress() {
        return restaurantAddress;
    }

    public final Double getRestaurantCommission() {
        return restaurantCommission;
    }

    public final String getRestaurantId() {
        return restaurantId;
    }

    public final String getRestaurantImage() {
        return restaurantImage;
    }

    public final String getRestaurantName() {
        return restaurantName;
    }

    public final String getRestaurantPhoneNumber() {
        return restaurantPhoneNumber;
    }

    public final String getRestaurantRegionCode() {
        return restaurantRegionCode;
    }

    public final Long getShipTime() {
        return shipTime;
    }

    /** The time the order must be shipped by: its ship time, else its delivery time. */
    public final long getShipBy() {
        return shipTime == null ? deliveryAt : shipTime;
    }

    public final String getStatus() {
        return status;
    }

    /**
     * Three statuses get text that differs from their enum description. Done shows the
     * delivery-by-restaurant text when isShippingByUs is false, Pending shows the pending-meal
     * text and Created shows the created-meal text. Every other status, and Done when
     * isShippingByUs is true, uses getDescription. An unknown status throws from getEnumStatus.
     */
    public final String getStatusDescription() {
        com.calnevan.restaurant.model.Order.OrderStatus enumStatus = getEnumStatus();
        if (enumStatus == Order.OrderStatus.Done && !getIsShippingByUs()) {
            return StringResources.getString(R.string.deliveryByRestaurant);
        }
        if (enumStatus == Order.OrderStatus.Pending) {
            return StringResources.getString(R.string.pendingMeal);
        }
        if (enumStatus == Order.OrderStatus.Created) {
            return StringResources.getString(R.string.createdMeal);
        }
        return enumStatus.getDescription();
    }

    public final String getStripeSourceId() {
        return stripeSourceId;
    }

    public final Integer getTableNumber() {
        return tableNumber;
    }

    /**
     * Returns an empty string when no tableware count is set; otherwise the count is formatted
     * into the tableware resource.
     */
    public final String getTablewareDescription() {
        Integer tablewareNumber = this.tablewareNumber;
        return tablewareNumber != null ? StringResources.getStringWithArg(R.string.tableware_number, String.valueOf(tablewareNumber.intValue())) : "";
    }

    public final Integer getTablewareNumber() {
        return tablewareNumber;
    }

    public final String getType() {
        return type;
    }

    public final ArrayList<PostponedAccount> getUpdatedExpectedPreparedTime() {
        return updatedExpectedPreparedTime;
    }

    public final String getUserId() {
        return userId;
    }

    public final String getUserLanguage() {
        return userLanguage;
    }

    /**
     * Returns the same value as getIsShippingByUs, since both read isShippingByUs.
     */
    public final boolean isShippingByUs() {
        return isShippingByUs;
    }

    public final void setAddress(RestaurantAddress address) {
        this.address = address;
    }

    public final void setApologizedDiscount(double apologizedDiscount) {
        this.apologizedDiscount = apologizedDiscount;
    }

    public final void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public final void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public final void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public final void setDeliveryAt(long deliveryAt) {
        this.deliveryAt = deliveryAt;
    }

    public final void setDeliveryMan(CustomerDetails deliveryMan) {
        this.deliveryMan = deliveryMan;
    }

    public final void setDeliveryPrice(double deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public final void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }

    public final void setDoneTime(long doneTime) {
        this.doneTime = doneTime;
    }

    public final void setExpectedPreparedTime(Long expectedPreparedTime) {
        this.expectedPreparedTime = expectedPreparedTime;
    }

    public final void setFoods(List<TakeoutFood> foods) {
        this.foods = foods;
    }

    public final void setFoodsPrice(double foodsPrice) {
        this.foodsPrice = foodsPrice;
    }

    public final void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public final void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public final void setPendingExpectedPreparedMinutes(int pendingExpectedPreparedMinutes) {
        this.pendingExpectedPreparedMinutes = pendingExpectedPreparedMinutes;
    }

    public final void setPrepareTime(Long prepareTime) {
        this.prepareTime = prepareTime;
    }

    public final void setPreparedTime(Long preparedTime) {
        this.preparedTime = preparedTime;
    }

    public final void setPurchaseCount(long purchaseCount) {
        this.purchaseCount = purchaseCount;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final void setReminders(List<Long> reminders) {
        this.reminders = reminders;
    }

    public final void setRequiredPreparedTime(Long requiredPreparedTime) {
        this.requiredPreparedTime = requiredPreparedTime;
    }

    public final void setRestaurantAddress(String restaurantAddress) {
        this.restaurantAddress = restaurantAddress;
    }

    public final void setRestaurantCommission(Double restaurantCommission) {
        this.restaurantCommission = restaurantCommission;
    }

    public final void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public final void setRestaurantImage(String restaurantImage) {
        this.restaurantImage = restaurantImage;
    }

    public final void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public final void setRestaurantPhoneNumber(String restaurantPhoneNumber) {
        this.restaurantPhoneNumber = restaurantPhoneNumber;
    }

    public final void setRestaurantRegionCode(String restaurantRegionCode) {
        this.restaurantRegionCode = restaurantRegionCode;
    }

    public final void setShipTime(Long shipTime) {
        this.shipTime = shipTime;
    }

    public final void setShippingByUs(boolean isShippingByUs) {
        this.isShippingByUs = isShippingByUs;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setStripeSourceId(String stripeSourceId) {
        this.stripeSourceId = stripeSourceId;
    }

    public final void setTableNumber(Integer tableNumber) {
        this.tableNumber = tableNumber;
    }

    public final void setTablewareNumber(Integer tablewareNumber) {
        this.tablewareNumber = tablewareNumber;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setUpdatedExpectedPreparedTime(ArrayList<PostponedAccount> updatedExpectedPreparedTime) {
        this.updatedExpectedPreparedTime = updatedExpectedPreparedTime;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
    }

    /**
     * Compares the raw status string with three values using null-safe equality, so a null status
     * gives false. The Compatible constants share those strings and are covered too. Unlike
     * getStatusDescription, this never throws on an unknown status.
     */
    public final boolean showPhoneNumber() {
        return (Intrinsics.areEqual(getStatus(), Order.OrderStatus.Preparing.getValue())
                || Intrinsics.areEqual(getStatus(), Order.OrderStatus.Pending.getValue()))
                || Intrinsics.areEqual(getStatus(), Order.OrderStatus.Created.getValue());
    }
}
