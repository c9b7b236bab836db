/*
 * Holds one fixed PreferenceKey for each stored user setting and hands each out through a static
 * getter. UserPreferences reads and writes every setting through these keys. The type parameter of
 * a key decides which Java type putValue accepts for it, and the string is the actual
 * SharedPreferences entry name. Renaming a string leaves values saved under the old name unread,
 * so the getters fall back to their defaults.
 */
package com.calnevan.restaurant.common;

public final class PreferenceKeys {
  /**
   * The key strings are not uniform: hideOrderReviewKey, printCountKey, printFrontKey and
   * printLanguageKey end in Key and the others do not. Each must stay exactly as written to keep
   * matching stored entries.
   */
  private static final PreferenceKey<Integer> delivererArrivedKey = new PreferenceKey<>("delivererArrived");

  private static final PreferenceKey<String> hideOrderReviewKey = new PreferenceKey<>("hideOrderReviewKey");

  private static final PreferenceKey<Integer> missedOrderKey = new PreferenceKey<>("missedOrder");

  private static final PreferenceKey<Integer> missedBookingKey = new PreferenceKey<>("missedBooking");

  private static final PreferenceKey<Integer> newCommentKey = new PreferenceKey<>("newComment");

  private static final PreferenceKey<Integer> newOrderKey = new PreferenceKey<>("newOrder");

  /**
   * Boolean key. Its getter in UserPreferences returns true when nothing is stored.
   */
  private static final PreferenceKey<Boolean> preOrderTipKey = new PreferenceKey<>("preOrderTip");

  private static final PreferenceKey<Integer> printCountKey = new PreferenceKey<>("printCountKey");

  private static final PreferenceKey<Integer> printFrontKey = new PreferenceKey<>("printFrontKey");

  private static final PreferenceKey<Integer> printLanguageKey = new PreferenceKey<>("printLanguageKey");

  private static final PreferenceKey<Integer> scheduledOrderKey = new PreferenceKey<>("scheduledOrder");

  private static final PreferenceKey<String> selectedLanguageKey = new PreferenceKey<>("selectedLanguage");

  public static final PreferenceKey<Integer> getDelivererArrivedKey() {
    return delivererArrivedKey;
  }

  public static final PreferenceKey<String> getHideOrderReviewKey() {
    return hideOrderReviewKey;
  }

  public static final PreferenceKey<Integer> getMissedBookingKey() {
    return missedBookingKey;
  }

  public static final PreferenceKey<Integer> getMissedOrderKey() {
    return missedOrderKey;
  }

  public static final PreferenceKey<Integer> getNewCommentKey() {
    return newCommentKey;
  }

  public static final PreferenceKey<Integer> getNewOrderKey() {
    return newOrderKey;
  }

  public static final PreferenceKey<Boolean> getPreOrderTipKey() {
    return preOrderTipKey;
  }

  public static final PreferenceKey<Integer> getPrintCountKey() {
    return printCountKey;
  }

  public static final PreferenceKey<Integer> getPrintFrontKey() {
    return printFrontKey;
  }

  public static final PreferenceKey<Integer> getPrintLanguageKey() {
    return printLanguageKey;
  }

  public static final PreferenceKey<Integer> getScheduledOrderKey() {
    return scheduledOrderKey;
  }

  public static final PreferenceKey<String> getSelectedLanguageKey() {
    return selectedLanguageKey;
  }
}
