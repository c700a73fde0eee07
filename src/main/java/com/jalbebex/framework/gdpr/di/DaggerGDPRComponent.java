/*
 * Builds the GDPR object graph. A Builder takes an optional GDPRModule, and the component wraps
 * each of the module's provider methods in a lazily filled, once-only provider, so every injection
 * through one component shares the same Gson, service, database and managers. The inject methods
 * pull from those providers and write the values into a RemoteDataManager or GDPRViewModel through
 * their members injectors. Two components built separately hold separate instances of everything.
 */
package com.jalbebex.framework.gdpr.di;

import com.google.gson.Gson;
import com.jalbebex.framework.gdpr.model.local.GDPRDatabase;
import com.jalbebex.framework.gdpr.model.local.LocalDatabaseManager;
import com.jalbebex.framework.gdpr.model.remote.GDPRService;
import com.jalbebex.framework.gdpr.model.remote.RemoteDataManager;
import com.jalbebex.framework.gdpr.model.remote.RemoteDataManager_MembersInjector;
import com.jalbebex.framework.gdpr.viewmodel.GDPRViewModel;
import com.jalbebex.framework.gdpr.viewmodel.GDPRViewModel_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DaggerGDPRComponent {
    private DaggerGDPRComponent() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Same as builder().build() with no module set, so a default GDPRModule is used.
     */
    public static GDPRComponent create() {
        return new Builder().build();
    }

    public static final class Builder {
        private GDPRModule gDPRModule;

        private Builder() {
        }

        /**
         * A null module is rejected here with a NullPointerException rather than falling back to
         * the default module in build().
         */
        public Builder gDPRModule(GDPRModule gDPRModule) {
            this.gDPRModule = Preconditions.checkNotNull(gDPRModule);
            return this;
        }

        public GDPRComponent build() {
            // Only an unset module is replaced, so a module passed through gDPRModule() is kept.
            if (gDPRModule == null) {
                this.gDPRModule = new GDPRModule();
            }
            return new GDPRComponentImpl(gDPRModule);
        }
    }

    private static final class GDPRComponentImpl implements GDPRComponent {
        private final GDPRComponentImpl gDPRComponentImpl = this;
        private Provider<Gson> provideGsonProvider;
        private Provider<GDPRService> provideGDPRServiceProvider;
        private Provider<LocalDatabaseManager> provideLocalDatabaseManagerProvider;
        private Provider<RemoteDataManager> provideRemoteDataManagerProvider;
        private Provider<GDPRDatabase> provideGDPRDatabaseProvider;

        private GDPRComponentImpl(GDPRModule gDPRModuleParam) {
            initialize(gDPRModuleParam);
        }

        /**
         * Each provider must be assigned before any provider that takes it: the Gson provider
         * before the service provider, and the database provider before the local manager
         * provider. This matters because create() captures the field's current value, and a
         * captured null would fail on the first get(). DoubleCheck keeps the first result, so each
         * module method runs at most once per component.
         */
        private void initialize(final GDPRModule gDPRModuleParam) {
            this.provideGsonProvider =
                    DoubleCheck.provider(GDPRModule_ProvideGsonFactory.create(gDPRModuleParam));
            this.provideGDPRServiceProvider =
                    DoubleCheck.provider(
                            GDPRModule_ProvideGDPRServiceFactory.create(
                                    gDPRModuleParam, provideGsonProvider));
            provideGDPRDatabaseProvider = DoubleCheck.provider(GDPRModule_ProvideGDPRDatabaseFactory.create(gDPRModuleParam));
            this.provideLocalDatabaseManagerProvider = DoubleCheck.provider(GDPRModule_ProvideLocalDatabaseManagerFactory.create(gDPRModuleParam, provideGDPRDatabaseProvider));
            provideRemoteDataManagerProvider = DoubleCheck.provider(GDPRModule_ProvideRemoteDataManagerFactory.create(gDPRModuleParam));
        }

        @Override
        public void inject(RemoteDataManager remoteDataManager) {
            injectRemoteDataManager(remoteDataManager);
        }

        @Override
        public void inject(LocalDatabaseManager localDatabaseManager) {
        }

        @Override
        public void inject(GDPRViewModel gdprViewModel) {
            injectGDPRViewModel(gdprViewModel);
        }

        private RemoteDataManager injectRemoteDataManager(RemoteDataManager instance) {
            // The first injection builds the service, and the Gson it needs; later injections
            // reuse both.
            RemoteDataManager_MembersInjector.injectGdprService(instance, provideGDPRServiceProvider.get());
            return instance;
        }

        private GDPRViewModel injectGDPRViewModel(GDPRViewModel instance) {
            GDPRViewModel_MembersInjector.injectLocalDatabaseManager(instance, provideLocalDatabaseManagerProvider.get());
            GDPRViewModel_MembersInjector.injectRemoteDataManager(instance, provideRemoteDataManagerProvider.get());
            return instance;
        }
    }
}
