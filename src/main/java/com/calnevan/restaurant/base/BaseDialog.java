/*
 * Base for the app's dialogs, built on the CustomDialog style. The constructor shapes the window
 * from getDialogType: types 1 and 2 both get zero decor padding, full width, content height and
 * bottom gravity, and differ only in window animation; any other value keeps the style's defaults.
 * It then stores the activity and, if that activity is a LifecycleOwner, observes it so that
 * onDestroy dismisses the dialog and unregisters. onCreate inflates the layout from getLayoutId
 * and then calls initViews.
 */
package com.calnevan.restaurant.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.calnevan.restaurant.R;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseDialog extends Dialog implements LifecycleObserver {
    /**
     * Called from the superclass constructor before subclass fields are initialized, so the
     * returned value must not depend on them.
     */
    public abstract int getDialogType();

    public abstract int getLayoutId();

    /**
     * Runs right after setContentView in onCreate, so views from getLayoutId can be found here.
     */
    public abstract void initViews();

    /**
     * Set by the constructor before it returns, so getActivity only throws if it is read from
     * inside getDialogType.
     */
    public Activity activity;

    public final Activity getActivity() {
        Activity activity = this.activity;
        if (activity != null) {
            return activity;
        }
        Intrinsics.throwUninitializedPropertyAccessException("activity");
        throw null;
    }

    public final void setActivity(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "<set-?>");
        this.activity = activity;
    }

    public BaseDialog(Activity activity) {
        super(activity, R.style.CustomDialog);
        Intrinsics.checkNotNullParameter(activity, "activity");
        // 1: full-width dialog sliding in from the bottom, 2: full-width dialog sliding in from the left
        if (getDialogType() == 1) {
            Window window = getWindow();
            View decorView = window != null ? window.getDecorView() : null;
            if (decorView != null) {
                // Zero decor padding keeps the MATCH_PARENT width set below from being inset.
                decorView.setPadding(0, 0, 0, 0);
            }
            Window window2 = getWindow();
            if (window2 != null) {
                window2.setWindowAnimations(R.style.BottomDialog_Animation);
            }
            Window window3 = getWindow();
            // The attributes are edited in place and take effect only once they are written back
            // with setAttributes.
            WindowManager.LayoutParams attributes = window3 != null ? window3.getAttributes() : null;
            if (attributes != null) {
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (attributes != null) {
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (attributes != null) {
                attributes.gravity = Gravity.BOTTOM;
            }
            Window window4 = getWindow();
            if (window4 != null) {
                window4.setAttributes(attributes);
            }
        } else if (getDialogType() == 2) {
            Window window5 = getWindow();
            View decorView2 = window5 != null ? window5.getDecorView() : null;
            if (decorView2 != null) {
                decorView2.setPadding(0, 0, 0, 0);
            }
            Window window6 = getWindow();
            if (window6 != null) {
                window6.setWindowAnimations(R.style.LeftDialog_Animation);
            }
            Window window7 = getWindow();
            WindowManager.LayoutParams attributes2 = window7 != null ? window7.getAttributes() : null;
            if (attributes2 != null) {
                attributes2.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (attributes2 != null) {
                attributes2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (attributes2 != null) {
                attributes2.gravity = Gravity.BOTTOM;
            }
            Window window8 = getWindow();
            if (window8 != null) {
                window8.setAttributes(attributes2);
            }
        }
        setActivity(activity);
        // Dialogs over activities that are not LifecycleOwners are never dismissed automatically
        // when the activity is destroyed.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(this);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(getLayoutId());
        initViews();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        // Dismissing before the activity is gone avoids leaving this window attached to a
        // destroyed activity; removeObserver then stops further events.
        if (isShowing()) {
            dismiss();
        }
        owner.getLifecycle().removeObserver(this);
    }

    @Override
    public void show() {
        // Ignores the call while the dialog is visible, so callers such as showProgressDialog can
        // call it repeatedly.
        if (isShowing()) {
            return;
        }
        super.show();
    }
}
