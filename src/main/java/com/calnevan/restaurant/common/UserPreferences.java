/*
 * Reads and writes user settings in a private SharedPreferences file. Each getter reads the stored
 * string with an empty default, parses it to the expected type and falls back to a fixed default
 * when the entry is missing, empty or unparsable. Each setter serializes through putValue, so the
 * getter and setter for a setting must agree on the key and the JSON type. setHideOrderReview
 * reads before it writes, which makes it the only setter whose result depends on what is already
 * stored.
 */
package com.calnevan.restaurant.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

// Values are stored as JSON strings keyed by their preference key.
public final class UserPreferences {
  private final Context context;

  private final SharedPreferences sharedPreferences;

  /**
   * One Gson instance for each UserPreferences object serves every getter and putValue.
   */
  private final Gson gson = new Gson();

  public UserPreferences(Context context) {
    this.context = context;
    // Every instance opens the same file name, so several UserPreferences objects see the same
    // entries. MODE_PRIVATE limits access to this app.
    this.sharedPreferences = context.getSharedPreferences("fangyuanshili.user", Context.MODE_PRIVATE);
  }

  public final int getDelivererArrived() {
    PreferenceKey<Integer> key = PreferenceKeys.getDelivererArrivedKey();
    // With the empty default, a missing entry reads as an empty string, which Gson parses to null,
    // so the method returns 0. Malformed JSON throws inside fromJson and is swallowed, which also
    // gives 0. A stored 7 returns 7.
    String string = getSharedPreferences().getString(key.getKey(), "");
    Integer num = null;
    if (string != null)
    try {
        num = getGson().fromJson(string, Integer.class);
    } catch (Exception unused) {
    }
    return num == null ? 0 : num.intValue();
  }

  public final Gson getGson() {
    return this.gson;
  }

  public final String getHideOrderReview() {
    PreferenceKey<String> key = PreferenceKeys.getHideOrderReviewKey();
    String string = getSharedPreferences().getString(key.getKey(), "");
    String str = null;
    if (string != null)
    try {
        // The stored form is a quoted JSON string. After setHideOrderReview("12") on an empty
        // entry, the file holds "\"12\"" and this method returns the text 12.
        str = getGson().fromJson(string, String.class);
    } catch (Exception unused) {
    }
    return str == null ? "" : str;
  }

  public final int getMissedBooking() {
    PreferenceKey<Integer> key = PreferenceKeys.getMissedBookingKey();
    String string = getSharedPreferences().getString(key.getKey(), "");
    Integer num = null;
    if (string != null)
    try {
        num = getGson().fromJson(string, Integer.class);
    } catch (Exception unused) {
    }
    return num == null ? 0 : num.intValue();
  }

  public final int getMissedOrder() {
    PreferenceKey<Integer> key = PreferenceKeys.getMissedOrderKey();
    String string = getSharedPreferences().getString(key.getKey(), "");
    Integer num = null;
    if (string != null)
    try {
        num = getGson().fromJson(string, Integer.class);
    } catch (Exception unused) {
    }
    // Unlike the other counters, a missing missedOrder entry defaults to 60 rather than 0.
    return num == null ? 60 : num.intValue();
  }

  public final int getNewComment() {
    PreferenceKey<Integer> key = PreferenceKeys.getNewCommentKey();
    String string = getSharedPreferences().getString(key.getKey(), "");
    Integer num = null;
    if (string != null)
    try {
        num = getGson().fromJson(string, Integer.class);
    } catch (Exception unused) {
    }
    return num == null ? 0 : num.intValue();
  }

  public final int getNewOrder() {
    PreferenceKey<Integer> key = PreferenceKeys.getNewOrderKey();
    String string = getSharedPreferences().getString(key.getKey(), "");
    Integer num = null;
    if (string != null)
    try {
        num = getGson().fromJson(string, Integer.class);
    } catch (Exception unused) {
    }
    return num == null ? 0 : num.intValue();
  }

  public final boolean getPreOrderTip() {
    PreferenceKey<Boolean> key = PreferenceKeys.getPreOrderTipKey();
    String string = getSharedPreferences().getString(key.getKey(), "");
    Boolean bool = null;
    if (string != null)
    try {
        bool = getGson().fromJson(string, Boolean.class);
    } catch (Exception unused) {
    }
    // Returns true until false has been saved explicitly.
    return bool == null ? true : bool.booleanValue();
  }

  public final SharedPreferences getSharedPreferences() {
    return this.sharedPreferences;
  }

