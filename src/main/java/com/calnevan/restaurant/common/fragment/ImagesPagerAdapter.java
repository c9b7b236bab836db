/*
 * Supplies one ImageFragment per image to a ViewPager, using the URL list when it is set and the
 * path list otherwise. Item ids follow both position and image, and every page is reported as
 * changed, so a notified data set rebuilds the pages.
 */
package com.calnevan.restaurant.common.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ImagesPagerAdapter extends FragmentPagerAdapter {

    private List<String> urls;
    private List<String> paths;
    private final Integer placeholderId;

    public final void setPaths(List<String> list) {
        this.paths = list;
    }


    public ImagesPagerAdapter(List<String> urls, List<String> paths, Integer placeholderId, FragmentManager fragmentManager) {
        super(fragmentManager);
        Intrinsics.checkNotNullParameter(fragmentManager, "fm");
        this.urls = urls;
        this.paths = paths;
        this.placeholderId = placeholderId;
    }


    /**
     * A non-null URL list wins even when empty. For example, an empty URL list with three paths
     * gives 0 pages, and a null URL list with three paths gives 3.
     */
    @Override
    public int getCount() {
        List<String> list = this.urls;
        Integer valueOf = list == null ? null : Integer.valueOf(list.size());
        if (valueOf == null) {
            List<String> paths = this.paths;
            return paths == null ? 0 : paths.size();
        }
        return valueOf.intValue();
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below getCount; the same URL-first choice picks the list.
        List<String> list = this.urls;
        if (list != null) {
            return ImageFragment.Companion.newImageInstance(list.get(position), this.placeholderId);
        }

        List<String> paths = this.paths;
        Intrinsics.checkNotNull(paths);
        return ImageFragment.Companion.newPathInstance(paths.get(position));
    }

    /**
     * Pages are kept by item id, so an id that follows the image lets a changed list replace the
     * pages it already built.
     */
    @Override
    public long getItemId(int position) {
        List<String> list = this.urls != null ? this.urls : this.paths;
        // Position fills the high 32 bits and the string hash the low 32; the mask keeps a
        // negative hash from spilling over them. Position 1 with hash -1 gives 0x1FFFFFFFF.
        return ((long) position << 32) | (String.valueOf(list.get(position)).hashCode() & 0xffffffffL);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and refetch every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    public final void setUrls(List<String> list) {
        this.urls = list;
    }
}
