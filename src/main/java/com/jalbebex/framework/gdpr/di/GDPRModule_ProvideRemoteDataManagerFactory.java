/*
 * Exposes GDPRModule.provideRemoteDataManager() as a provider. Each get() makes a new
 * RemoteDataManager and rejects null with a NullPointerException, while the component's
 * DoubleCheck wrapper keeps the first one. That single instance is the one injected into
 * GDPRViewModel.
 */
package com.jalbebex.framework.gdpr.di;

import com.jalbebex.framework.gdpr.model.remote.RemoteDataManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GDPRModule_ProvideRemoteDataManagerFactory implements Factory<RemoteDataManager> {
  private final GDPRModule module;

  public GDPRModule_ProvideRemoteDataManagerFactory(GDPRModule module) {
    this.module = module;
  }

  @Override
  public RemoteDataManager get() {
    return provideRemoteDataManager(module);
  }

  public static GDPRModule_ProvideRemoteDataManagerFactory create(GDPRModule module) {
    return new GDPRModule_ProvideRemoteDataManagerFactory(module);
  }

  public static RemoteDataManager provideRemoteDataManager(GDPRModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRemoteDataManager());
  }
}
