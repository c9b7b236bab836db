/*
 * Holds the counts for each star rating from 1 to 5, filled and read through plain bean accessors.
 * Restaurant reads each value for its Ratings methods and passes itself to RatingsHelper for the
 * average and the total.
 */
package com.calnevan.restaurant.model;

/**
 * Holds five independent int values, each defaulting to 0. The setters accept any int, and no
 * range or relation between the values is enforced.
 */
public final class RatingCounts {

    /**
     * The count that Restaurant.getRating1Count returns; the other four fields map the same way to
     * ratings 2 to 5.
     */
    private int rating1;

    private int rating2;

    private int rating3;

    private int rating4;

    private int rating5;

    public final int getRating1() {
        return rating1;
    }

    public final int getRating2() {
        return rating2;
    }

    public final int getRating3() {
        return rating3;
    }

    public final int getRating4() {
        return rating4;
    }

    public final int getRating5() {
        return rating5;
    }

    public final void setRating1(int rating1) {
        this.rating1 = rating1;
    }

    public final void setRating2(int rating2) {
        this.rating2 = rating2;
    }

    public final void setRating3(int rating3) {
        this.rating3 = rating3;
    }

    public final void setRating4(int rating4) {
        this.rating4 = rating4;
    }

    public final void setRating5(int rating5) {
        this.rating5 = rating5;
    }
}
