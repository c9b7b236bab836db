// Stand-in for the Matisse image picker, written for this app: the entry point. from(activity)
// starts a selection, and obtainResult/obtainPathResult read the picker's result Intent.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.ui.MatisseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    private final WeakReference<Activity> activity;

    private Matisse(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Only an Activity can start a selection here; the library also offers from(Fragment).
     */
    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /** The chosen content Uris; empty when the Intent carries none. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> result = new ArrayList<>();
        if (data != null) {
            ArrayList<Uri> uris = data.getParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION);
            if (uris != null) {
                result.addAll(uris);
            }
        }
        return result;
    }

    /** The chosen files' paths (an entry may be null when MediaStore has no path); empty when none. */
    public static List<String> obtainPathResult(Intent data) {
        List<String> result = new ArrayList<>();
        if (data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH);
            if (paths != null) {
                result.addAll(paths);
            }
        }
        return result;
    }

    /** Starts a selection limited to the given types. */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes, mediaTypeExclusive);
    }

    Activity getActivity() {
        return activity.get();
    }
}
