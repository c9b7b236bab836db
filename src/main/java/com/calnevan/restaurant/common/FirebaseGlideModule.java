package com.calnevan.restaurant.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.a;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

/**
 * Every StorageReference model given to Glide is read through the factory registered in this
 * module.
 */
public final class FirebaseGlideModule extends a {

  // Lets Glide load Firebase Storage references as input streams.
  @Override
  public void a(Context context, Glide glide, Registry registry) {
    registry.d(StorageReference.class, InputStream.class, new d.c.a.a.a.a.a_2());
  }
}
