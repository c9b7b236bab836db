/*
 * Glide module that lets a StorageReference passed to load(Object) be fetched by
 * FirebaseImageLoader as a stream, which Glide then decodes like any other image.
 */
package com.calnevan.restaurant.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

public final class FirebaseGlideModule extends AppGlideModule {

  // Lets Glide load Firebase Storage references as input streams.
  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    // append adds this loader after any already registered for the same model and data types.
    registry.append(StorageReference.class, InputStream.class, new FirebaseImageLoader.Factory());
  }
}
