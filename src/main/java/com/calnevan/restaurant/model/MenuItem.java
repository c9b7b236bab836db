/*
 * Models a restaurant menu item with English and French names and introductions, a price,
 * priorities, tags, option groups, a tax rate and an optional coupon. Most members are plain
 * accessors. json turns the item into a mutable map. It always writes created, id, name,
 * priorities, availability, price and tvaRate, and it writes the other fields only when they are
 * non-null. Nested values come from Tag.getJson, OptionGroup.json and the coupon's getJson. The id
 * must be set before getId or json is called, because getId throws while it is null.
 */
package com.calnevan.restaurant.model;

import com.calnevan.restaurant.common.LanguageHelper;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

/**
 * MenuItem is the model for the item on the menu page of a restaurant.
 *
 * @property id is the id of a menu item.
 * @property created is the creation timestamp of the menu item.
 * @property isAvailable is the status of the availability.
 * @property name is the name.
 * @property price is the price of the menu item.
 * @property categoryId is the id of the category that the menu item belongs to.
 * @property restaurantId is the id of the restaurant the item belongs.
 */

public final class MenuItem implements Identifiable, Serializable {

    /**
     * Public field, so callers can read or write availability directly as well as through
     * getIsAvailable and setIsAvailable.
     */
    public boolean isAvailable;

    /**
     * Public and null until assigned; getId throws rather than return that null.
     */
    public String id;
    private long created;
    private String image;
    private String introduction;
    private String introductionFR;
    private String nameFR;
    private String name;
    private double price;
    private int priority;
    /** French menu item priority, by default it is equal to priority. */
    private int priorityFR;
    private String categoryId;
    private String restaurantId;
    private List<Tag> tags;
    private Tag tag;
    /**
     * Null means the item has no per-order limit to serialize, and json then omits the key.
     */
    private Integer maximumCountPerOrder;
    private int currentBatchState;
    private boolean selectCurrent;

    private List<OptionGroup> optionGroups;

    private double tvaRate;

    private FoodCoupon ownedCoupon;

    /**
     * Null unless a caller sets it; json writes it only when present.
     */
    private Double originalPrice;

    /**
     * Sets empty-string defaults for image, name and restaurantId, priority 1 for both languages,
     * and an empty tag list. id, introductions, nameFR, categoryId, tag, optionGroups, ownedCoupon
     * and originalPrice stay null, and tvaRate stays 0.0.
     */
    public MenuItem() {
        this.image = "";
        this.name = "";
        this.priority = 1;
        this.priorityFR = 1;
        this.restaurantId = "";
        this.tags = new ArrayList<>();
    }

    public String getId () {
        String id = this.id;
        // Throws UninitializedPropertyAccessException when no id has been assigned, so callers
        // never get null.
        if (id == null) {
            Intrinsics.throwUninitializedPropertyAccessException("id");
        }

        return id;
    }

    public void setId (@NotNull String value) {
        this.id = value;
    }

    public final long getCreated() {
        return this.created;
    }

    public final void setCreated(long value) {
        this.created = value;
    }

    public final String getImage() {
        return this.image;
    }

    public final void setImage(String value) {
        this.image = value;
    }

    public final boolean getIsAvailable() {
        return this.isAvailable;
    }

    public final void setIsAvailable(boolean value) {
        this.isAvailable = value;
    }

    public final String getIntroduction() {
        return this.introduction;
    }

    public final void setIntroduction(String value) {
        this.introduction = value;
    }

    public final String getIntroductionFR() {
        return this.introductionFR;
    }

