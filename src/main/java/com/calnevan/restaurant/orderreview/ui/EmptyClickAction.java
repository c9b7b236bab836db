package com.calnevan.restaurant.orderreview.ui;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

// Default click action of the dialog: does nothing.
final class EmptyClickAction
    extends Lambda<Unit>
    implements Function2<View, Integer, Unit> {
    /**
     * Shared instance; invoke ignores its arguments and returns Unit.INSTANCE.
     */
    public static final EmptyClickAction instance = new EmptyClickAction();

    EmptyClickAction() {
        super(2);
    }

    @Override
    public Unit invoke(View view, Integer index) {
        onClick(view, index.intValue());
        return Unit.INSTANCE;
    }

    public final void onClick(View view, int index) {
    }
}
