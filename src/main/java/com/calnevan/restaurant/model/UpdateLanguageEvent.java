package com.calnevan.restaurant.model;

/** Posted when the user has chosen another language. */
public final class UpdateLanguageEvent {
}
