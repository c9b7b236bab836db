/*
 * Plugs into the Matisse picker: constraintTypes limits the check to images. filter answers for
 * one item with null to accept it, or with an IncapableCause of the DIALOG form that carries the
 * message.
 */
package com.calnevan.restaurant.weight;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.InputStream;
import java.util.Set;

/**
 * Image picker rule: a picture must be at least minWidth x minHeight pixels and at most
 * maxSizeBytes long.
 */
public final class GifSizeFilter extends Filter {

    private final int minWidth;
    private final int minHeight;
    private final int maxSizeBytes;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeBytes) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSizeBytes = maxSizeBytes;
    }

    @Override
    protected Set<MimeType> constraintTypes() {
        return MimeType.ofImage();
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        // needFiltering checks the item's type against constraintTypes, so other types pass at
        // once.
        if (!needFiltering(context, item)) {
            return null;
        }
        // The size is checked first because it needs no decoding; the message rounds down to whole
        // MB, so 5 * 1024 * 1024 reads as 5 MB.
        if (item.size > maxSizeBytes) {
            return new IncapableCause(IncapableCause.DIALOG, "The picture must be at most "
                    + maxSizeBytes / (1024 * 1024) + " MB");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the width and height are read, without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(item.getContentUri())) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (Exception e) {
            return null;
        }
        if (bounds.outWidth < minWidth || bounds.outHeight < minHeight) {
            return new IncapableCause(IncapableCause.DIALOG, "The picture must be at least "
                    + minWidth + " x " + minHeight + " pixels");
        }
        return null;
    }
}
