/*
 * Loads images into an ImageView with Glide from Firebase Storage references, storage paths or
 * URLs. loadFoodImage and loadStoragePathImageCropped resolve a reference through AppSession's
 * default session and delegate to loadStorageImage or loadStorageImageCropped.
 * loadStoragePathImage builds its own request with plain Glide.with, using no placeholder or
 * transformation. Storage loaders swallow exceptions thrown while building or starting the
 * request. loadUrlImageCropped has no try block, so its exceptions reach the caller.
 */
package com.calnevan.restaurant.common.view;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.calnevan.restaurant.R;
import com.calnevan.restaurant.common.AppRequestBuilder;
import com.calnevan.restaurant.common.GlideExtensionsKt;
import com.calnevan.restaurant.common.api.AppSession;
import com.google.firebase.storage.StorageReference;

import kotlin.jvm.internal.Intrinsics;

public final class ImageViewExtKt {

    public static final void loadFoodImage(ImageView imageView, String name) {
        Intrinsics.checkNotNullParameter(imageView, "<this>");
        Intrinsics.checkNotNullParameter(name, "name");
        // The name is prefixed with "foods/", so "pizza.jpg" becomes "foods/pizza.jpg". The
        // reference is resolved outside loadStorageImage's try block, so a failure here is not
        // swallowed.
        loadStorageImage(imageView, AppSession.INSTANCE.getDefault().getStorageReference(Intrinsics.stringPlus("foods/", name)), Integer.valueOf(R.drawable.placeholder));
    }

    public static final void loadStorageImage(ImageView imageView, StorageReference storageReference, Integer placeholderId) {
        Intrinsics.checkNotNullParameter(imageView, "<this>");
        Intrinsics.checkNotNullParameter(storageReference, "storageReference");
        try {
            // MultiTransformation applies CenterCrop first and then the rounded corners with
            // radius 10, as one bitmap transformation.
            AppRequestBuilder<Drawable> request = GlideExtensionsKt.glideWith(imageView)
                    .load(storageReference)
                    .apply(RequestOptions.bitmapTransform(
                            new MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCornersTransformation(imageView.getContext(), 10.0f))));
            Intrinsics.checkNotNullExpressionValue(request, "with(this).load(storageR\u2026          )\n            )");
            // A null placeholderId loads with no placeholder, leaving the view's current content
            // until the image arrives.
            if (placeholderId != null) {
                request.placeholder(placeholderId)
                        .into(imageView);
            } else {
                request.into(imageView);
            }
        } catch (Exception ignored) {
            // ignore
        }
    }

    public static final void loadStorageImageCropped(ImageView imageView, StorageReference storageReference, Integer placeholderId) {
        Intrinsics.checkNotNullParameter(imageView, "<this>");
        Intrinsics.checkNotNullParameter(storageReference, "storageReference");
        try {
            // Unlike loadStorageImage, this only center-crops and draws no rounded corners.
            AppRequestBuilder<Drawable> request = GlideExtensionsKt.glideWith(imageView)
                    .load(storageReference).centerCrop();
            Intrinsics.checkNotNullExpressionValue(request, "with(this).load(storageReference).centerCrop()");
            if (placeholderId != null) {
                request.placeholder(placeholderId)
                        .into(imageView);
            } else {
                request.into(imageView);
            }
        } catch (Exception ignored) {
            // ignore
        }

    }

    public static final void loadStoragePathImage(ImageView imageView, String path) {
        Intrinsics.checkNotNullParameter(imageView, "<this>");
        Intrinsics.checkNotNullParameter(path, "path");
        // Resolved before the try block, so an exception from path resolution propagates to the
        // caller.
        StorageReference storageReferenceByAbsolutePath = AppSession.INSTANCE.getDefault().getStorageReferenceByAbsolutePath(path);
        try {
            RequestBuilder<Drawable> request = Glide.with(imageView)
                    .load(storageReferenceByAbsolutePath);
            Intrinsics.checkNotNullExpressionValue(request, "with(this).load(ref)");
            request.into(imageView);
        } catch (Exception ignored) {
            // ignore
        }
    }

    public static final void loadStoragePathImageCropped(ImageView imageView, String path, Integer placeholderId) {
        Intrinsics.checkNotNullParameter(imageView, "<this>");
        Intrinsics.checkNotNullParameter(path, "path");
        // The path is resolved here, outside loadStorageImageCropped's try block, so resolution
        // errors are not swallowed.
        loadStorageImageCropped(imageView, AppSession.INSTANCE.getDefault().getStorageReferenceByAbsolutePath(path), placeholderId);
    }

    public static final void loadUrlImageCropped(ImageView imageView, String url, Integer placeholderId) {
        Intrinsics.checkNotNullParameter(imageView, "<this>");
        Intrinsics.checkNotNullParameter(url, "url");
        // loadString is used for a plain URL here, where the other loaders pass a
        // StorageReference.
        AppRequestBuilder<Drawable> request = GlideExtensionsKt.glideWith(imageView)
                .loadString(url).centerCrop();
        Intrinsics.checkNotNullExpressionValue(request, "with(this).load(url).centerCrop()");
        if (placeholderId != null) {
            request.placeholder(placeholderId)
                    .into(imageView);
            return;
        }
        request.into(imageView);
    }

}
