/*
 * Returns Glide's request manager for an activity or a view, cast to AppRequestManager. The cast
 * throws ClassCastException unless Glide is set up to create that class.
 */
package com.calnevan.restaurant.common;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideExtensionsKt {
  public static final AppRequestManager glideWith(FragmentActivity activity) {
    return (AppRequestManager)Glide.with(activity);
  }

  public static final AppRequestManager glideWith(View view) {
    return (AppRequestManager)Glide.with(view);
  }
}
