/*
 * Empty marker event that ImageFragment posts on the default EventBus when its image is tapped.
 */
package com.calnevan.restaurant.common.fragment;

public final class ImageClickEvent {
}
