/*
 * Screen that lists a restaurant's order reviews and lets the user reply to, hide, report or
 * delete them. On resume with an empty adapter, fetchOrderReviews shows a loader and loads the
 * restaurant. It then registers a reviews listener whose callback drops the ids stored as hidden
 * in UserPreferences and submits the rest to the adapter. initData wires the adapter's reply, more
 * and delete callbacks to dialogs and AppSession requests, each showing a progress dialog that is
 * dismissed on success or failure. onDestroyView disposes the restaurant load, removes the
 * listener and clears the view cache.
 */
package com.calnevan.restaurant.orderreview;

import kotlin.text.StringsKt;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.ViewIds;
import com.calnevan.restaurant.base.BaseFragment;
import com.calnevan.restaurant.common.StringResources;
import com.calnevan.restaurant.common.CommonUtilsKt;
import com.calnevan.restaurant.common.ToastExtensionsKt;
import com.calnevan.restaurant.common.UserPreferences;
import com.calnevan.restaurant.common.api.FeedbackBody;
import com.calnevan.restaurant.common.api.FirebaseRepository;
import com.calnevan.restaurant.common.api.RxSchedulers;
import com.calnevan.restaurant.common.api.AppSession;
import com.calnevan.restaurant.common.api.ApiClientHolder;
import com.calnevan.restaurant.common.view.ViewExtensionsKt;
import com.calnevan.restaurant.model.FeedbackResponse;
import com.calnevan.restaurant.model.Review;
import com.calnevan.restaurant.model.Restaurant;
import com.calnevan.restaurant.weight.CustomToolBar;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.ListenerRegistration;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReviewsFragment extends BaseFragment {
    /**
     * Views found by id in the current view, so repeated lookups skip findViewById. It must be
     * cleared when the view is destroyed, as onDestroyView does, or lookups would return views of
     * the old layout.
     */
    public Map<Integer, View> cachedViews = new LinkedHashMap();
    private Disposable disposable;
    /**
     * Created with the fragment rather than the view, so it outlives onDestroyView and a recreated
     * view reattaches it with its earlier list.
     */
    private OrderReviewAdapter2 reviewAdapter = new OrderReviewAdapter2();
    private final Function0<RecyclerView> reviewsRecyclerViewLookup;
    /**
     * Registration from the latest reviews observation; it stays null until the restaurant first
     * loads.
     */
    private ListenerRegistration reviewsListener;

    @Override
    public void clearViewCache() {
        this.cachedViews.clear();
    }

    /**
     * Returns the cached view, else searches the current root view. It returns null when the
     * fragment has no view or the id is missing, and caches only hits, so a miss is searched again
     * next time.
     */
    public View findCachedViewById(int id) {
        Map map = this.cachedViews;
        View view = (View) map.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        view = view2.findViewById(id);
        if (view == null) {
            return null;
        }
        map.put(Integer.valueOf(id), view);
        return view;
    }

    public ReviewsFragment() {
        final class ReviewsRecyclerViewLookup extends Lambda<RecyclerView> implements Function0<RecyclerView> {
            ReviewsRecyclerViewLookup() {
                super(0);
            }

            @Override
            public final RecyclerView invoke() {
                return (RecyclerView) ReviewsFragment.this.findCachedViewById(ViewIds.reviewsRecyclerView);
            }
        }

        // Looked up through the view cache on each use, so a recreated view gives its own list.
        // Each call must come after the view exists, as in initData.
        this.reviewsRecyclerViewLookup = new ReviewsRecyclerViewLookup();
    }

    /**
     * Static accessors that let the local callback classes reach private members.
     */
    public static final OrderReviewAdapter2 getReviewAdapter(ReviewsFragment fragment) {
        return fragment.reviewAdapter;
    }

    public static final void sendReport(ReviewsFragment fragment, String reportType, Review review) {
        fragment.sendReport(reportType, review);
    }

    private final RecyclerView getReviewsRecyclerView() {
        return this.reviewsRecyclerViewLookup.invoke();
    }

    private final void sendReport(String reportType, Review review) {
        // Metadata sent with the report: the signed-in user's phone number and uid, each an empty
        // string when there is no user or the field is null.
        Map hashMap = MapsKt.toMutableMap(MapsKt.emptyMap());
        FirebaseRepository repository = FirebaseRepository.INSTANCE;
        FirebaseUser firebaseUser = repository.getFirebaseUser();
        String userId = "";
        String phoneNumber;
        if (firebaseUser == null || (phoneNumber = firebaseUser.getPhoneNumber()) == null) {
            phoneNumber = "";
        }
        hashMap.put("phoneNumber", phoneNumber);
        FirebaseUser currentUser = repository.getFirebaseUser();
        if (currentUser != null) {
            String uid = currentUser.getUid();
            if (uid != null) {
                userId = uid;
            }
        }
        hashMap.put("userId", userId);
        // Example: review id r1 with type Merchant report gives the message "report:
        // reviewId=r1,reportType=Merchant report".
        String message = "report: reviewId=" + review.getId() + ",reportType=" + reportType;
        FeedbackBody feedbackBody = new FeedbackBody(message, hashMap);
        // The progress dialog opened here is dismissed in both the success handler and the error
        // handler.
        showProgressDialog();
        ReviewsFragment fragment = this;
        // The token request runs first, and its value is handed to the feedback call through
        // flatMap, so a token failure reaches onReportError without sending the report.
        AppSession.INSTANCE.getDefault().getObsToken()
                .flatMap(token -> createFeedbackRequest(feedbackBody, token))
                .subscribe(response -> onReportSuccess(fragment, response), error -> onReportError(fragment, error));
    }

    private static final Observable<FeedbackResponse> createFeedbackRequest(FeedbackBody feedbackBody, String token) {
        return RxSchedulers.getIoToMain(ApiClientHolder.Companion.getInstance().getDefault().feedback(feedbackBody, token));
    }

    private static final void onReportSuccess(ReviewsFragment reviewsFragment, FeedbackResponse response) {
        reviewsFragment.dismissProgressDialog();
        // The context is checked because the fragment may be detached when the response arrives;
        // the progress dialog is dismissed either way.
        Context context = reviewsFragment.getContext();
        if (context != null) {
            ToastExtensionsKt.showToast(context, StringResources.getString(R.string.report_order_review_successfully));
        }
    }

    /**
     * Logs the error message, then shows a failure toast under the same detached-context check as
     * onReportSuccess.
     */
    private static final void onReportError(ReviewsFragment reviewsFragment, Throwable th) {
        reviewsFragment.dismissProgressDialog();
        String str = "yhd";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("errMsg : ");
        stringBuilder.append(th.getMessage());
        Log.e(str, stringBuilder.toString());
        Context context = reviewsFragment.getContext();
        if (context != null) {
            ToastExtensionsKt.showToast(context, StringResources.getString(R.string.report_order_review_failed));
        }
    }

    /**
     * Runs after the restaurant loads. It replaces any earlier reviews registration with one for
     * this restaurant's id, whose callback feeds the adapter.
     */
    private static final void onRestaurantLoaded(ReviewsFragment reviewsFragment, Restaurant restaurant) {
        final class ReviewsResultCallback extends Lambda<Unit> implements Function2<List<? extends Review>, Exception, Unit> {
            ReviewsResultCallback() {
                super(2);
            }

            @Override
            public Unit invoke(List<? extends Review> list, Exception exception) {
                onReviews(list, exception);
                return Unit.INSTANCE;
            }

            public final void onReviews(List<? extends Review> list, Exception exception) {
                // The loader is hidden on every callback, whether or not a list arrived.
                View view = reviewsFragment.getView();
                if (view != null) {
                    ViewExtensionsKt.hideLoader(view);
                }
                Unit result = null;
                // A null list takes the error path: result stays null, and an error toast is shown
                // instead of updating the adapter.
                if (list != null) {
                    // The summary is set from the loaded restaurant before the reviews are
                    // submitted.
                    ReviewsFragment.getReviewAdapter(reviewsFragment).setSummary(restaurant);
                    Context context = reviewsFragment.getContext();
                    String str;
                    if (context == null) {
                        str = null;
                    } else {
                        // Hidden ids are kept as one string; when there is no context or no stored
                        // value, an empty string is used instead.
                        str = new UserPreferences(context).getHideOrderReview();
                    }
                    if (str == null) {
                        str = "";
                    }
                    OrderReviewAdapter adapter = ReviewsFragment.getReviewAdapter(reviewsFragment);
                    // Leave out the reviews the user chose to hide.
                    ArrayList filteredList = new ArrayList<>();
                    Iterator<? extends Review> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        Review review = iterator.next();
                        // A review is dropped when its id occurs anywhere in that string, compared
                        // case-sensitively; for example, a string holding r1 and r7 drops both
                        // reviews.
                        if (!StringsKt.contains(str, review.getId(), false)) {
                            filteredList.add(review);
                        }
                    }
                    // Each callback run resubmits the whole filtered list, and the differ computes
                    // the row updates.
                    adapter.submitList(filteredList);
                    result = Unit.INSTANCE;
                }
                if (result == null) {
                    ToastExtensionsKt.showErrorToast(reviewsFragment);
                }
            }
        }

        // Removing the old registration first keeps a single live registration when the restaurant
        // is loaded again.
        reviewsFragment.removeReviewsListener();
        reviewsFragment.reviewsListener = AppSession.INSTANCE.getDefault()
                .observeOrderReviewsByRestaurantId(restaurant.getId(), new ReviewsResultCallback());
    }

    private static final void onRestaurantError(ReviewsFragment reviewsFragment, Throwable th) {
        // No reviews listener is registered on this path; the loader is hidden so the screen is
        // not left loading.
        ToastExtensionsKt.showErrorToast(reviewsFragment);
        View view = reviewsFragment.getView();
        if (view != null) {
            ViewExtensionsKt.hideLoader(view);
        }
    }

    public final void fetchOrderReviews() {
        View view = getView();
        if (view != null) {
            // The loader stays until the reviews callback or onRestaurantError hides it.
            ViewExtensionsKt.showLoader(view);
        }
        ReviewsFragment fragment = this;
        // The subscription is kept so onDestroyView can dispose it if the view goes before the
        // restaurant arrives.
        this.disposable = AppSession.INSTANCE.getDefault().fetchRestaurant()
                .subscribe(restaurant -> onRestaurantLoaded(fragment, restaurant), th -> onRestaurantError(fragment, th));
    }

    public final void removeReviewsListener() {
        // Does nothing when no listener has been registered yet.
        ListenerRegistration registration = this.reviewsListener;
        if (registration != null) {
            registration.remove();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the pending restaurant load and the reviews listener so that neither callback
        // touches the destroyed view, then drops the cached views tied to it.
        Disposable disposable = this.disposable;
        if (disposable != null) {
            disposable.dispose();
        }
        removeReviewsListener();
        clearViewCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only while the adapter holds no reviews; a list that was fully filtered out also
        // counts as empty, so each resume fetches it again.
        if (this.reviewAdapter.getDataSize() == 0) {
            fetchOrderReviews();
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData(Bundle bundle) {
        ((CustomToolBar) findCachedViewById(ViewIds.reviewsToolBar)).setTitleText(getString(R.string.review), true);
        getReviewsRecyclerView().setAdapter(this.reviewAdapter);

        final class ReplyAction extends Lambda<Unit> implements Function1<Review, Unit> {
            ReplyAction() {
                super(1);
            }

            /**
             * Runs when the reply dialog's positive button is pressed, sending the field's current
             * text as the reply to this review's id.
             */
            private static void onReplyConfirmed(ReviewsFragment fragment, Review orderReview, EditText editText,
                    Context internalContext, DialogInterface dialog, int which) {
                fragment.showProgressDialog();
                AppSession.INSTANCE.getDefault().replyOrderReview(orderReview.getId(), editText.getText().toString())
                        .subscribe(result -> onReplySuccess(internalContext, fragment, result),
                                error -> onReplyFailure(internalContext, fragment, error));
            }

            /**
             * Both outcomes dismiss the progress dialog opened in onReplyConfirmed.
             */
            private static void onReplySuccess(Context internalContext, ReviewsFragment fragment, Unit result) {
                ToastExtensionsKt.showToast(internalContext, StringResources.getString(R.string.replaySuccessful));
                fragment.dismissProgressDialog();
            }

            private static void onReplyFailure(Context internalContext, ReviewsFragment fragment, Throwable error) {
                ToastExtensionsKt.showErrorToast(internalContext);
                fragment.dismissProgressDialog();
            }

            /**
             * Builds the reply dialog on demand; with no context, as when the fragment is
             * detached, the click is ignored.
             */
            public final void handle(Review orderReview) {
                Context context = ReviewsFragment.this.getContext();
                if (context != null) {
                    ReviewsFragment fragment = ReviewsFragment.this;
                    EditText text = new EditText(context);
                    text.setHint(StringResources.getString(R.string.inputYourReplay));
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.replayUser);
                    builder.setView(text);
                    // A null listener means Cancel just closes the dialog.
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.replayUser,
                            (dialog, which) -> onReplyConfirmed(fragment, orderReview, text, context, dialog, which));
                    builder.show();
                }
            }

            @Override
            public Unit invoke(Review review) {
                handle(review);
                return Unit.INSTANCE;
            }
        }
        this.reviewAdapter.setOnReplyClick(new ReplyAction());

        final class MoreAction extends Lambda<Unit> implements Function1<Review, Unit> {
            MoreAction() {
                super(1);
            }

            /**
             * Stores the id as hidden and closes the dialog. It then filters the adapter's current
             * reviews against the updated preference string, so the row disappears without a new
             * fetch.
             */
            private static void onHideClicked(Context internalContext, Review orderReview, AlertDialog alert,
                    ReviewsFragment fragment, View view) {
                new UserPreferences(internalContext).setHideOrderReview(orderReview.getId());
                alert.dismiss();
                OrderReviewAdapter adapter = ReviewsFragment.getReviewAdapter(fragment);
                Iterable iterable = ReviewsFragment.getReviewAdapter(fragment).getCurrentReviews();
                ArrayList list = new ArrayList<>();
                for (Object item : iterable) {
                    Review review = (Review) item;
                    // The preference string is read again for every review, so it includes the id
                    // just stored.
                    if (!StringsKt.contains(new UserPreferences(internalContext).getHideOrderReview(), review.getId(), false)) {
                        list.add(item);
                    }
                }
                adapter.submitList(list);
            }

            private static void onReportClicked(AlertDialog alert, ReviewsFragment fragment, Review orderReview, View view) {
                alert.dismiss();
                // This report type ends up in the feedback message built by sendReport.
                ReviewsFragment.sendReport(fragment, "Merchant report", orderReview);
            }

            /**
             * Builds a dialog with two full-width buttons; each button's listener closes the
             * dialog before acting.
             */
            public final void handle(Review orderReview) {
                Context context = ReviewsFragment.this.getContext();
                if (context != null) {
                    ReviewsFragment fragment = ReviewsFragment.this;
                    ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Each button gets 8 dp margins and the column gets 16 dp padding, both
                    // converted to pixels.
                    int margin = CommonUtilsKt.dpToPx(8.0F);
                    params.setMargins(margin, margin, margin, margin);
                    Button hideButton = new Button(context);
                    hideButton.setLayoutParams(params);
                    hideButton.setText(fragment.getString(R.string.hide_comment));
                    Button reportButton = new Button(context);
                    reportButton.setLayoutParams(params);
                    reportButton.setText(fragment.getString(R.string.report_comment));
                    LinearLayout linearView = new LinearLayout(context);
                    linearView.setOrientation(LinearLayout.VERTICAL);
                    int padding = CommonUtilsKt.dpToPx(16.0F);
                    linearView.setPadding(padding, padding, padding, padding);
                    linearView.addView(hideButton);
                    linearView.addView(reportButton);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(linearView);
                    // The dialog is created before the listeners are set, so both lambdas can
                    // capture it and dismiss it.
                    AlertDialog alert = builder.create();
                    alert.show();
                    hideButton.setOnClickListener(view -> onHideClicked(context, orderReview, alert, fragment, view));
                    reportButton.setOnClickListener(view -> onReportClicked(alert, fragment, orderReview, view));
                }
            }

            @Override
            public Unit invoke(Review review) {
                handle(review);
                return Unit.INSTANCE;
            }
        }
        this.reviewAdapter.setOnMoreClick(new MoreAction());

        final class DeleteAction extends Lambda<Unit> implements Function1<Review, Unit> {
            DeleteAction() {
                super(1);
            }

            /**
             * The context check applies to the toast only; the progress dialog is dismissed in
             * both outcomes.
             */
            private static void onDeleteSuccess(ReviewsFragment fragment, Unit result) {
                Context context = fragment.getContext();
                if (context != null) {
                    ToastExtensionsKt.showToast(context, StringResources.getString(R.string.deleteSuccess));
                }
                fragment.dismissProgressDialog();
            }

            private static void onDeleteFailure(ReviewsFragment fragment, Throwable error) {
                Context context = fragment.getContext();
                if (context != null) {
                    ToastExtensionsKt.showErrorToast(context);
                }
                fragment.dismissProgressDialog();
            }

            /**
             * Shows progress and asks AppSession to delete the review by id; this handler leaves
             * the adapter's list as it is.
             */
            public final void handle(Review it) {
                ReviewsFragment.this.showProgressDialog();
                Single<Unit> request = AppSession.INSTANCE.getDefault().deleteOrderReview(it.getId());
                ReviewsFragment fragment = ReviewsFragment.this;
                request.subscribe((Consumer<Unit>) result -> onDeleteSuccess(fragment, result),
                        (Consumer<Throwable>) error -> onDeleteFailure(fragment, error));
            }

            @Override
            public Unit invoke(Review review) {
                handle(review);
                return Unit.INSTANCE;
            }
        }
        this.reviewAdapter.setOnDeleteClick(new DeleteAction());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reviews;
    }
}
