/*
 * Sets the GDPRService field of a RemoteDataManager from a Provider, which works only because that
 * field is package-private rather than private.
 */
package com.jalbebex.framework.gdpr.model.remote;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RemoteDataManager_MembersInjector
    implements MembersInjector<RemoteDataManager> {
  private final Provider<GDPRService> gdprServiceProvider;

  public RemoteDataManager_MembersInjector(Provider<GDPRService> gdprServiceProvider) {
    this.gdprServiceProvider = gdprServiceProvider;
  }

  public static MembersInjector<RemoteDataManager> create(Provider<GDPRService> gdprServiceProvider
      ) {
    return new RemoteDataManager_MembersInjector(gdprServiceProvider);
  }

  @Override
  public void injectMembers(RemoteDataManager instance) {
    // A value is requested from the provider on each injection, so whether managers share one
    // service depends on how the provider is scoped.
    injectGdprService(instance, gdprServiceProvider.get());
  }

  public static void injectGdprService(RemoteDataManager instance, GDPRService gdprService) {
    instance.gdprService = gdprService;
  }
}
