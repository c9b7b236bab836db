/*
 * Constructing it reads the stored print language from UserPreferences; the value is not kept.
 */
package com.calnevan.restaurant.common;

import android.content.Context;

public final class PrintLanguage {
  public PrintLanguage(Context context) {
    new UserPreferences(context).getPrintLanguage();
  }
}
