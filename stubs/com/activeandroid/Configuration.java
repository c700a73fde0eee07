package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for ActiveAndroid's Configuration: the database name and its model classes. */
public class Configuration {

    private final Context context;
    private final String databaseName;
    private final int databaseVersion;
    private final List<Class<? extends Model>> modelClasses;

    private Configuration(Builder builder) {
        context = builder.context;
        databaseName = builder.databaseName;
        databaseVersion = builder.databaseVersion;
        modelClasses = Collections.unmodifiableList(new ArrayList<>(builder.modelClasses));
    }

    public Context getContext() {
        return context;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    public List<Class<? extends Model>> getModelClasses() {
        return modelClasses;
    }

    public static class Builder {
        private final Context context;
        /**
         * The name and version are fixed here, and the builder has no setters. The library's
         * builder reads them from the manifest and lets the app set them.
         */
        private final String databaseName = "Application.db";
        private final int databaseVersion = 1;
        private final List<Class<? extends Model>> modelClasses = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addModelClass(Class<? extends Model> type) {
            modelClasses.add(type);
            return this;
        }

        @SafeVarargs
        public final Builder addModelClasses(Class<? extends Model>... types) {
            Collections.addAll(modelClasses, types);
            return this;
        }

        public Configuration create() {
            return new Configuration(this);
        }
    }
}
