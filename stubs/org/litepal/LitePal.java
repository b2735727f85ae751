// Stand-in for org.litepal.LitePal (the LitePal ORM, which no registry here serves), written from this
// app's callers: initialize(Context), deleteAll(Class, String...) and findAll(Class). The beans that
// extend org.litepal.crud.LitePalSupport are kept in Android's SQLite for real: one table per class,
// named after the class, with an "id" key and one column per non-static field of a plain type
// (String, numbers, boolean); fields of other types are not stored.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class LitePal {

    private static final String DB_NAME = "litepal.db";

    private static Context context;
    private static SQLiteDatabase database;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        database = null;
    }

    /**
     * Deletes the rows of the class's table that match conditions[0] (a where clause with '?'
     * placeholders) bound to the remaining conditions; every row when no condition is given.
     * Returns the number of rows deleted.
     */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = tableFor(modelClass);
        if (conditions == null || conditions.length == 0) {
            return db.delete(tableName(modelClass), null, null);
        }
        return db.delete(tableName(modelClass), conditions[0], whereArgs(conditions));
    }

    /**
     * Every stored row of the class, oldest first, as new instances with their stored fields set.
     */
    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        SQLiteDatabase db = tableFor(modelClass);
        List<T> list = new ArrayList<>();
        Cursor cursor = db.query(tableName(modelClass), null, null, null, null, null, "id");
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columns(modelClass);
            while (cursor.moveToNext()) {
                T bean = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        read(cursor, index, field, bean);
                    }
                }
                list.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot read " + modelClass.getName(), e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Used by LitePalSupport.saveOrUpdate: updates the rows matching the where clause in
     * conditions[0] (arguments after it) with the bean's fields, or inserts the bean when none
     * matches or no condition is given.
     */
    public static synchronized boolean saveOrUpdate(Object bean, String... conditions) {
        Class<?> modelClass = bean.getClass();
        SQLiteDatabase db = tableFor(modelClass);
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(modelClass)) {
                put(values, field.getName(), field.get(bean));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException("cannot read " + modelClass.getName(), e);
        }
        if (conditions != null && conditions.length > 0
                && db.update(tableName(modelClass), values, conditions[0], whereArgs(conditions)) > 0) {
            return true;
        }
        return db.insert(tableName(modelClass), null, values) != -1;
    }

    private static String[] whereArgs(String[] conditions) {
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /**
     * The open database, with the class's table created if it is not there yet.
     */
    private static SQLiteDatabase tableFor(Class<?> modelClass) {
        if (database == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) was not called");
            }
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableName(modelClass))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
        }
        database.execSQL(sql.append(')').toString());
        return database;
    }

    /**
     * The stored fields: non-static fields of a plain type, declared from the class up to (not
     * including) LitePalSupport.
     */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != Object.class
                && !c.getName().equals("org.litepal.crud.LitePalSupport"); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                        || columnType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, ((Number) value).longValue());
        }
    }

    private static void read(Cursor cursor, int index, Field field, Object bean) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(bean, null);
            }
        } else if (type == String.class) {
            field.set(bean, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(bean, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(bean, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(bean, cursor.getShort(index));
        } else if (type == byte.class || type == Byte.class) {
            field.set(bean, (byte) cursor.getInt(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(bean, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(bean, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(bean, cursor.getDouble(index));
        }
    }
}
