package com.calnevan.restaurant.common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.i_2;
import com.bumptech.glide.q.a;
import com.bumptech.glide.q.f_2;

/**
 * Each override only narrows the return type, so chained calls keep AppRequestOptions. A cast
 * throws ClassCastException if a superclass call returns another type. Cloneable lets a clone that
 * reaches Object.clone succeed.
 */
public final class AppRequestOptions extends f_2 implements Cloneable {
  @Override
  public AppRequestOptions clone() {
    return (AppRequestOptions)super.clone();
  }

  @Override
  public AppRequestOptions g(com.bumptech.glide.load.p.j_2 strategy) {
    return (AppRequestOptions)super.g(strategy);
  }

  @Override
  public AppRequestOptions j(com.bumptech.glide.load.resource.bitmap.l_2 strategy) {
    return (AppRequestOptions)super.j(strategy);
  }

  @Override
  public AppRequestOptions s0(boolean z) {
    return (AppRequestOptions)super.s0(z);
  }

  @Override
  public <Y> AppRequestOptions i0(i_2<Y> option, Y value) {
    return (AppRequestOptions)super.i0(option, value);
  }

  @Override
  public AppRequestOptions a0(int width, int height) {
    return (AppRequestOptions)super.a0(width, height);
  }

  @Override
  public AppRequestOptions c0(Drawable drawable) {
    return (AppRequestOptions)super.c0(drawable);
  }

  @Override
  public AppRequestOptions b0(int resourceId) {
    return (AppRequestOptions)super.b0(resourceId);
  }

  @Override
  public AppRequestOptions d0(g_2 priority) {
    return (AppRequestOptions)super.d0(priority);
  }

  @Override
  public AppRequestOptions e(Class<?> clazz) {
    return (AppRequestOptions)super.e(clazz);
  }

  @Override
  public AppRequestOptions j0(com.bumptech.glide.load.g_2 signature) {
    return (AppRequestOptions)super.j0(signature);
  }

  @Override
  public AppRequestOptions k0(float f) {
    return (AppRequestOptions)super.k0(f);
  }

  @Override
  public AppRequestOptions n0(com.bumptech.glide.load.n<Bitmap> transformation) {
    return (AppRequestOptions)super.n0(transformation);
  }

  @Override
  public AppRequestOptions m0(boolean z) {
    return (AppRequestOptions)super.m0(z);
  }

  @Override
  public AppRequestOptions b() {
    return (AppRequestOptions)super.b();
  }

  @Override
  public AppRequestOptions a(a<?> options) {
    return (AppRequestOptions)super.a(options);
  }

  @Override
  public AppRequestOptions c() {
    return (AppRequestOptions)super.c();
  }

  @Override
  public AppRequestOptions U() {
    return (AppRequestOptions)super.U();
  }

  @Override
  public AppRequestOptions S() {
    // Returns this instance whatever the superclass returns.
    super.S();
    return this;
  }

  @Override
  public AppRequestOptions V() {
    return (AppRequestOptions)super.V();
  }

  @Override
  public AppRequestOptions l() {
    return (AppRequestOptions)super.l();
  }

  @Override
  public AppRequestOptions T() {
    return (AppRequestOptions)super.T();
  }
}
