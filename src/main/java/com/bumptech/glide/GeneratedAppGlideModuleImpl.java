/*
 * Glide creates this class with a Context and calls its hooks while it sets itself up. Each hook
 * forwards to the one FirebaseGlideModule made in the constructor: applyOptions and
 * registerComponents pass the builder and registry straight through, and manifest parsing follows
 * the module's own answer. getRequestManagerFactory swaps in the app's request manager type.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.calnevan.restaurant.common.AppRequestManager;
import com.calnevan.restaurant.common.FirebaseGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide looks up for the app's module: it hands the work to FirebaseGlideModule and makes
 * Glide build AppRequestManager instances.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final FirebaseGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new FirebaseGlideModule();
  }

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  public Set<Class<?>> getExcludedModuleClasses() {
    // No other Glide module is excluded.
    return Collections.emptySet();
  }

  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    // A new factory is made on each call; its build receives everything a RequestManager needs and
    // returns the app's subclass, so the request managers Glide hands out are AppRequestManager
    // instances.
    return new RequestManagerRetriever.RequestManagerFactory() {
      @Override
      public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        return new AppRequestManager(glide, lifecycle, treeNode, context);
      }
    };
  }
}
