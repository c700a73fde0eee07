package com.activeandroid;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the ActiveAndroid ORM, which no registry serves: a small replacement over Android's
 * SQLite that stores each {@link Model} class in its {@link Table}, one column per {@link Column}
 * field. A Model-typed field holds the referenced row's id; a field of any other non-plain type is
 * stored as JSON.
 */
public final class ActiveAndroid {

    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> created = new HashSet<>();
    private static final Map<Class<?>, TableInfo> tables = new LinkedHashMap<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Configuration configuration) {
        if (helper != null) helper.close();
        created.clear();
        helper = new SQLiteOpenHelper(configuration.getContext(), configuration.getDatabaseName(), null,
                configuration.getDatabaseVersion()) {
            // Both callbacks are empty, so a new database version runs nothing. The library's
            // helper creates the tables here and runs its migration scripts on upgrade. In this
            // stub, tables come only from ensureTable's CREATE TABLE IF NOT EXISTS, so columns
            // added to an existing table are never altered in.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        for (Class<? extends Model> type : configuration.getModelClasses()) {
            ensureTable(type);
        }
    }

    public static void initialize(Context context) {
        initialize(new Configuration.Builder(context).create());
    }

    /** The database, opened on first use with the running application when none was initialized. */
    public static synchronized SQLiteDatabase getDatabase() {
        // Where initialize was never called, this stub opens the database itself for the
        // application it finds through ActivityThread. It uses the default configuration, which
        // lists no model classes. The library has no such fallback and needs initialize first.
        if (helper == null) {
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                initialize(app);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("ActiveAndroid is not initialized", e);
            }
        }
        return helper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    public static void execSQL(String sql, Object... args) {
        getDatabase().execSQL(sql, args);
    }

    /** The table of a model class, created in the database on first use. */
    public static synchronized TableInfo ensureTable(Class<?> type) {
        TableInfo info = tableInfo(type);
        if (!created.contains(type)) {
            created.add(type);
            getDatabase().execSQL(info.createSql());
        }
        return info;
    }

    static synchronized TableInfo tableInfo(Class<?> type) {
        TableInfo info = tables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            tables.put(type, info);
        }
        return info;
    }

    /** A model class's table: its name, id column and column fields. */
    public static final class TableInfo {
        public final String name;
        public final String idName;
        public final Map<String, Field> columns = new LinkedHashMap<>();
        private final List<String> constraints = new ArrayList<>();

        TableInfo(Class<?> type) {
            Table table = type.getAnnotation(Table.class);
            name = table != null ? table.name() : type.getSimpleName();
            idName = table != null ? table.id() : "Id";
            Map<String, List<String>> groups = new LinkedHashMap<>();
            Map<String, Column.ConflictAction> groupActions = new LinkedHashMap<>();
            for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    Column column = f.getAnnotation(Column.class);
                    if (column == null) continue;
                    f.setAccessible(true);
                    String col = column.name().isEmpty() ? f.getName() : column.name();
                    columns.put(col, f);
                    String[] g = column.uniqueGroups();
                    for (int i = 0; i < g.length; i++) {
                        groups.computeIfAbsent(g[i], k -> new ArrayList<>()).add(col);
                        if (i < column.onUniqueConflicts().length) groupActions.put(g[i], column.onUniqueConflicts()[i]);
                        else if (column.onUniqueConflicts().length > 0) groupActions.put(g[i], column.onUniqueConflicts()[0]);
                    }
                }
            }
            for (Map.Entry<String, List<String>> g : groups.entrySet()) {
                Column.ConflictAction action = groupActions.getOrDefault(g.getKey(), Column.ConflictAction.FAIL);
                constraints.add("UNIQUE (" + String.join(", ", g.getValue()) + ") ON CONFLICT " + action);
            }
        }

        String createSql() {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (").append(idName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                Field f = e.getValue();
                Column column = f.getAnnotation(Column.class);
                sb.append(", ").append(e.getKey()).append(' ').append(Model.sqlType(f.getType()));
                if (column.unique()) sb.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict());
            }
            for (String c : constraints) sb.append(", ").append(c);
            return sb.append(')').toString();
        }
    }
}
