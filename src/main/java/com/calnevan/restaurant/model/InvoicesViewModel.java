/*
 * Holds one Restaurant in LiveData for observers. init posts an empty Restaurant, and data posts
 * the one it is given.
 */
package com.calnevan.restaurant.model;

public final class InvoicesViewModel extends androidx.lifecycle.ViewModel {

    private final androidx.lifecycle.MutableLiveData<Restaurant> data = new androidx.lifecycle.MutableLiveData<>();

    public final androidx.lifecycle.MutableLiveData<Restaurant> getData() {
        return data;
    }

    public final void data(Restaurant restaurant) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(restaurant, "item");
        // postValue delivers on the main thread, so observers may see only the last of several
        // quick posts.
        data.postValue(restaurant);
    }

    public final void init() {
        data.postValue(new Restaurant());
    }

}
