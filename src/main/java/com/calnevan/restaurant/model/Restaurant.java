/*
 * Alongside the stored fields sit derived getters. getI18nName chooses between the default and
 * French names, and the getUnwrapped token getters turn a missing list into an empty one. The
 * Ratings methods read the nested RatingCounts and pass this restaurant to RatingsHelper for the
 * average and the total. Fields left out of a document keep the defaults set here: an empty id and
 * name, an empty users map, a fresh RatingCounts, and zero or null elsewhere.
 */
package com.calnevan.restaurant.model;

import com.calnevan.restaurant.common.LanguageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The restaurant document of the signed-in staff. Firestore fills it through the getters and
 * setters below; isOpen is a public field so that it is stored under the key "isOpen".
 */
public final class Restaurant implements Identifiable, Ratings {

    /**
     * Starts as an empty string, which getId returns until setId or the document mapping fills it.
     */
    public String id = "";
    /**
     * Defaults to false, so a document without this key reads as closed.
     */
    public boolean isOpen;
    private String name = "";
    private String nameFR;
    private String phoneNumber;
    private String type;
    /**
     * Starts as an empty map, but setUsers stores whatever it is given, null included.
     */
    private Map<String, UserAccount> users = new HashMap<>();
    /**
     * Null when the document has no tokens; getUnwrappedFCMTokens spares callers the null check.
     */
    private List<String> fcmTokens;
    private List<String> hwTokens;
    private int preorderRemindInterval;
    private int timeForPreparing;
    private boolean autoAccept;
    private boolean setTimeForPreparingManually;
    private String printerCode;
    /**
     * Starts non-null; getRating1Count to getRating5Count read through it directly, so they need
     * it to stay non-null.
     */
    private RatingCounts ratings = new RatingCounts();

    public Restaurant() {
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameFR() {
        return nameFR;
    }

    public void setNameFR(String nameFR) {
        this.nameFR = nameFR;
    }

    public String getI18nName() {
        // LanguageHelper.pickFrenchFallback makes the choice between name and nameFR, which may be
        // null.
        return LanguageHelper.INSTANCE.pickFrenchFallback(name, nameFR);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** "Restaurant" or "Grocery". */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, UserAccount> getUsers() {
        return users;
    }

    public void setUsers(Map<String, UserAccount> users) {
        this.users = users;
    }

    public List<String> getFcmTokens() {
        return fcmTokens;
    }

    public void setFcmTokens(List<String> fcmTokens) {
        this.fcmTokens = fcmTokens;
    }

    /** The stored FCM tokens, or an empty list when there are none. */
    public List<String> getUnwrappedFCMTokens() {
        // Returns the stored list itself when there is one, so adding to the result changes this
        // restaurant. The empty fallback is a new list on every call, so adding to it changes
        // nothing here.
        return fcmTokens == null ? new ArrayList<>() : fcmTokens;
    }

    public List<String> getHwTokens() {
        return hwTokens;
    }

    public void setHwTokens(List<String> hwTokens) {
        this.hwTokens = hwTokens;
    }

    /** The stored Huawei push tokens, or an empty list when there are none. */
    public List<String> getUnwrappedHwTokens() {
        // Same rule as getUnwrappedFCMTokens: the stored list itself, or a new, detached empty
        // list.
        return hwTokens == null ? new ArrayList<>() : hwTokens;
    }

    public int getPreorderRemindInterval() {
        return preorderRemindInterval;
    }

    public void setPreorderRemindInterval(int preorderRemindInterval) {
        this.preorderRemindInterval = preorderRemindInterval;
    }

    /** Minutes that an order takes to prepare by default. */
    public int getTimeForPreparing() {
        return timeForPreparing;
    }

    public void setTimeForPreparing(int timeForPreparing) {
        this.timeForPreparing = timeForPreparing;
    }

    public boolean getAutoAccept() {
        return autoAccept;
    }

    public void setAutoAccept(boolean autoAccept) {
        this.autoAccept = autoAccept;
    }

    /** True when each order's preparing time must be chosen before it is accepted. */
    public boolean getSetTimeForPreparingManually() {
        return setTimeForPreparingManually;
    }

    public void setSetTimeForPreparingManually(boolean setTimeForPreparingManually) {
        this.setTimeForPreparingManually = setTimeForPreparingManually;
    }

    /** The cloud printer's code, or null when the restaurant has no printer. */
    public String getPrinterCode() {
        return printerCode;
    }

    public void setPrinterCode(String printerCode) {
        this.printerCode = printerCode;
    }

    public RatingCounts getRatings() {
        return ratings;
    }

    public void setRatings(RatingCounts ratings) {
        this.ratings = ratings;
    }

    @Override
    public int getRating1Count() {
        // Each count is read from the nested ratings object, so the Ratings interface sees exactly
        // the numbers stored under ratings.
        return ratings.getRating1();
    }

    @Override
    public int getRating2Count() {
        return ratings.getRating2();
    }

    @Override
    public int getRating3Count() {
        return ratings.getRating3();
    }

    @Override
    public int getRating4Count() {
        return ratings.getRating4();
    }

    @Override
    public int getRating5Count() {
        return ratings.getRating5();
    }

    @Override
    public double getRatingAverage() {
        // Computed from the five counts on every call; nothing is cached here.
        return RatingsHelper.getRatingAverage(this);
    }

    @Override
    public int getRatingCount() {
        // Also recomputed on every call by RatingsHelper from the same five counts.
        return RatingsHelper.getRatingCount(this);
    }
}
