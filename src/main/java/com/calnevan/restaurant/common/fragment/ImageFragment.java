/*
 * Shows one image, taken from one of three sources that its factory methods place in the fragment
 * arguments: a URL with an optional placeholder, a Storage path, or a food image path. onCreate
 * copies those arguments into fields, and onViewCreated hands each non-null one to the matching
 * ImageView loader. A tap on the image posts an ImageClickEvent on the default EventBus, which a
 * page host such as ImagesPageFragment can subscribe to. Views are looked up through a per-id
 * cache that is cleared when the view is destroyed.
 */
package com.calnevan.restaurant.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.ViewIds;
import com.calnevan.restaurant.common.view.ImageViewExtKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ImageFragment extends Fragment {

    public static final Companion Companion = new Companion(null);

    private String url;

    private String path;

    private String foodPath;

    private Integer placeholderId;

    /**
     * Maps view ids to views found in the current view, so a repeated lookup skips findViewById.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * The clicked view is ignored; each tap posts a fresh event with no data.
     */
    private static final void notifyImageClicked(View view) {
        EventBus.getDefault().post(new ImageClickEvent());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.url = arguments.getString("URL");
            this.path = arguments.getString("PATH");
            this.foodPath = arguments.getString("FOOD_PATH");
            // getInt gives 0 when the key is absent, so 0 stands for no placeholder and a resource
            // id of 0 cannot be passed through.
            int placeholderId = arguments.getInt("PLACEHOLDER_ID");
            boolean hasPlaceholder = placeholderId != 0;
            if (hasPlaceholder) {
                this.placeholderId = Integer.valueOf(placeholderId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The cast result is null if the layout lacks this id, and the check below then throws.
        ImageView mImageView = (ImageView) findCachedViewById(ViewIds.mImageView);
        String url = this.url;
        // The three sources are checked one after another. The factories set only one key, but if
        // several were set, each loader would run in this order.
        if (url != null) {
            Intrinsics.checkNotNullExpressionValue(mImageView, "mImageView");
            ImageViewExtKt.loadUrlImageCropped(mImageView, url, placeholderId);
        }
        String path = this.path;
        if (path != null) {
            Intrinsics.checkNotNullExpressionValue(mImageView, "mImageView");
            ImageViewExtKt.loadStoragePathImage(mImageView, path);
        }

        String foodPath = this.foodPath;
        if (foodPath != null) {
            Intrinsics.checkNotNullExpressionValue(mImageView, "mImageView");
            ImageViewExtKt.loadFoodImage(mImageView, foodPath);
        }
        // Tapping the image hands it to notifyImageClicked.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyImageClicked(v);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache stops a recreated view from being served the old view's children.
        clearViewCache();
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the cached view if there is one, otherwise searches the current view. Misses are not
     * cached, so a lookup made before the view exists can succeed later.
     */
    public View findCachedViewById(int id) {
        View view = this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        View findViewById = view2 == null ? null : view2.findViewById(id);
        if (findViewById == null) {
            return null;
        }
        this.viewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }


    public static final class Companion {
        private Companion() {
        }

        /**
         * When placeholderId is null the key is left out, and onCreate then keeps the field null.
         */
        public final Fragment newImageInstance(String url, Integer placeholderId) {
            Intrinsics.checkNotNullParameter(url, "url");
            androidx.fragment.app.Fragment imageFragment = new ImageFragment();

            Bundle args = new Bundle();
            args.putString("URL", url);
            if (placeholderId != null) {
                args.putInt("PLACEHOLDER_ID", placeholderId);
            }
            imageFragment.setArguments(args);
            return imageFragment;
        }

        public final Fragment newFoodInstance(final String foodPath) {
            Intrinsics.checkNotNullParameter(foodPath, "foodPath");

            Fragment imageFragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putString("FOOD_PATH", foodPath);
            imageFragment.setArguments(args);

            return imageFragment;
        }

        /**
         * A Storage path from the bucket's root, read back as "PATH".
         */
        public final Fragment newPathInstance(String path) {
            Intrinsics.checkNotNullParameter(path, "path");
            Fragment imageFragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putString("PATH", path);
            imageFragment.setArguments(args);
            return imageFragment;
        }

        /**
         * Delegates to the private constructor; the marker argument carries no value.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
