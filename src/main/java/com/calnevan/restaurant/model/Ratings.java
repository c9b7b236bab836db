package com.calnevan.restaurant.model;

public interface Ratings {

    int getRating1Count();
    int getRating2Count();
    int getRating3Count();
    int getRating4Count();
    int getRating5Count();

    double getRatingAverage();
    int getRatingCount();

    final class RatingsHelper {
        /**
         * Example: two 5-star ratings and one 3-star rating give 130 / 3 = 43, so 4.3. A rating
         * count of zero gives 0.
         */
        public static double getRatingAverage(Ratings ratings) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ratings, "this");
            if (ratings.getRatingCount() == 0) return 0.0d;
            // Integer division keeps one decimal place after dividing by 10
            double average = (ratings.getRating5Count() * 5 + ratings.getRating4Count() * 4 + ratings.getRating3Count() * 3
                    + ratings.getRating2Count() * 2 + ratings.getRating1Count() * 1) * 10 / ratings.getRatingCount();
            return average / 10.0d;
        }

        /**
         * Total of the five star counts. getRatingAverage divides by the interface's
         * getRatingCount, not by this sum.
         */
        public static int getRatingCount(Ratings ratings) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ratings, "this");
            return ratings.getRating5Count() + ratings.getRating4Count() + ratings.getRating3Count() + ratings.getRating2Count() + ratings.getRating1Count();
        }
    }
}
