/*
 * Fills the two package-private manager fields of a GDPRViewModel from providers. injectMembers
 * requests a value from each provider on every call and sets the local database manager before the
 * remote data manager. The static inject methods let either field be set by itself.
 */
package com.jalbebex.framework.gdpr.viewmodel;

import com.jalbebex.framework.gdpr.model.local.LocalDatabaseManager;
import com.jalbebex.framework.gdpr.model.remote.RemoteDataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GDPRViewModel_MembersInjector
    implements MembersInjector<GDPRViewModel> {
  private final Provider<LocalDatabaseManager> localDatabaseManagerProvider;

  private final Provider<RemoteDataManager> remoteDataManagerProvider;

  /**
   * Keeps the providers rather than their values, so each injection asks them again.
   */
  public GDPRViewModel_MembersInjector(
      Provider<LocalDatabaseManager> localDatabaseManagerProvider,
      Provider<RemoteDataManager> remoteDataManagerProvider) {
    this.localDatabaseManagerProvider = localDatabaseManagerProvider;
    this.remoteDataManagerProvider = remoteDataManagerProvider;
  }

  public static MembersInjector<GDPRViewModel> create(
      Provider<LocalDatabaseManager> localDatabaseManagerProvider,
      Provider<RemoteDataManager> remoteDataManagerProvider) {
    return new GDPRViewModel_MembersInjector(localDatabaseManagerProvider, remoteDataManagerProvider);
  }

  @Override
  public void injectMembers(GDPRViewModel instance) {
    injectLocalDatabaseManager(instance, localDatabaseManagerProvider.get());
    // If this provider builds a new RemoteDataManager, that manager's constructor runs its own
    // injection of the service first.
    injectRemoteDataManager(instance, remoteDataManagerProvider.get());
  }

  public static void injectLocalDatabaseManager(
      GDPRViewModel instance, LocalDatabaseManager localDatabaseManager) {
    instance.localDatabaseManager = localDatabaseManager;
  }

  public static void injectRemoteDataManager(
      GDPRViewModel instance, RemoteDataManager remoteDataManager) {
    instance.remoteDataManager = remoteDataManager;
  }
}
