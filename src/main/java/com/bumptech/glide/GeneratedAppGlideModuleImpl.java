/*
 * Glide calls applyOptions while configuring its builder, registerComponents to fill its registry
 * and getRequestManagerFactory for the factory. The first two calls and the manifest flag are
 * forwarded to one AllPointsGlideModule built in the constructor.
 */
package com.bumptech.glide;

import android.content.Context;
import androidx.annotation.NonNull;
import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;
import com.evrovia.allpointsrewards.core.glide.AllPointsGlideModule;
import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor writes for the app's {@link AllPointsGlideModule} (the build
 * runs no annotation processing): Glide finds this class by name at start, applies the app
 * module's options, registers the library and app components, and hands out the app's
 * GlideRequestManager through {@link GeneratedRequestManagerFactory}.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  /**
   * Created once per module instance and shared by every forwarding call, so options and
   * registrations come from the same object.
   */
  private final AllPointsGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new AllPointsGlideModule();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    // Library components go in first, so the app module's registrations are applied on top of
    // OkHttp's.
    new OkHttpLibraryGlideModule().registerComponents(context, glide, registry);
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    // Empty, so no library module is left out.
    return Collections.emptySet();
  }

  @Override
  @NonNull
  GeneratedRequestManagerFactory getRequestManagerFactory() {
    return new GeneratedRequestManagerFactory();
  }
}
