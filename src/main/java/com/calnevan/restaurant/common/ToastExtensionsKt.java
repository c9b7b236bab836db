/*
 * Fragment and context helpers for toasts and loader visibility. Each Fragment overload first
 * checks getContext or getView and does nothing when the result is null, such as before the
 * fragment is attached or after its view is destroyed.
 */
package com.calnevan.restaurant.common;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.common.view.ViewExtensionsKt;

public final class ToastExtensionsKt {
  /**
   * Calls showLoader on the fragment's view.
   */
  public static final void hideFragmentView(Fragment fragment) {
    View view = fragment.getView();
    if (view != null)
      ViewExtensionsKt.showLoader(view);
  }

  public static final void showErrorToast(Context context) {
    // Error toasts are short and use the shared error string, while showToast messages stay up for
    // the long duration.
    Toast.makeText(context, StringResources.getString(R.string.errorMessage), Toast.LENGTH_SHORT).show();
  }

  public static final void showErrorToast(Fragment fragment) {
    Context context = fragment.getContext();
    if (context != null)
      showErrorToast(context);
  }

  public static final void showFragmentView(Fragment fragment) {
    View view = fragment.getView();
    if (view != null)
      ViewExtensionsKt.hideLoader(view);
  }

  public static final void showToast(Context context, String message) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
  }

  public static final void showToast(Fragment fragment, String message) {
    Context context = fragment.getContext();
    if (context != null)
      showToast(context, message);
  }
}
