/*
 * Mutable holder for a customer's name, phone number and status strings, read and written through
 * plain getters and setters.
 */
package com.calnevan.restaurant.model;

import org.jetbrains.annotations.NotNull;

public final class CustomerDetails {
    private String name;
    private String phoneNumber;
    private String status;

    /**
     * All three fields start as empty strings, so a fresh instance returns "" rather than null
     * from every getter.
     */
    public CustomerDetails() {
        this.name = "";
        this.phoneNumber = "";
        this.status = "";
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final void setPhoneNumber(@NotNull String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @NotNull
    public final String getStatus() {
        return this.status;
    }

    public final void setStatus(@NotNull String status) {
        this.status = status;
    }
}
