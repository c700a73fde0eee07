package com.activeandroid.query;

import com.activeandroid.Model;

/** Stand-in for ActiveAndroid's Delete: {@code new Delete().from(Type.class).where(...).execute()}. */
public final class Delete {

    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
