package com.calnevan.restaurant.common.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class NoOpPageListener extends Lambda<Unit> implements Function2<Integer, Integer, Unit> {
    /**
     * Shared instance. It holds no state.
     */
    public static final NoOpPageListener INSTANCE = new NoOpPageListener();

    NoOpPageListener() {
        super(2);
    }

    public final void onPageDefault(int state, int totalCount) {
    }

    /**
     * Both arguments are unboxed, so a null argument throws. Returns Unit.INSTANCE after a call that does
     * nothing.
     */
    @Override
    public Unit invoke(Integer state, Integer totalCount) {
        onPageDefault(state.intValue(), totalCount.intValue());
        return Unit.INSTANCE;
    }
}
