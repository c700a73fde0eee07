package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

/**
 * Stand-in for ActiveAndroid's Model: a row of its class's table. {@link #save()} inserts it, or
 * updates it once it has an id; {@link #delete()} removes it.
 */
public abstract class Model {

    private static final Gson GSON = new Gson();

    private transient Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Neither save nor delete notifies content observers or touches an entity cache. The library
     * does both after each write.
     */
    public final Long save() {
        ActiveAndroid.TableInfo table = ActiveAndroid.ensureTable(getClass());
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> e : table.columns.entrySet()) {
            try {
                put(values, e.getKey(), e.getValue().get(this));
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        if (mId != null && ActiveAndroid.getDatabase().update(table.name, values,
                table.idName + " = ?", new String[]{String.valueOf(mId)}) > 0) {
            return mId;
        }
        if (mId != null) values.put(table.idName, mId);
        long id = ActiveAndroid.getDatabase().insert(table.name, null, values);
        mId = id < 0 ? null : id;
        return mId;
    }

    public final void delete() {
        if (mId == null) return;
        ActiveAndroid.TableInfo table = ActiveAndroid.ensureTable(getClass());
        ActiveAndroid.getDatabase().delete(table.name, table.idName + " = ?", new String[]{String.valueOf(mId)});
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        return obj != null && obj.getClass() == getClass() && mId != null && mId.equals(((Model) obj).mId);
    }

    @Override
    public int hashCode() {
        return mId != null ? (getClass().getName() + mId).hashCode() : super.hashCode();
    }

    static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) return "REAL";
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class
                || type == Date.class || Model.class.isAssignableFrom(type)) return "INTEGER";
        return "TEXT";
    }

    /** A value as SQLite stores it: booleans as 1/0, dates as milliseconds, models as their id. */
    public static Object sqlValue(Object value) {
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        if (value instanceof Date) return ((Date) value).getTime();
        if (value instanceof Model) return ((Model) value).getId();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        return value;
    }

    private static void put(ContentValues values, String column, Object value) {
        Object v = sqlValue(value);
        if (v == null) values.putNull(column);
        else if (v instanceof String) values.put(column, (String) v);
        else if (v instanceof Integer) values.put(column, (Integer) v);
        else if (v instanceof Long) values.put(column, (Long) v);
        else if (v instanceof Double) values.put(column, (Double) v);
        else if (v instanceof Float) values.put(column, (Float) v);
        else if (v instanceof Short || v instanceof Byte) values.put(column, ((Number) v).intValue());
        else values.put(column, GSON.toJson(v));
    }

    /** Builds the model of the cursor's current row. */
    public static <T extends Model> T load(Class<T> type, Cursor cursor) {
        // Each call builds a new object, where the library returns its cached instance for a known
        // table and id. Two loads of one row therefore give distinct objects, which equals still
        // matches by class and id.
        ActiveAndroid.TableInfo table = ActiveAndroid.tableInfo(type);
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            ((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow(table.idName));
            for (Map.Entry<String, Field> e : table.columns.entrySet()) {
                int i = cursor.getColumnIndex(e.getKey());
                if (i < 0 || cursor.isNull(i)) continue;
                Field f = e.getValue();
                Class<?> t = f.getType();
                Object v;
                if (t == String.class) v = cursor.getString(i);
                else if (t == int.class || t == Integer.class) v = cursor.getInt(i);
                else if (t == long.class || t == Long.class) v = cursor.getLong(i);
                else if (t == boolean.class || t == Boolean.class) v = cursor.getInt(i) != 0;
                else if (t == double.class || t == Double.class) v = cursor.getDouble(i);
                else if (t == float.class || t == Float.class) v = cursor.getFloat(i);
                else if (t == short.class || t == Short.class) v = cursor.getShort(i);
                else if (t == Date.class) v = new Date(cursor.getLong(i));
                else if (Model.class.isAssignableFrom(t)) {
                    @SuppressWarnings("unchecked") Class<? extends Model> m = (Class<? extends Model>) t;
                    v = new com.activeandroid.query.Select().from(m)
                            .where(ActiveAndroid.tableInfo(m).idName + " = ?", cursor.getLong(i)).executeSingle();
                } else if (t.isEnum()) {
                    @SuppressWarnings({"unchecked", "rawtypes"}) Object en = Enum.valueOf((Class<Enum>) t, cursor.getString(i));
                    v = en;
                } else v = GSON.fromJson(cursor.getString(i), f.getGenericType());
                f.set(model, v);
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + type.getName(), e);
        }
    }
}
