/*
 * Wraps GDPRModule.provideGson() as a provider that calls the module on each get() and rejects a
 * null result with a NullPointerException. The component caches this provider with DoubleCheck, so
 * one Gson is shared.
 */
package com.jalbebex.framework.gdpr.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GDPRModule_ProvideGsonFactory implements Factory<Gson> {
  private final GDPRModule module;

  public GDPRModule_ProvideGsonFactory(GDPRModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return provideGson(module);
  }

  public static GDPRModule_ProvideGsonFactory create(GDPRModule module) {
    return new GDPRModule_ProvideGsonFactory(module);
  }

  public static Gson provideGson(GDPRModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideGson());
  }
}
