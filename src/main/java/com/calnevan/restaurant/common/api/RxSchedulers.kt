/*
 * A single helper object; @JvmStatic lets Java code call getIoToMain as a plain static method. The
 * returned Observable does no work until it is subscribed.
 */
package com.calnevan.restaurant.common.api

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers {
    /** Subscribes on the io scheduler and delivers on the main thread. */
    @JvmStatic
    fun <T> getIoToMain(observable: Observable<T>): Observable<T> =
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
