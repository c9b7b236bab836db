package com.calnevan.restaurant.model;

/** Posted when a web page screen is closed. */
public final class WebViewClosedEvent {
}
