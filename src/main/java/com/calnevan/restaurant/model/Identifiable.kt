package com.calnevan.restaurant.model

/** Interface for getting and setting an Id. */
interface Identifiable {
    /**
     * MenuItem and Tag throw from getId when no id was set, while ItemCategory returns its initial
     * empty string.
     */
    var id: String
}
