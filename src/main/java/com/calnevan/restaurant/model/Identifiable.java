package com.calnevan.restaurant.model;

/** Interface for getting and setting an Id. */
public interface Identifiable {
    /**
     * MenuItem and Tag throw from getId when no id was set, while ItemCategory returns its initial
     * empty string.
     */
    public String getId();
    public void setId(String id);
}
