/*
 * Holds an account's email, roles and activation flag. Email starts empty and roles starts as an
 * empty list, so neither is null after construction.
 */
package com.calnevan.restaurant.model;

import java.util.ArrayList;

public final class UserAccount {

    public boolean isActivated;
    private String email;
    private ArrayList<String> roles;

    public UserAccount() {
        this.email = "";
        this.roles = new ArrayList<>();
    }

    public final String getEmail() {
        return this.email;
    }

    public final boolean getIsctivated() {
        return this.isActivated;
    }

    public final ArrayList<String> getRoles() {
        // Returns the stored list itself, so adding to it changes this account's roles.
        return this.roles;
    }

    public final void setEmail(String email) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(email, "<set-?>");
        this.email = email;
    }

    /**
     * Writes the public isActivated field, which getIsctivated reads back.
     */
    public final void setIsctivated(boolean isActivated) {
        this.isActivated = isActivated;
    }

    public final void setRoles(ArrayList<String> roles) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roles, "<set-?>");
        this.roles = roles;
    }
}
