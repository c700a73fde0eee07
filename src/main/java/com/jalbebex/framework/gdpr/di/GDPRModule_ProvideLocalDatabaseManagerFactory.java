/*
 * Builds a LocalDatabaseManager from the module. It fetches the database from its provider at each
 * get() rather than at construction, so the database is only opened when a manager is first
 * needed. A null manager from the module raises a NullPointerException. The component wraps the
 * database provider in DoubleCheck, so repeated calls here share one database.
 */
package com.jalbebex.framework.gdpr.di;

import com.jalbebex.framework.gdpr.model.local.GDPRDatabase;
import com.jalbebex.framework.gdpr.model.local.LocalDatabaseManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GDPRModule_ProvideLocalDatabaseManagerFactory implements Factory<LocalDatabaseManager> {
    private final GDPRModule module;

    private final Provider<GDPRDatabase> gdprDatabaseProvider;

    public GDPRModule_ProvideLocalDatabaseManagerFactory(GDPRModule module,
                                                         Provider<GDPRDatabase> gdprDatabaseProvider) {
        this.module = module;
        this.gdprDatabaseProvider = gdprDatabaseProvider;
    }

    @Override
    public LocalDatabaseManager get() {
        // The database is fetched first, so a failure while opening it stops the manager from
        // being built.
        return provideLocalDatabaseManager(module, gdprDatabaseProvider.get());
    }

    public static GDPRModule_ProvideLocalDatabaseManagerFactory create(GDPRModule module,
                                                                       Provider<GDPRDatabase> gdprDatabaseProvider) {
        return new GDPRModule_ProvideLocalDatabaseManagerFactory(module, gdprDatabaseProvider);
    }

    public static LocalDatabaseManager provideLocalDatabaseManager(GDPRModule instance, GDPRDatabase gdprDatabase) {
        return Preconditions.checkNotNullFromProvides(instance.provideLocalDatabaseManager(gdprDatabase));
    }
}
