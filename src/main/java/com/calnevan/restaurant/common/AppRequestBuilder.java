/*
 * Wraps Glide's request builder so that each option call in a fluent chain keeps the
 * AppRequestBuilder type, and callers can chain app-typed calls without casting. Each override
 * forwards to RequestBuilder and narrows the result. Most of them cast what the superclass
 * returns, while addListener and the load overloads return this after the call. Instances come
 * from AppRequestManager.as, and the manager's own casts depend on every builder it makes being of
 * this class.
 */
package com.calnevan.restaurant.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Each cast below holds only while the superclass returns this builder or a clone of it.
 * Object.clone keeps the runtime class, so the object is still an AppRequestBuilder, and the cast
 * to the raw type only changes the static type, unchecked.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * Package-private, so code outside this package gets builders through AppRequestManager. All
   * four arguments go straight to RequestBuilder.
   */
  AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> clazz, Context context) {
    super(glide, requestManager, clazz, context);
  }

  @Override
  public AppRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
    // Returns this rather than the superclass result, so the chain goes on with the same object
    // under its app type.
    super.addListener(requestListener);
    return this;
  }

  @Override
  public AppRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
    // Option methods like this one return whatever the superclass returns, narrowed by the cast.
    // Callers should keep using the returned builder rather than an earlier reference to it.
    return (AppRequestBuilder)super.diskCacheStrategy(strategy);
  }

  @Override
  public AppRequestBuilder<TranscodeType> downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
    return (AppRequestBuilder)super.downsample(strategy);
  }

  @Override
  public AppRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (AppRequestBuilder)super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @Override
  public <Y> AppRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
    return (AppRequestBuilder)super.set(option, value);
  }

  @Override
  public AppRequestBuilder<TranscodeType> override(int width, int height) {
    return (AppRequestBuilder)super.override(width, height);
  }

  @Override
  public AppRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
    return (AppRequestBuilder)super.placeholder(drawable);
  }

  @Override
  public AppRequestBuilder<TranscodeType> placeholder(int resourceId) {
    return (AppRequestBuilder)super.placeholder(resourceId);
  }

  @Override
  public AppRequestBuilder<TranscodeType> priority(Priority priority) {
    return (AppRequestBuilder)super.priority(priority);
  }

  @Override
  public AppRequestBuilder<TranscodeType> decode(Class<?> clazz) {
    return (AppRequestBuilder)super.decode(clazz);
  }

  @Override
  public AppRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key signature) {
    return (AppRequestBuilder)super.signature(signature);
  }

  @Override
  public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
    return (AppRequestBuilder)super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  public AppRequestBuilder<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
    return (AppRequestBuilder)super.transform(transformation);
  }

  @Override
  public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
    return (AppRequestBuilder)super.skipMemoryCache(skip);
  }

  @Override
  public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
    return (AppRequestBuilder)super.apply(options);
  }

  @Override
  public AppRequestBuilder<TranscodeType> centerCrop() {
    return (AppRequestBuilder)super.centerCrop();
  }

  @Override
  public AppRequestBuilder<TranscodeType> clone() {
    // The copy keeps the AppRequestBuilder runtime class through Object.clone, which is what lets
    // this cast succeed.
    return (AppRequestBuilder)super.clone();
  }

  @Override
  public AppRequestBuilder<TranscodeType> optionalCenterInside() {
    return (AppRequestBuilder)super.optionalCenterInside();
  }

  @Override
  public AppRequestBuilder<TranscodeType> load(Object object) {
    // Like addListener, this returns this after the call, so load(...) can be followed directly by
    // further app-typed option calls. The String and Uri overloads below do the same.
    super.load(object);
    return this;
  }

  @Override
  public AppRequestBuilder<TranscodeType> load(String string) {
    super.load(string);
    return this;
  }

  @Override
  public AppRequestBuilder<TranscodeType> load(Uri uri) {
    super.load(uri);
    return this;
  }

  @Override
  public AppRequestBuilder<TranscodeType> optionalFitCenter() {
    return (AppRequestBuilder)super.optionalFitCenter();
  }

  @Override
  public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
    return (AppRequestBuilder)super.optionalCenterCrop();
  }
}
