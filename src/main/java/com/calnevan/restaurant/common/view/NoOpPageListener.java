package com.calnevan.restaurant.common.view;

import i.s;
import i.x.c.p;
import i.x.d.j_2;

final class NoOpPageListener extends j_2 implements p<Integer, Integer, s> {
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
     * Both arguments are unboxed, so a null argument throws. Returns s.a after a call that does
     * nothing.
     */
    @Override
    public s b(Integer state, Integer totalCount) {
        onPageDefault(state.intValue(), totalCount.intValue());
        return s.a;
    }
}
