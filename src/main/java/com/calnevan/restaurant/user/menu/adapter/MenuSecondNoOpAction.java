/*
 * The default checkedAction for MenuSecondAdapter. It accepts an option and two positions and does
 * nothing except reject a null option.
 */
package com.calnevan.restaurant.user.menu.adapter;

import com.calnevan.restaurant.model.ItemOption;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class MenuSecondNoOpAction extends Lambda<Unit> implements Function3<ItemOption, Integer, Integer, Unit> {
    public static final MenuSecondNoOpAction INSTANCE = new MenuSecondNoOpAction();

    @Override
    public Unit invoke(ItemOption o, Integer o2, Integer o3) {
        // The boxed overload unboxes both positions and delegates to the int version. The Lambda
        // super call declares an arity of 3.
        invoke(o, o2.intValue(), o3.intValue());
        return Unit.INSTANCE;
    }

    MenuSecondNoOpAction() {
        super(3);
    }

    public final void invoke(ItemOption itemOption, int n, int n2) {
        Intrinsics.checkNotNullParameter(itemOption, "$noName_0");
    }
}
