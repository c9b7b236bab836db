/*
 * Records the account in charge and an optional time to which something is postponed.
 * accountInCharge starts empty and cannot be set to null, while postponedToTime stays null until
 * it is set.
 */
package com.calnevan.restaurant.model;

public final class PostponedAccount {

    private String accountInCharge = "";

    private Long postponedToTime;

    public PostponedAccount() {
    }

    public final String getAccountInCharge() {
        return this.accountInCharge;
    }

    public final Long getPostponedToTime() {
        return this.postponedToTime;
    }

    public final void setAccountInCharge(String accountInCharge) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(accountInCharge, "<set-?>");
        this.accountInCharge = accountInCharge;
    }

    public final void setPostponedToTime(Long postponedToTime) {
        this.postponedToTime = postponedToTime;
    }
}
