/*
 * Builds and runs an SQL UPDATE on a Model's table, SET arguments first, then those of each where.
 */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ActiveAndroid's Update: {@code new Update(Type.class).set("a = ?", v).where("b = ?", w).execute()}. */
public final class Update {

    private final Class<? extends Model> type;

    public Update(Class<? extends Model> type) {
        this.type = type;
    }

    public Set set(String set, Object... args) {
        return new Set(set, args);
    }

    public final class Set {
        private final String set;
        private final List<Object> arguments = new ArrayList<>();
        private String where;

        Set(String set, Object... args) {
            this.set = set;
            for (Object a : args) arguments.add(Model.sqlValue(a));
        }

        public Set where(String where, Object... args) {
            this.where = this.where == null ? "(" + where + ")" : this.where + " AND (" + where + ")";
            for (Object a : args) arguments.add(Model.sqlValue(a));
            return this;
        }

        public void execute() {
            String table = ActiveAndroid.ensureTable(type).name;
            ActiveAndroid.execSQL("UPDATE " + table + " SET " + set + (where == null ? "" : " WHERE " + where),
                    arguments.toArray());
        }
    }
}
