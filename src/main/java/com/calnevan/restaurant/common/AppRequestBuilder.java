package com.calnevan.restaurant.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.i_2;
import com.bumptech.glide.q.a;
import com.bumptech.glide.q.e_2;

/**
 * Overrides narrow return types so chained calls stay on AppRequestBuilder. Each cast throws
 * ClassCastException if a superclass call returns another type.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * Package-private, so only code in this package, such as AppRequestManager, creates builders.
   */
  AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> clazz, Context context) {
    super(glide, requestManager, clazz, context);
  }

  @Override
  public AppRequestBuilder<TranscodeType> t0(e_2<TranscodeType> requestListener) {
    // Returns this instance itself and ignores the superclass's return value; the same holds for
    // the model setters below.
    super.t0(requestListener);
    return this;
  }

  @Override
  public AppRequestBuilder<TranscodeType> g(com.bumptech.glide.load.p.j_2 strategy) {
    return (AppRequestBuilder)super.g(strategy);
  }

  @Override
  public AppRequestBuilder<TranscodeType> j(com.bumptech.glide.load.resource.bitmap.l_2 strategy) {
    return (AppRequestBuilder)super.j(strategy);
  }

  @Override
  public AppRequestBuilder<TranscodeType> s0(boolean z) {
    return (AppRequestBuilder)super.s0(z);
  }

  @Override
  public <Y> AppRequestBuilder<TranscodeType> i0(i_2<Y> option, Y value) {
    return (AppRequestBuilder)super.i0(option, value);
  }

  @Override
  public AppRequestBuilder<TranscodeType> a0(int width, int height) {
    return (AppRequestBuilder)super.a0(width, height);
  }

  @Override
  public AppRequestBuilder<TranscodeType> c0(Drawable drawable) {
    return (AppRequestBuilder)super.c0(drawable);
  }

  @Override
  public AppRequestBuilder<TranscodeType> b0(int resourceId) {
    return (AppRequestBuilder)super.b0(resourceId);
  }

  @Override
  public AppRequestBuilder<TranscodeType> d0(g_2 priority) {
    return (AppRequestBuilder)super.d0(priority);
  }

  @Override
  public AppRequestBuilder<TranscodeType> e(Class<?> clazz) {
    return (AppRequestBuilder)super.e(clazz);
  }

  @Override
  public AppRequestBuilder<TranscodeType> j0(com.bumptech.glide.load.g_2 signature) {
    return (AppRequestBuilder)super.j0(signature);
  }

  @Override
  public AppRequestBuilder<TranscodeType> k0(float f) {
    return (AppRequestBuilder)super.k0(f);
  }

  @Override
  public AppRequestBuilder<TranscodeType> n0(com.bumptech.glide.load.n<Bitmap> transformation) {
    return (AppRequestBuilder)super.n0(transformation);
  }

  @Override
  public AppRequestBuilder<TranscodeType> m0(boolean z) {
    return (AppRequestBuilder)super.m0(z);
  }

  @Override
  public AppRequestBuilder<TranscodeType> a(a<?> options) {
    return (AppRequestBuilder)super.a(options);
  }

  /**
   * Not an override: forwards to c() and narrows its result.
   */
  public AppRequestBuilder<TranscodeType> asBitmap() {
    return (AppRequestBuilder)super.c();
  }

  @Override
  public AppRequestBuilder<TranscodeType> clone() {
    // Cloneable lets a clone that reaches Object.clone succeed instead of throwing
    // CloneNotSupportedException.
    return (AppRequestBuilder)super.clone();
  }

  @Override
  public AppRequestBuilder<TranscodeType> U() {
    return (AppRequestBuilder)super.U();
  }

  @Override
  public AppRequestBuilder<TranscodeType> H0(Object object) {
    super.H0(object);
    return this;
  }

  @Override
  public AppRequestBuilder<TranscodeType> I0(String string) {
    super.I0(string);
    return this;
  }

  @Override
  public AppRequestBuilder<TranscodeType> G0(Uri uri) {
    super.G0(uri);
    return this;
  }

  @Override
  public AppRequestBuilder<TranscodeType> V() {
    return (AppRequestBuilder)super.V();
  }

  @Override
  public AppRequestBuilder<TranscodeType> T() {
    return (AppRequestBuilder)super.T();
  }
}
