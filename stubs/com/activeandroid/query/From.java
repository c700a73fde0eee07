package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ActiveAndroid's From: the table of a Select or Delete with its clauses. */
public final class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private final List<String> where = new ArrayList<>();
    private final List<Object> arguments = new ArrayList<>();
    private String orderBy;
    private String limit;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    /** Adds a condition; several are joined with AND. */
    public From where(String clause, Object... args) {
        where.add("(" + clause + ")");
        for (Object a : args) arguments.add(Model.sqlValue(a));
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    private String selection() {
        return where.isEmpty() ? null : String.join(" AND ", where);
    }

    private String[] selectionArgs() {
        String[] args = new String[arguments.size()];
        for (int i = 0; i < args.length; i++) args[i] = arguments.get(i) == null ? null : String.valueOf(arguments.get(i));
        return args;
    }

    /** The matching rows (a Select), or null after deleting them (a Delete). */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        ActiveAndroid.TableInfo table = ActiveAndroid.ensureTable(type);
        if (delete) {
            ActiveAndroid.getDatabase().delete(table.name, selection(), selectionArgs());
            return null;
        }
        List<T> result = new ArrayList<>();
        try (Cursor c = ActiveAndroid.getDatabase().query(table.name, null, selection(), selectionArgs(),
                null, null, orderBy, limit)) {
            while (c.moveToNext()) result.add((T) Model.load(type, c));
        }
        return result;
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        // For a Delete this removes every matching row, while the library limits the delete to the
        // first match.
        if (delete) {
            execute();
            return null;
        }
        limit(1);
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count() {
        ActiveAndroid.TableInfo table = ActiveAndroid.ensureTable(type);
        String sql = "SELECT COUNT(*) FROM " + table.name + (where.isEmpty() ? "" : " WHERE " + selection());
        try (Cursor c = ActiveAndroid.getDatabase().rawQuery(sql, selectionArgs())) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
