/*
 * Returns the library's process-wide default EventBus, so senders and subscribers never need to
 * pass a bus reference around.
 */
package com.calnevan.restaurant.common;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: every screen posts to and registers on this one bus.
 */
public final class EventBusManager {

    private EventBusManager() {
    }

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
