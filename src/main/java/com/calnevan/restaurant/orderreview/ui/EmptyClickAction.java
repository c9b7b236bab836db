package com.calnevan.restaurant.orderreview.ui;

import android.view.View;

import i.s;
import i.x.c.p;
import i.x.d.j_2;

// Default click action of the dialog: does nothing.
final class EmptyClickAction
    extends j_2
    implements p<View, Integer, s> {
    /**
     * Shared instance; b ignores its arguments and returns s.a.
     */
    public static final EmptyClickAction instance = new EmptyClickAction();

    EmptyClickAction() {
        super(2);
    }

    @Override
    public s b(View view, Integer index) {
        onClick(view, index.intValue());
        return s.a;
    }

    public final void onClick(View view, int index) {
    }
}
