/*
 * Hosts a ViewPager of ImageFragment pages with a circle indicator, over a list of image URLs or
 * Storage paths. The lists can be given before or after the view exists. onViewCreated builds an
 * ImagesPagerAdapter from whatever lists are set at that time, and the setters later push new
 * lists into that adapter and notify it. While the view exists the fragment is registered on the
 * default EventBus. When any ImageFragment posts a click, the fragment calls the page-selected
 * listener with the pager's current index.
 */
package com.calnevan.restaurant.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

public final class ImagesPageFragment extends Fragment {

    private List<String> imagePaths;

    private List<String> imageUrls;

    private ImagesPagerAdapter adapter;

    /**
     * Looked up through the view cache on each access, so a recreated view gives its own views.
     */
    private final Function0<CircleIndicator> indicator = new Function0<CircleIndicator>() {
        @Override
        public CircleIndicator invoke() {
            return (CircleIndicator) findCachedViewById(ViewIds.indicator);
        }
    };

    /**
     * Same lookup as indicator, through the view cache on each access.
     */
    private final Function0<ViewPager> viewPager = new Function0<ViewPager>() {
        @Override
        public ViewPager invoke() {
            return (ViewPager) findCachedViewById(ViewIds.viewPager);
        }
    };

    private Integer placeholderId;

    /**
     * Receives the index of the page shown when an image is tapped; it may stay null, in which
     * case taps are ignored.
     */
    private Function1<? super Integer, Unit> pageSelectedListener;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    private final CircleIndicator getIndicator() {
        return indicator.invoke();
    }

    private final ViewPager getViewPager() {
        return viewPager.invoke();
    }

    /**
     * Only called while registered, that is, between the end of onViewCreated and onDestroyView.
     */
    @Subscribe
    public final void imageFragmentDidClick(ImageClickEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        Function1<? super Integer, Unit> listener = this.pageSelectedListener;
        if (listener != null) {
            // Reports the pager's current page rather than the page that posted the event; for
            // example, a tap while the third page is shown gives 2.
            listener.invoke(Integer.valueOf(getViewPager().getCurrentItem()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_images_page, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the register in onViewCreated. EventBus refuses a second
        // register of the same subscriber, so a recreated view needs this first.
        EventBus.getDefault().unregister(this);
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        List<String> imageUrls = this.imageUrls;
        List<String> imagePaths = this.imagePaths;
        Integer placeholderId = this.placeholderId;
        // Child fragment manager, so the page fragments belong to this fragment rather than to the
        // activity.
        FragmentManager fragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNull(fragmentManager);
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "fragmentManager!!");
        this.adapter = new ImagesPagerAdapter(imageUrls, imagePaths, placeholderId, fragmentManager);
        ImagesPagerAdapter imagesPagerAdapter = this.adapter;
        if (imagesPagerAdapter != null) {
            imagesPagerAdapter.setPaths(this.imagePaths);
        }
        ImagesPagerAdapter imagesPagerAdapter2 = this.adapter;
        if (imagesPagerAdapter2 != null) {
            imagesPagerAdapter2.setUrls(this.imageUrls);
        }
        getViewPager().setAdapter(this.adapter);
        // Binds the indicator dots to the pager before the pager's data changes.
        getIndicator().setViewPager(getViewPager());
        PagerAdapter pagerAdapter = this.adapter;
        if (pagerAdapter != null) {
            // Lets the indicator redraw its dots when the adapter later reports a changed data
            // set.
            pagerAdapter.registerDataSetObserver(getIndicator().getDataSetObserver());
        }
        // Registers last, once the pager that imageFragmentDidClick reads is in place.
        EventBus.getDefault().register(this);
    }

    public final void setPageSelectedListener(Function1<? super Integer, Unit> listener) {
        this.pageSelectedListener = listener;
    }

    /**
     * Before the view exists only the field is set, and onViewCreated passes it to the new
     * adapter. Afterwards the adapter is updated and notified at once.
     */
    public final void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
        ImagesPagerAdapter imagesPagerAdapter = this.adapter;
        if (imagesPagerAdapter != null) {
            imagesPagerAdapter.setUrls(imageUrls);
        }
        PagerAdapter pagerAdapter = this.adapter;
        if (pagerAdapter == null) {
            return;
        }
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Storage paths, shown when no image URLs are set; updates the adapter like setImageUrls.
     */
    public final void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
        ImagesPagerAdapter imagesPagerAdapter = this.adapter;
        if (imagesPagerAdapter != null) {
            imagesPagerAdapter.setPaths(imagePaths);
            imagesPagerAdapter.notifyDataSetChanged();
        }
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Same cache rule as ImageFragment: hits are returned, misses are searched in the current
     * view, and nulls are not stored.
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

}
