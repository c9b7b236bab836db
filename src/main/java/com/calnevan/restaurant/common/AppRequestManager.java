package com.calnevan.restaurant.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {
  public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  // Options of another type are copied into the app's own options class.
  @Override
  protected void setRequestOptions(RequestOptions options) {
    // AppRequestOptions passes through unchanged, with no copy. Either way, super.setRequestOptions always
    // receives AppRequestOptions.
    if (options instanceof AppRequestOptions) {
      super.setRequestOptions(options);
      return;
    } 
    super.setRequestOptions(new AppRequestOptions().apply(options));
  }

  @Override
  public AppRequestBuilder<Drawable> asDrawable() {
    return (AppRequestBuilder)super.asDrawable();
  }

  @Override
  public AppRequestBuilder<Bitmap> asBitmap() {
    return (AppRequestBuilder)super.asBitmap();
  }

  @Override
  public AppRequestBuilder<Drawable> load(Object object) {
    return (AppRequestBuilder)super.load(object);
  }

  public AppRequestBuilder<Drawable> loadString(String string) {
    // Not an override: forwards the String to load(String) and narrows the result.
    return (AppRequestBuilder)super.load(string);
  }

  @Override
  public AppRequestBuilder<Drawable> load(Uri uri) {
    return (AppRequestBuilder)super.load(uri);
  }

  @Override
  public AppRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
    return (AppRequestBuilder)super.asGif();
  }

  @Override
  public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> clazz) {
    // Every builder made here is an AppRequestBuilder. The casts in the other methods need this
    // whenever the superclass builds requests through as().
    return new AppRequestBuilder<ResourceType>(this.glide, this, clazz, this.context);
  }
}
