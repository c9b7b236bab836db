// Stand-in for the Matisse image picker, written for this app: the base of a rule that can refuse
// a picked item. The picker asks each added filter before it accepts a tap.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {

    /** No lower bound. */
    public static final int MIN = 0;
    /** No upper bound. */
    public static final int MAX = Integer.MAX_VALUE;
    /** Bytes in a kilobyte, for size limits. */
    public static final int K = 1024;

    /** The types this filter checks; items of other types always pass. */
    protected abstract Set<MimeType> constraintTypes();

    /** Why the item may not be picked, or null to accept it. */
    public abstract IncapableCause filter(Context context, Item item);

    /** True when the item is of one of constraintTypes(). */
    protected boolean needFiltering(Context context, Item item) {
        Set<MimeType> types = constraintTypes();
        if (types == null || item == null) {
            return false;
        }
        for (MimeType type : types) {
            if (type.matches(item.mimeType)) {
                return true;
            }
        }
        return false;
    }
}
