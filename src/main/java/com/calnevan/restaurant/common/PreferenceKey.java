/*
 * Pairs a SharedPreferences key string with the value type T it stores. T is checked only at
 * compile time.
 */
package com.calnevan.restaurant.common;

public final class PreferenceKey<T> {
  private final String key;

  public PreferenceKey(String key) {
    this.key = key;
  }

  public final String getKey() {
    return this.key;
  }
}
