/*
 * Looks up Android string resources through the context held by FirebaseRepository. It returns an
 * empty string instead of failing when no context is set, and has variants that fill one or two
 * format arguments.
 */
package com.calnevan.restaurant.common;

import android.content.Context;
import android.content.res.Resources;

import com.calnevan.restaurant.common.api.FirebaseRepository;

public final class StringResources {

    public static final String getString(int resId) {
        Context context = FirebaseRepository.INSTANCE.getContext();
        // This empty value is returned whenever the context or resources are missing.
        String value = "";
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                // An unknown resource id raises Resources.NotFoundException, which is not caught
                // here.
                String result = resources.getString(resId);
                if (result != null) {
                    value = result;
                }
            }
        }
        return value;
    }

    public static final String getStringWithArg(int resId, String arg) {
        Context context = FirebaseRepository.INSTANCE.getContext();
        String value = "";
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                // The argument fills the format placeholder, so "Table %1$s" with "5" gives "Table
                // 5".
                String result = resources.getString(resId, arg);
                if (result != null) {
                    value = result;
                }
            }
        }
        return value;
    }

    public static final String getStringWithArgs(int resId, String arg0, String arg1) {
        Context context = FirebaseRepository.INSTANCE.getContext();
        String value = "";
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                // The two arguments fill the first and second placeholders in that order.
                String result = resources.getString(resId, arg0, arg1);
                if (result != null) {
                    value = result;
                }
            }
        }
        return value;
    }
}
