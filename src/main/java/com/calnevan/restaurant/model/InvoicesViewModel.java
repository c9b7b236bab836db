package com.calnevan.restaurant.model;

public final class InvoicesViewModel extends androidx.lifecycle.z {

    private final androidx.lifecycle.s<Restaurant> data = new androidx.lifecycle.s<>();

    public final androidx.lifecycle.s<Restaurant> getData() {
        return data;
    }

    /**
     * Hands the given restaurant to the same holder that getData() exposes.
     */
    public final void data(Restaurant restaurant) {
        i.x.d.i_2.e(restaurant, "item");
        data.n(restaurant);
    }

    /**
     * Passes a newly built Restaurant to the holder instead of one supplied by a caller.
     */
    public final void init() {
        data.n(new Restaurant());
    }

}
