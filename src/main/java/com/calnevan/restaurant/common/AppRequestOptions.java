/*
 * Request options subclass whose overrides narrow each fluent call's return type to
 * AppRequestOptions, so option chains built in the app stay in this type.
 * AppRequestManager.setRequestOptions copies any other options object into a fresh instance of
 * this class through apply, so this is the options type the manager passes on to Glide. Every
 * override delegates to RequestOptions. Only lock returns this directly; the rest cast the
 * superclass result.
 */
package com.calnevan.restaurant.common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Final, so no further subclass can change these overrides. The casts hold while the superclass
 * returns this object or a clone of it, because clone keeps the runtime class.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
  @Override
  public AppRequestOptions clone() {
    return (AppRequestOptions)super.clone();
  }

  @Override
  public AppRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
    return (AppRequestOptions)super.diskCacheStrategy(strategy);
  }

  @Override
  public AppRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
    return (AppRequestOptions)super.downsample(strategy);
  }

  @Override
  public AppRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (AppRequestOptions)super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @Override
  public <Y> AppRequestOptions set(Option<Y> option, Y value) {
    return (AppRequestOptions)super.set(option, value);
  }

  @Override
  public AppRequestOptions override(int width, int height) {
    return (AppRequestOptions)super.override(width, height);
  }

  @Override
  public AppRequestOptions placeholder(Drawable drawable) {
    return (AppRequestOptions)super.placeholder(drawable);
  }

  @Override
  public AppRequestOptions placeholder(int resourceId) {
    return (AppRequestOptions)super.placeholder(resourceId);
  }

  @Override
  public AppRequestOptions priority(Priority priority) {
    return (AppRequestOptions)super.priority(priority);
  }

  @Override
  public AppRequestOptions decode(Class<?> clazz) {
    return (AppRequestOptions)super.decode(clazz);
  }

  @Override
  public AppRequestOptions signature(com.bumptech.glide.load.Key signature) {
    return (AppRequestOptions)super.signature(signature);
  }

  @Override
  public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
    return (AppRequestOptions)super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  public AppRequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
    return (AppRequestOptions)super.transform(transformation);
  }

  @Override
  public AppRequestOptions skipMemoryCache(boolean skip) {
    return (AppRequestOptions)super.skipMemoryCache(skip);
  }

  @Override
  public AppRequestOptions autoClone() {
    return (AppRequestOptions)super.autoClone();
  }

  @Override
  public AppRequestOptions apply(BaseRequestOptions<?> options) {
    // apply merges the given options into these. The argument may be any BaseRequestOptions type,
    // which is how AppRequestManager turns foreign options into this class.
    return (AppRequestOptions)super.apply(options);
  }

  @Override
  public AppRequestOptions centerCrop() {
    return (AppRequestOptions)super.centerCrop();
  }

  @Override
  public AppRequestOptions optionalCenterInside() {
    return (AppRequestOptions)super.optionalCenterInside();
  }

  @Override
  public AppRequestOptions lock() {
    // The result of super.lock() is ignored and this is returned, so the locked instance and the
    // returned reference are the same object.
    super.lock();
    return this;
  }

  @Override
  public AppRequestOptions optionalFitCenter() {
    return (AppRequestOptions)super.optionalFitCenter();
  }

  @Override
  public AppRequestOptions fitCenter() {
    return (AppRequestOptions)super.fitCenter();
  }

  @Override
  public AppRequestOptions optionalCenterCrop() {
    return (AppRequestOptions)super.optionalCenterCrop();
  }
}