    public final void setIntroductionFR(String value) {
        this.introductionFR = value;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(@NotNull String value) {
        this.name = value;
    }

    public final String getNameFR() {
        return this.nameFR;
    }

    public final void setNameFR(String value) {
        this.nameFR = value;
    }

    public final double getPrice() {
        return this.price;
    }

    public final void setPrice(double value) {
        this.price = value;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final void setPriority(int value) {
        this.priority = value;
    }

    public final int getPriorityFR() {
        return this.priorityFR;
    }

    public final void setPriorityFR(int value) {
        this.priorityFR = value;
    }

    public final String getCategoryId() {
        return this.categoryId;
    }

    public final void setCategoryId(String value) {
        this.categoryId = value;
    }

    public final String getRestaurantId() {
        return this.restaurantId;
    }

    public final void setRestaurantId(@NotNull String value) {
        this.restaurantId = value;
    }

    public final List<Tag> getTags() {
        return this.tags;
    }

    /**
     * json skips the "tags" key when this list is null.
     */
    public final void setTags(@NotNull List<Tag> value) {
        this.tags = value;
    }

    public final Tag getTag() {
        return this.tag;
    }

    public final void setTag(Tag value) {
        this.tag = value;
    }

    public final int getCurrentBatchState() {
        return this.currentBatchState;
    }

    public final void setCurrentBatchState(int value) {
        this.currentBatchState = value;
    }

    public final Integer getMaximumCountPerOrder() {
        return this.maximumCountPerOrder;
    }

    public final void setMaximumCountPerOrder(Integer value) {
        this.maximumCountPerOrder = value;
    }

    public final boolean getSelectCurrent() {
        return this.selectCurrent;
    }

    public final void setSelectCurrent(boolean value) {
        this.selectCurrent = value;
    }

    public final List<OptionGroup> getOptionGroups() {
        return this.optionGroups;
    }

    /**
     * Null is allowed; json then omits "optionGroups" entirely rather than writing an empty list.
     */
    public final void setOptionGroups(List<OptionGroup> value) {
        this.optionGroups = value;
    }

    public final double getTvaRate() {
        return this.tvaRate;
    }

    public final void setTvaRate(double value) {
        this.tvaRate = value;
    }

    public final FoodCoupon getOwnedCoupon() {
        return this.ownedCoupon;
    }

    public final void setOwnedCoupon(FoodCoupon value) {
        this.ownedCoupon = value;
    }

    public final Double getOriginalPrice() {
        return this.originalPrice;
    }

    public final void setOriginalPrice(Double value) {
        this.originalPrice = value;
    }

    @NotNull
    public final String i18nName() {
        // Chooses between name and nameFR through LanguageHelper; json still writes both names
        // separately.
        return LanguageHelper.INSTANCE.pickFrenchFallback(this.name, this.nameFR);
    }

    @NotNull
    public final Map<String, Object> json() {
        // These five keys are written unconditionally, and getId throws here if the id was never
        // set, so json fails before building anything else.
        Map result = MapsKt.mutableMapOf(new Pair("created", this.created), new Pair("id", this.getId()), new Pair("name", this.name), new Pair("priority", this.priority), new Pair("priorityFR", this.priorityFR));

        // Each optional string key is added only when its field is non-null; an empty string is
        // still written.
        if (this.categoryId != null)  result.put("categoryId", this.categoryId);
        if (this.image  != null)  result.put("image", this.image);
        if (this.introduction  != null)  result.put("introduction", this.introduction);
        if (this.introductionFR  != null)  result.put("introductionFR", this.introductionFR);

        // Availability and price are primitives, so they are always present in the result.
        result.put("isAvailable", this.isAvailable);

        if (this.nameFR  != null)  result.put("nameFR", this.nameFR);

        result.put("price", this.price);

        if ( this.originalPrice != null ) {
            // The boxed value is unwrapped so the map holds a plain double.
            result.put("originalPrice", this.originalPrice.doubleValue());
        }

        if ( this.maximumCountPerOrder != null ) {
            result.put("maximumCountPerOrder", this.maximumCountPerOrder.intValue());
        }
        if (this.restaurantId != null)  result.put("restaurantId", this.restaurantId);
        // The single tag and the tag list are serialized independently, and either can be present
        // without the other.
        if (this.tag != null) result.put("tag", this.tag.getJson());
        if (this.tags != null) {
            List<Tag> tagsVal = this.tags;
            // collectionSizeOrDefault returns the list's size for a Collection, so the output list
            // is presized to match the tags.
            Collection tagJsons = new ArrayList(CollectionsKt.collectionSizeOrDefault(tagsVal, 10));
            Iterator tagIterator = tagsVal.iterator();

            while(tagIterator.hasNext()) {
                Tag item = (Tag)tagIterator.next();
                tagJsons.add(item.getJson());
            }

            result.put("tags", tagJsons);
        }

        if (this.optionGroups != null) {
            List<OptionGroup> optionsVal = this.optionGroups;
            Collection optionGroupJsons = new ArrayList(CollectionsKt.collectionSizeOrDefault(optionsVal, 10));
            Iterator optionGroupIterator = optionsVal.iterator();

            while(optionGroupIterator.hasNext()) {
                OptionGroup item = (OptionGroup)optionGroupIterator.next();
                // OptionGroup.json drops options whose count is not positive, so the nested option
                // lists can be shorter than the stored ones.
                optionGroupJsons.add(item.json());
            }

            result.put("optionGroups", optionGroupJsons);
        }

        if ( this.ownedCoupon != null ) {
            // The coupon contributes whatever map its getJson returns, nested under "ownedCoupon".
            result.put("ownedCoupon", this.ownedCoupon.getJson());
        }

        // The stored rate is collapsed to one of two values. Anything strictly greater than new
        // BigDecimal(0.1) becomes 0.2, and anything else becomes 0.1. Both sides use the exact
        // binary value of their double, so a stored 0.1 compares equal and stays 0.1. For example,
        // 0.055 or the default 0.0 gives 0.1, and 0.2 or 0.15 gives 0.2.
        if ((new BigDecimal(this.tvaRate)).compareTo(new BigDecimal(0.1)) > 0) {
            result.put("tvaRate", 0.2);
        } else {
            result.put("tvaRate", 0.1);
        }

        // The returned map is mutable, so callers may add keys to it.
        return result;
    }
}
