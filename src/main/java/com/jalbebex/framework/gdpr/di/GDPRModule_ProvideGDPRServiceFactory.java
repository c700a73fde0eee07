/*
 * Supplies the GDPRService by asking the Gson provider for a value on every get() and passing it
 * to the module's provideGDPRService. Caching is left to the caller: the component wraps both this
 * factory and the Gson provider in DoubleCheck, so one service built with one Gson is shared.
 */
package com.jalbebex.framework.gdpr.di;

import com.google.gson.Gson;
import com.jalbebex.framework.gdpr.model.remote.GDPRService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GDPRModule_ProvideGDPRServiceFactory implements Factory<GDPRService> {
    private final GDPRModule module;

    private final Provider<Gson> gsonProvider;

    public GDPRModule_ProvideGDPRServiceFactory(GDPRModule module,
                                                Provider<Gson> gsonProvider) {
        this.module = module;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public GDPRService get() {
        return provideGDPRService(module, gsonProvider.get());
    }

    public static GDPRModule_ProvideGDPRServiceFactory create(GDPRModule module,
                                                              Provider<Gson> gsonProvider) {
        return new GDPRModule_ProvideGDPRServiceFactory(module, gsonProvider);
    }

    public static GDPRService provideGDPRService(GDPRModule instance, Gson gson) {
        // A null service from the module fails here with a NullPointerException instead of
        // reaching an injection point.
        return Preconditions.checkNotNullFromProvides(instance.provideGDPRService(gson));
    }
}
