// Stand-in for the Matisse image picker, written for this app: the settings of the current
// selection, filled by SelectionCreator and read by the picker screen.
package com.zhihu.matisse.internal.entity;

import android.content.pm.ActivityInfo;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectionSpec {

    private static SelectionSpec instance = new SelectionSpec();

    public Set<MimeType> mimeTypeSet = MimeType.ofImage();
    public boolean mediaTypeExclusive;
    public boolean showSingleMediaType;
    public boolean countable;
    public int maxSelectable = 1;
    /**
     * This list is never null and starts empty, while Matisse's spec leaves filters null until one
     * is added.
     */
    public final List<Filter> filters = new ArrayList<>();
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public float thumbnailScale = 0.5f;
    public ImageEngine imageEngine;
    public OnSelectedListener onSelectedListener;
    public boolean originalable;
    /** In MB; Integer.MAX_VALUE for no limit. */
    public int originalMaxSize = Integer.MAX_VALUE;
    public boolean autoHideToolbar;
    public OnCheckedListener onCheckedListener;

    private SelectionSpec() {
    }

    public static synchronized SelectionSpec getInstance() {
        return instance;
    }

    /** Starts over with default settings. */
    public static synchronized SelectionSpec getCleanInstance() {
        instance = new SelectionSpec();
        return instance;
    }
}
