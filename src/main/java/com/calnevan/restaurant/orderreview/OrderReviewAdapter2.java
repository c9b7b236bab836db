/*
 * Shows a restaurant's reviews in a RecyclerView list, with a rating summary header in the first
 * row and one review card in each later row. getItemViewType picks the row kind by position,
 * onCreateViewHolder inflates the matching holder through its factory, and onBindViewHolder fills
 * it: review cards through ReviewViewHolder.bind plus three click listeners, and the header from
 * the Restaurant stored by setSummary. The three click callbacks and the summary are fields set
 * from outside and may each be null, in which case clicks do nothing and the header is left as
 * inflated. setSummary is what triggers the header to redraw, so it must be called whenever the
 * summary changes.
 */
package com.calnevan.restaurant.orderreview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.ViewIds;
import com.calnevan.restaurant.common.DateFormatsKt;
import com.calnevan.restaurant.common.GlideExtensionsKt;
import com.calnevan.restaurant.common.StringResources;
import com.calnevan.restaurant.common.view.ImageViewExtKt;
import com.calnevan.restaurant.model.Restaurant;
import com.calnevan.restaurant.model.Review;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class OrderReviewAdapter2
    extends OrderReviewAdapter<Review, RecyclerView.ViewHolder> {
    /**
     * View type returned for position 0 and matched in onCreateViewHolder to inflate the summary
     * header.
     */
    private final int headerViewType = 0;
    /**
     * View type for every other position; onCreateViewHolder throws for any type other than these
     * two.
     */
    private final int reviewViewType = 1;
    /**
     * Callbacks for the three buttons of a review card; each is null until its setter runs, and a
     * null callback turns the click into a no-op.
     */
    private Function1<? super Review, Unit> onReplyClick;
    private Function1<? super Review, Unit> onMoreClick;
    private Function1<? super Review, Unit> onDeleteClick;
    /**
     * Rating data for the header row; while it is null, onBindViewHolder writes nothing into the
     * header views.
     */
    private Restaurant summary;

    /**
     * Holds the views of one review card, looked up once when the card is inflated so that bind
     * can fill them on every reuse without searching the view tree again.
     */
    public static final class ReviewViewHolder
        extends RecyclerView.ViewHolder {
        public static final ReviewViewHolderFactory factory = new ReviewViewHolderFactory();
        private final TextView contentText;
        private final TextView dateText;
        private final ImageView firstImage;
        private final ImageView image2;
        private final ImageView image3;
        private final ImageView image4;
        private final ConstraintLayout imagesLayout;
        private final TextView levelText;
        private final TextView ourReplyDateText;
        private final ConstraintLayout ourReplyLayout;
        private final TextView ourReplyText;
        private final TextView ownerText;
        private final TextView ratingText;
        private final TextView replyButton;
        private final TextView replyDateText;
        private final ConstraintLayout replyLayout;
        private final TextView replyText;
        private final TextView reviewButton;

        /**
         * Every lookup is checked for null, so the inflated layout must contain each of these ids;
         * a missing one fails here, when the holder is created, rather than later in bind.
         */
        public ReviewViewHolder(View itemView) {
            super(itemView);
            TextView textView = (TextView) itemView.findViewById(ViewIds.ownerText);
            Intrinsics.checkNotNull(textView);
            this.ownerText = textView;
            textView = (TextView) itemView.findViewById(ViewIds.levelText);
            Intrinsics.checkNotNull(textView);
            this.levelText = textView;
            textView = (TextView) itemView.findViewById(ViewIds.replyButton);
            Intrinsics.checkNotNull(textView);
            this.replyButton = textView;
            ImageView imageView = (ImageView) itemView.findViewById(ViewIds.firstImage);
            Intrinsics.checkNotNull(imageView);
            this.firstImage = imageView;
            textView = (TextView) itemView.findViewById(ViewIds.reviewButton);
            Intrinsics.checkNotNull(textView);
            this.reviewButton = textView;
            textView = (TextView) itemView.findViewById(ViewIds.ratingText);
            Intrinsics.checkNotNull(textView);
            this.ratingText = textView;
            textView = (TextView) itemView.findViewById(ViewIds.dateText);
            Intrinsics.checkNotNull(textView);
            this.dateText = textView;
            textView = (TextView) itemView.findViewById(ViewIds.contentText);
            Intrinsics.checkNotNull(textView);
            this.contentText = textView;
            ConstraintLayout layout = (ConstraintLayout) itemView.findViewById(ViewIds.imagesLayout);
            Intrinsics.checkNotNull(layout);
            this.imagesLayout = layout;
            imageView = (ImageView) itemView.findViewById(ViewIds.image2);
            Intrinsics.checkNotNull(imageView);
            this.image2 = imageView;
            imageView = (ImageView) itemView.findViewById(ViewIds.image3);
            Intrinsics.checkNotNull(imageView);
            this.image3 = imageView;
            imageView = (ImageView) itemView.findViewById(ViewIds.image4);
            Intrinsics.checkNotNull(imageView);
            this.image4 = imageView;
            layout = (ConstraintLayout) itemView.findViewById(ViewIds.replyLayout);
            Intrinsics.checkNotNull(layout);
            this.replyLayout = layout;
            textView = (TextView) itemView.findViewById(ViewIds.replyDateText);
            Intrinsics.checkNotNull(textView);
            this.replyDateText = textView;
            textView = (TextView) itemView.findViewById(ViewIds.replyText);
            Intrinsics.checkNotNull(textView);
            this.replyText = textView;
            layout = (ConstraintLayout) itemView.findViewById(ViewIds.ourReplyLayout);
            Intrinsics.checkNotNull(layout);
            this.ourReplyLayout = layout;
            textView = (TextView) itemView.findViewById(ViewIds.ourReplyDateText);
            Intrinsics.checkNotNull(textView);
            this.ourReplyDateText = textView;
            textView = (TextView) itemView.findViewById(ViewIds.ourReplyText);
            Intrinsics.checkNotNull(textView);
            this.ourReplyText = textView;
        }

        /**
         * Sets or hides every section of the card, so a recycled holder keeps nothing from the
         * review it showed before.
         */
        public final void bind(Review review) {
            this.ownerText.setText(review.getOwner());
            this.levelText.setText(review.getLevelDescription());
            // The star rating and the edited date are each passed as the single argument of a
            // string template, the date first shortened by formatShortDate.
            this.ratingText.setText(StringResources.getStringWithArg(R.string.rateStar, String.valueOf(review.getRestaurantRating())));
            this.dateText.setText(StringResources.getStringWithArg(R.string.publishTime, DateFormatsKt.formatShortDate(review.getEditedTime())));
            TextView content = this.contentText;
            // The content line is the review label, a full-width colon and the review text, for
            // example the label, then "：", then "Great food".
            StringBuilder builder = new StringBuilder();
            builder.append(StringResources.getString(R.string.review));
            builder.append("：");
            builder.append(review.getRestaurantReview());
            content.setText(builder.toString());
            // With no images the whole image strip is hidden; otherwise the first image goes into
            // image2, while firstImage is never loaded here and serves only as a clickable icon.
            if (review.getImages().isEmpty()) {
                this.imagesLayout.setVisibility(View.GONE);
            } else {
                ImageViewExtKt.loadStoragePathImageCropped(this.image2, (String) review.getImages().get(0), null);
                this.imagesLayout.setVisibility(View.VISIBLE);
            }

            // image3 and image4 load only when there are at least two or three images, and are
            // cleared otherwise. Images past the third are not shown.
            if (review.getImages().size() > 1) {
                ImageViewExtKt.loadStoragePathImageCropped(this.image3, (String) review.getImages().get(1), null);
            } else {
                // Clearing the Glide request drops any image that a recycled card was still
                // showing or loading for an earlier review.
                GlideExtensionsKt.glideWith(this.image3).clear(this.image3);
            }

            if (review.getImages().size() > 2) {
                ImageViewExtKt.loadStoragePathImageCropped(this.image4, (String) review.getImages().get(2), null);
            } else {
                GlideExtensionsKt.glideWith(this.image4).clear(this.image4);
            }

            // The restaurant's reply and our reply each show only when present and not empty; the
            // same local holds one and then the other.
            Review.ReviewReply reply = review.getRestaurantReply();
            if (reply != null && !reply.isEmpty()) {
                this.replyLayout.setVisibility(View.VISIBLE);
                this.replyDateText.setText(StringResources.getStringWithArg(R.string.publishTime, DateFormatsKt.formatShortDate(reply.getEditedTime())));
                this.replyText.setText(reply.getText());
            } else {
                this.replyLayout.setVisibility(View.GONE);
            }

            reply = review.getOurReply();
            if (reply != null && !reply.isEmpty()) {
                this.ourReplyLayout.setVisibility(View.VISIBLE);
                this.ourReplyDateText.setText(StringResources.getStringWithArg(R.string.publishTime, DateFormatsKt.formatShortDate(reply.getEditedTime())));
                this.ourReplyText.setText(reply.getText());
            } else {
                this.ourReplyLayout.setVisibility(View.GONE);
            }

        }

        /**
         * The three getters let onBindViewHolder attach listeners that know which review is bound.
         */
        public final ImageView getFirstImage() {
            return this.firstImage;
        }

        public final TextView getReplyButton() {
            return this.replyButton;
        }

        public final TextView getReviewButton() {
            return this.reviewButton;
        }

        /**
         * The private constructor leaves the static field on the holder as the only instance.
         */
        public static final class ReviewViewHolderFactory {
            private ReviewViewHolderFactory() {
            }

            public final OrderReviewAdapter2.ReviewViewHolder create(ViewGroup parent) {
                // Inflated with attachToRoot false so that RecyclerView adds the view itself; the
                // layout must carry every id the holder's constructor looks up.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_review, parent, false);
                return new OrderReviewAdapter2.ReviewViewHolder(view);
            }
        }
    }

    /**
     * Holds the header row; it keeps no view references, so onBindViewHolder looks up the header
     * views on each bind.
     */
    public static final class SummaryViewHolder
        extends RecyclerView.ViewHolder {
        public static final SummaryViewHolderFactory FACTORY = new SummaryViewHolderFactory();

        public SummaryViewHolder(View view) {
            super(view);
        }

        public static final class SummaryViewHolderFactory {
            private SummaryViewHolderFactory() {
            }

            public final OrderReviewAdapter2.SummaryViewHolder create(ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_sum_reviews, parent, false);
                return new OrderReviewAdapter2.SummaryViewHolder(view);
            }
        }
    }

    public OrderReviewAdapter2() {
        super(new ReviewDiffCallback(), 0, 2, null);
    }

    /**
     * Each click handler reads its callback field at click time, so a setter called after binding
     * still takes effect for cards already on screen.
     */
    private static final void handleReplyClick(OrderReviewAdapter2 adapter, Review review, View view) {
        Function1<? super Review, Unit> action = adapter.onReplyClick;
        if (action != null) {
            action.invoke(review);
        }

    }

    private static final void handleMoreClick(OrderReviewAdapter2 adapter, Review review, View view) {
        Function1<? super Review, Unit> action = adapter.onMoreClick;
        if (action != null) {
            action.invoke(review);
        }

    }

    private static final void handleDeleteClick(OrderReviewAdapter2 adapter, Review review, View view) {
        Function1<? super Review, Unit> action = adapter.onDeleteClick;
        if (action != null) {
            action.invoke(review);
        }

    }

    // The first position holds the rating summary header.
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? this.headerViewType : this.reviewViewType;
    }

    /**
     * Returns the differ's current list as is; nothing is copied here.
     */
    public final List<Review> getCurrentReviews() {
        List<Review> reviews = getDiffer().getCurrentList();
        return reviews;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Restaurant restaurant;
        if (holder instanceof ReviewViewHolder) {
            // Listeners are set again on every bind, each capturing the review for this position,
            // so a recycled card never reports the review it showed before.
            final Review review = this.getItem(position);
            ReviewViewHolder reviewHolder = (ReviewViewHolder) holder;
            reviewHolder.bind(review);
            final OrderReviewAdapter2 adapter = this;
            // Reply button goes to the reply callback, the first image (the "more" icon) to the more
            // callback, and the review button to the delete callback.
            reviewHolder.getReplyButton().setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    OrderReviewAdapter2.handleReplyClick(adapter, review, view);
                }
            });
            reviewHolder.getFirstImage().setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    OrderReviewAdapter2.handleMoreClick(adapter, review, view);
                }
            });
            reviewHolder.getReviewButton().setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    OrderReviewAdapter2.handleDeleteClick(adapter, review, view);
                }
            });
        } else {
            if (holder instanceof SummaryViewHolder && (restaurant = this.summary) != null) {
                // With no ratings only the average text is set, to a dash; the count text and the
                // bars are left untouched, which also keeps the divisions by zero below from
                // running.
                if (restaurant.getRatingCount() == 0) {
                    ((TextView) holder.itemView.findViewById(ViewIds.ratingAverageText)).setText("-");
                } else {
                    ((TextView) holder.itemView.findViewById(ViewIds.reviewsCountText))
                        .setText(StringResources.getStringWithArg(R.string.reviewsCount, String.valueOf(restaurant.getRatingCount())));
                    View itemView = holder.itemView;
                    TextView averageText = (TextView) itemView.findViewById(ViewIds.ratingAverageText);
                    // Formats to one decimal place, for example an average of 3.67 gives "3.7".
                    String average = String.format("%1.1f", restaurant.getRatingAverage());
                    averageText.setText(average);
                    ProgressBar rating5Bar = (ProgressBar) itemView.findViewById(ViewIds.rating5Progress);
                    float rating5Count = (float) restaurant.getRating5Count();
                    float ratingCount = (float) restaurant.getRatingCount();
                    float percent = 100;
                    // Each bar shows its star count as a share of all ratings, truncated by the
                    // int cast: 3 five-star ratings out of 8 give 3 / 8 * 100 = 37.5, set as 37.
                    rating5Bar.setProgress((int) (rating5Count / ratingCount * percent));
                    ((ProgressBar) itemView.findViewById(ViewIds.rating4Progress))
                        .setProgress((int) ((float) restaurant.getRating4Count() / (float) restaurant.getRatingCount() * (float) 100));
                    ((ProgressBar) itemView.findViewById(ViewIds.rating3Progress))
                        .setProgress((int) ((float) restaurant.getRating3Count() / (float) restaurant.getRatingCount() * (float) 100));
                    ((ProgressBar) itemView.findViewById(ViewIds.rating2Progress))
                        .setProgress((int) ((float) restaurant.getRating2Count() / (float) restaurant.getRatingCount() * (float) 100));
                    ((ProgressBar) itemView.findViewById(ViewIds.rating1Progress))
                        .setProgress((int) ((float) restaurant.getRating1Count() / (float) restaurant.getRatingCount() * (float) 100));
                }
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType comes from getItemViewType, so only the header and review types are expected
        // here.
        if (viewType == this.headerViewType) {
            holder = OrderReviewAdapter2.SummaryViewHolder.FACTORY.create(parent);
        } else {
            if (viewType != this.reviewViewType) {
                String prefix = "Unknown viewType ";
                StringBuilder message = new StringBuilder();
                message.append(prefix);
                message.append(viewType);
                // Any other type throws ClassCastException with the type in its message.
                throw new ClassCastException(message.toString());
            }

            holder = OrderReviewAdapter2.ReviewViewHolder.factory.create(parent);
        }

        return holder;
    }

    /**
     * The three setters only store the callback; passing null makes that button's clicks do
     * nothing.
     */
    public final void setOnDeleteClick(Function1<? super Review, Unit> onDeleteClick) {
        this.onDeleteClick = onDeleteClick;
    }

    public final void setOnMoreClick(Function1<? super Review, Unit> onMoreClick) {
        this.onMoreClick = onMoreClick;
    }

    public final void setOnReplyClick(Function1<? super Review, Unit> onReplyClick) {
        this.onReplyClick = onReplyClick;
    }

    /**
     * Stores the value and rebinds the header at position 0 to show it.
     */
    public final void setSummary(Restaurant summary) {
        this.summary = summary;
        // Only the header row is rebound; the review rows are not redrawn.
        notifyItemChanged(0);
    }
}
