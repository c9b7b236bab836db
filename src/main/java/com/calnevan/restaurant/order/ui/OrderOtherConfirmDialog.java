/*
 * Confirmation dialog whose button runs a caller-supplied action and then closes. As a lifecycle
 * observer, it closes itself and unregisters when its owner is destroyed. setConfirmAction must be
 * called before the button can be clicked.
 */
package com.calnevan.restaurant.order.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class OrderOtherConfirmDialog extends Dialog implements LifecycleObserver {
    private Function1<? super View, Unit> confirmAction;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before setupConfirmButton, because findViewById finds nothing
        // until content exists and the button lookup would then fail.
        setContentView(getLayoutId());
        setupConfirmButton();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy(LifecycleOwner owner) {
        // A dialog that is still showing is closed so it does not outlive its owner, then the
        // observer is removed so no further lifecycle events arrive.
        if (isShowing()) {
            dismiss();
        }
        owner.getLifecycle().removeObserver(this);
    }

    @Override
    public void show() {
        // While the dialog is visible, repeated show calls are ignored.
        if (isShowing()) {
            return;
        }
        super.show();
    }

    public final int getLayoutId() {
        return R.layout.dialog_other_confirm_order;
    }

    public final void setupConfirmButton() {
        ((Button) findViewById(ViewIds.confirmButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onConfirmClick(OrderOtherConfirmDialog.this, view);
            }
        });
    }

    private static final void onConfirmClick(OrderOtherConfirmDialog orderOtherConfirmDialog, View view) {
        // confirmAction must be set through setConfirmAction before a click. It runs before the
        // dialog closes.
        orderOtherConfirmDialog.confirmAction.invoke(view);
        orderOtherConfirmDialog.dismiss();
    }

    public OrderOtherConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Replaces any earlier action; the last one set before a click is the one that runs.
     */
    public final void setConfirmAction(Function1<? super View, Unit> confirmAction) {
        this.confirmAction = confirmAction;
    }
}