  public final int getPrintCount() {
    PreferenceKey<Integer> key = PreferenceKeys.getPrintCountKey();
    String string = getSharedPreferences().getString(key.getKey(), "");
    Integer num = null;
    if (string != null)
    try {
        num = getGson().fromJson(string, Integer.class);
    } catch (Exception unused) {
    }
    // A missing print count reads as 1. Print front defaults to 13 and print language to 0 below.
    return num == null ? 1 : num.intValue();
  }

  public final int getPrintFront() {
    PreferenceKey<Integer> key = PreferenceKeys.getPrintFrontKey();
    String string = getSharedPreferences().getString(key.getKey(), "");
    Integer num = null;
    if (string != null)
    try {
        num = getGson().fromJson(string, Integer.class);
    } catch (Exception unused) {
    }
    return num == null ? 13 : num.intValue();
  }

  public final int getPrintLanguage() {
    PreferenceKey<Integer> key = PreferenceKeys.getPrintLanguageKey();
    String string = getSharedPreferences().getString(key.getKey(), "");
    Integer num = null;
    if (string != null)
    try {
        num = getGson().fromJson(string, Integer.class);
    } catch (Exception unused) {
    }
    return num == null ? 0 : num.intValue();
  }

  public final int getScheduledOrder() {
    PreferenceKey<Integer> key = PreferenceKeys.getScheduledOrderKey();
    String string = getSharedPreferences().getString(key.getKey(), "");
    Integer num = null;
    if (string != null)
    try {
        num = getGson().fromJson(string, Integer.class);
    } catch (Exception unused) {
    }
    return num == null ? 0 : num.intValue();
  }

  public final String getSelectedLanguage() {
    PreferenceKey<String> key = PreferenceKeys.getSelectedLanguageKey();
    String string = getSharedPreferences().getString(key.getKey(), "");
    String str = null;
    if (string != null)
    try {
        str = getGson().fromJson(string, String.class);
    } catch (Exception unused) {
    }
    // Without a saved language, this returns zh.
    if (str == null)
      str = "zh";
    return str;
  }

  public final <T> void putValue(PreferenceKey<T> preferenceKey, T value) {
    // toJson turns 5 into 5, true into true and the text en into "en" with quotes. apply() updates
    // the in-memory map at once and writes to disk in the background, so a getter called right
    // after sees the new value.
    String serializedValue = this.gson.toJson(value);
    this.sharedPreferences.edit().putString(preferenceKey.getKey(), serializedValue).apply();
  }

  public final void setDelivererArrived(int value) {
    putValue(PreferenceKeys.getDelivererArrivedKey(), (Integer) value);
  }

  // Appends the value to the stored one.
  public final void setHideOrderReview(String value) {
    // Read-modify-write: with "ab" stored, setHideOrderReview("c") saves "abc", so each call
    // lengthens the stored text.
    putValue(PreferenceKeys.getHideOrderReviewKey(), (getHideOrderReview() + value));
  }

  public final void setMissedBooking(int value) {
    // Each int setter boxes the value so it matches the Integer type of its key.
    putValue(PreferenceKeys.getMissedBookingKey(), Integer.valueOf(value));
  }

  public final void setMissedOrder(int value) {
    putValue(PreferenceKeys.getMissedOrderKey(), Integer.valueOf(value));
  }

  public final void setNewComment(int value) {
    putValue(PreferenceKeys.getNewCommentKey(), Integer.valueOf(value));
  }

  public final void setNewOrder(int value) {
    putValue(PreferenceKeys.getNewOrderKey(), Integer.valueOf(value));
  }

  public final void setPreOrderTip(boolean value) {
    putValue(PreferenceKeys.getPreOrderTipKey(), value);
  }

  public final void setPrintCount(int value) {
    putValue(PreferenceKeys.getPrintCountKey(), Integer.valueOf(value));
  }

  public final void setPrintFront(int value) {
    putValue(PreferenceKeys.getPrintFrontKey(), Integer.valueOf(value));
  }

  public final void setPrintLanguage(int value) {
    putValue(PreferenceKeys.getPrintLanguageKey(), Integer.valueOf(value));
  }

  public final void setScheduledOrder(int value) {
    putValue(PreferenceKeys.getScheduledOrderKey(), Integer.valueOf(value));
  }

  public final void setSelectedLanguage(String value) {
    putValue(PreferenceKeys.getSelectedLanguageKey(), value);
  }
}
