/*
 * Adapts GDPRModule.provideGDPRDatabase() to a provider. Each get() calls the module again, with
 * no caching of its own, and a null return raises a NullPointerException. The component wraps this
 * factory in DoubleCheck, so the database is built once per component.
 */
package com.jalbebex.framework.gdpr.di;

import com.jalbebex.framework.gdpr.model.local.GDPRDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GDPRModule_ProvideGDPRDatabaseFactory implements Factory<GDPRDatabase> {
    private final GDPRModule module;

    public GDPRModule_ProvideGDPRDatabaseFactory(GDPRModule module) {
        this.module = module;
    }

    @Override
    public GDPRDatabase get() {
        return provideGDPRDatabase(module);
    }

    public static GDPRModule_ProvideGDPRDatabaseFactory create(GDPRModule module) {
        return new GDPRModule_ProvideGDPRDatabaseFactory(module);
    }

    public static GDPRDatabase provideGDPRDatabase(GDPRModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideGDPRDatabase());
    }
}
