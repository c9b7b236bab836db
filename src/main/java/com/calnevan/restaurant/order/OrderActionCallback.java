package com.calnevan.restaurant.order;

import d.g.a.a.b_2;
import d.g.a.a.f_2;

/**
 * Both overrides are empty, so neither callback has any effect.
 */
public final class OrderActionCallback extends b_2 {
    OrderActionCallback() {}

    @Override
    protected void b() {
    }

    @Override
    protected void a(f_2 data) {
    }
}
