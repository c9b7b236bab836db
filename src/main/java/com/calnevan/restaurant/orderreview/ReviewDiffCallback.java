/*
 * Treats every pair of reviews as different items, so each new list replaces all old rows in the
 * diff.
 */
package com.calnevan.restaurant.orderreview;

import androidx.recyclerview.widget.DiffUtil;

import com.calnevan.restaurant.model.Review;

public final class ReviewDiffCallback extends DiffUtil.ItemCallback<Review> {
    @Override
    public boolean areItemsTheSame(Review review, Review review2) {
        return false;
    }

    @Override
    public boolean areContentsTheSame(Review review, Review review2) {
        return false;
    }
}
