package com.calnevan.restaurant.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.o.h_2;
import com.bumptech.glide.q.f_2;

public class AppRequestManager extends RequestManager {
  public AppRequestManager(Glide glide, h_2 lifecycle, com.bumptech.glide.o.m treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  // Options of another type are copied into the app's own options class.
  @Override
  protected void A(f_2 options) {
    // AppRequestOptions passes through unchanged, with no copy. Either way, super.A always
    // receives AppRequestOptions.
    if (options instanceof AppRequestOptions) {
      super.A(options);
      return;
    } 
    super.A(new AppRequestOptions().a(options));
  }

  @Override
  public AppRequestBuilder<Drawable> n() {
    return (AppRequestBuilder)super.n();
  }

  @Override
  public AppRequestBuilder<Bitmap> m() {
    return (AppRequestBuilder)super.m();
  }

  @Override
  public AppRequestBuilder<Drawable> u(Object object) {
    return (AppRequestBuilder)super.u(object);
  }

  public AppRequestBuilder<Drawable> loadString(String string) {
    // Not an override: forwards the String to v() and narrows the result.
    return (AppRequestBuilder)super.v(string);
  }

  @Override
  public AppRequestBuilder<Drawable> t(Uri uri) {
    return (AppRequestBuilder)super.t(uri);
  }

  @Override
  public AppRequestBuilder<com.bumptech.glide.load.resource.gif.b_2> o() {
    return (AppRequestBuilder)super.o();
  }

  @Override
  public <ResourceType> AppRequestBuilder<ResourceType> l(Class<ResourceType> clazz) {
    // Every builder made here is an AppRequestBuilder. The casts in the other methods need this
    // whenever the superclass builds requests through l().
    return new AppRequestBuilder<ResourceType>(this.a, this, clazz, this.b);
  }
}
