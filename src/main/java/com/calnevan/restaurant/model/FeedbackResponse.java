/*
 * Empty final class with no fields, state or methods.
 */
package com.calnevan.restaurant.model;

public final class FeedbackResponse {
}
