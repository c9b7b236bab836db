/*
 * Describes a promotional banner with English and French variants of its image, title and link,
 * plus an optional coupon, priority and list of restaurant ids. The getI18n getters pass each
 * English/French pair to LanguageHelper, which picks the value for the current language. getP
 * turns the nullable priority into a plain int for ordering.
 */
package com.calnevan.restaurant.model;

import com.calnevan.restaurant.common.LanguageHelper;

import java.util.List;

public final class Banner implements Identifiable {

    public String id;

    private String image;

    private String imageFR;

    /**
     * Title and image start as empty strings and their setters reject null, so the English values
     * are never null. The French values and both links may be null.
     */
    private String title = "";

    private String titleFR;

    private String couponId;
    private String url;
    private String urlFR;

    private Integer priority;

    /**
     * Stays null when no list has been set.
     */
    private List<String> restaurants;

    public Banner() {
        this.image = "";
    }

    public final String getCouponId() {
        return this.couponId;
    }

    public final String getI18nImage() {
        return LanguageHelper.INSTANCE.pickFrenchFallback(this.image, this.imageFR);
    }

    public final String getI18nTitle() {
        return LanguageHelper.INSTANCE.pickFrenchFallback(this.title, this.titleFR);
    }

    /**
     * Unlike image and title, the link goes through pickFrench rather than pickFrenchFallback.
     */
    public final String getI18nUrl() {
        return LanguageHelper.INSTANCE.pickFrench(this.url, this.urlFR);
    }

    @Override
    public String getId() {
        // Reading id before setId throws UninitializedPropertyAccessException.
        String id = this.id;
        if (id != null) {
            return id;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("id");
        throw null;
    }

    public final String getImage() {
        return this.image;
    }

    public final String getImageFR() {
        return this.imageFR;
    }

    /**
     * A null priority counts as 0.
     */
    public final int getP() {
        Integer priority = this.priority;
        if (priority == null) {
            return 0;
        }
        return priority.intValue();
    }

    /**
     * Returns the raw value, which may be null. Callers that need a number use getP.
     */
    public final Integer getPriority() {
        return this.priority;
    }

    public final List<String> getRestaurants() {
        return this.restaurants;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getTitleFR() {
        return this.titleFR;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getUrlFR() {
        return this.urlFR;
    }

    /**
     * There is no null check, so a banner without a coupon keeps couponId null.
     */
    public final void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    @Override
    public void setId(String id) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "<set-?>");
        this.id = id;
    }

    public final void setImage(String image) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(image, "<set-?>");
        this.image = image;
    }

    public final void setImageFR(String imageFR) {
        this.imageFR = imageFR;
    }

    public final void setPriority(Integer priority) {
        this.priority = priority;
    }

    public final void setRestaurants(List<String> restaurants) {
        this.restaurants = restaurants;
    }

    public final void setTitle(String title) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }

    public final void setTitleFR(String titleFR) {
        this.titleFR = titleFR;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setUrlFR(String urlFR) {
        this.urlFR = urlFR;
    }
}
