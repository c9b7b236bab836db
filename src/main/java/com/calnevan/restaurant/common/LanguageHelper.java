/*
 * Decides whether the app is set to French and picks between a default value and a French value on
 * that basis.
 */
package com.calnevan.restaurant.common;

import android.content.Context;

import com.calnevan.restaurant.common.api.FirebaseRepository;

import kotlin.text.StringsKt;

import java.util.Locale;

public final class LanguageHelper {

    public static final LanguageHelper INSTANCE = new LanguageHelper();

    private LanguageHelper() {
    }

    public final <T> T pickFrench(T defaultValue, T frenchValue) {
        // The French value wins only when French is active and the value is neither null nor an
        // empty string; for example, ("Menu", "") gives "Menu".
        return (isFrench() && frenchValue != null && !frenchValue.equals("")) ? frenchValue : defaultValue;
    }

    public final <T> T pickFrenchFallback(T defaultValue, T frenchValue) {
        return (isFrench() && (frenchValue != null && !frenchValue.equals(""))) ? frenchValue : defaultValue;
    }

    public final boolean isFrench() {
        Context context = FirebaseRepository.INSTANCE.getContext();
        // Without a context the language counts as not French, so the callers get their default
        // values.
        if (context == null) {
            return false;
        }
        
        UserPreferences prefs = new UserPreferences(context);
        String language = prefs.getSelectedLanguage();
        if (language == null) {
            // With no stored choice it checks the device locale's display name; both "French" and
            // "français" contain "fr".
            language = Locale.getDefault().getDisplayLanguage();
        }
        return StringsKt.contains(language.toLowerCase(), "fr", false);
    }

}
