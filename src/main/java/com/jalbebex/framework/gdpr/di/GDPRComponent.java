/*
 * Dagger component built from GDPRModule; it fills the injected members of each remote manager,
 * local manager or view model passed to an inject method.
 */
package com.jalbebex.framework.gdpr.di;

import com.jalbebex.framework.gdpr.model.local.LocalDatabaseManager;
import com.jalbebex.framework.gdpr.model.remote.RemoteDataManager;
import com.jalbebex.framework.gdpr.viewmodel.GDPRViewModel;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = GDPRModule.class)
public interface GDPRComponent {
    void inject(RemoteDataManager remoteDataManager);

    void inject(LocalDatabaseManager localDatabaseManager);

    void inject(GDPRViewModel gdprViewModel);
}
