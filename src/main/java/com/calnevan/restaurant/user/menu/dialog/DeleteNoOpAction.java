/*
 * The default listener for DishDeleteDialog. It takes the clicked view and two ints, checks that
 * the view is not null, and otherwise does nothing, so a button press before setCollectAction only
 * dismisses the dialog.
 */
package com.calnevan.restaurant.user.menu.dialog;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DeleteNoOpAction extends Lambda<Unit> implements Function3<View, Integer, Integer, Unit> {
    public static final DeleteNoOpAction INSTANCE = new DeleteNoOpAction();

    @Override
    public Unit invoke(View o, Integer o2, Integer o3) {
        invoke(o, o2.intValue(), o3.intValue());
        return Unit.INSTANCE;
    }

    DeleteNoOpAction() {
        super(3);
    }

    public final void invoke(View view, int n, int n2) {
        Intrinsics.checkNotNullParameter(view, "$noName_0");
    }
}
