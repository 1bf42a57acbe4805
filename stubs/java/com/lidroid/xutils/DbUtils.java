// Stand-in for xUtils 2's DbUtils: keeps @Table classes in Android's SQLite, one column per @Column field plus the id.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;
    private final HashMap<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** A database in the app's databases folder, version 1. */
    public static DbUtils create(Context context, String dbName) {
        return create(context, null, dbName, 1, null);
    }

    /**
     * The database file dbDir/dbName (the app's databases folder when dbDir is null). When an
     * existing file has another version, the listener is told before the new version is stored.
     */
    public static DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
                                 DbUpgradeListener listener) {
        File file = dbDir == null ? context.getDatabasePath(dbName) : new File(dbDir, dbName);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Each call opens a new connection here, while xUtils keeps one DbUtils per database name
        // and hands that same instance back.
        DbUtils db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            // With no listener an existing database of another version keeps its tables here,
            // while xUtils drops all tables in that case before storing the new version.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        // A table that does not exist yet is created here and gives an empty list, while xUtils's
        // findAll returns null for it.
        return query(entityType, null, null, null);
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<?> list = query(selector.getEntityType(), selector.getWhereClause(), selector.getWhereArgs(), "1");
        return list.isEmpty() ? null : (T) list.get(0);
    }

    /** Inserts a new row; the generated id is written back into the entity. */
    public void save(Object entity) throws DbException {
        // This stub's save writes the generated id back into the entity, while xUtils's save
        // leaves the id alone and only saveBindingId sets it.
        insert(table(entity.getClass()), entity);
    }

    /** Inserts the entity when its id is 0, else replaces the row with its id. */
    public void saveOrUpdate(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        if (table.getId(entity) == 0) {
            insert(table, entity);
            return;
        }
        ContentValues values = table.values(entity);
        values.put(table.idName, table.getId(entity));
        try {
            database.replaceOrThrow(table.quotedName, null, values);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        try {
            database.delete(table.quotedName, quote(table.idName) + " = ?",
                    new String[]{String.valueOf(table.getId(entity))});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(List<?> entities) throws DbException {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                delete(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private void insert(TableInfo table, Object entity) throws DbException {
        try {
            long rowId = database.insertOrThrow(table.quotedName, null, table.values(entity));
            table.setId(entity, rowId);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> query(Class<T> entityType, String where, String[] args, String limit) throws DbException {
        TableInfo table = table(entityType);
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            // Rows are always ordered by id here, while xUtils adds no ORDER BY unless the
            // Selector asks for one.
            cursor = database.query(table.quotedName, null, where, args, null, null, quote(table.idName), limit);
            while (cursor.moveToNext()) {
                result.add(table.read(entityType, cursor));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private TableInfo table(Class<?> entityType) throws DbException {
        TableInfo table = tables.get(entityType);
        if (table == null) {
            table = new TableInfo(entityType);
            try {
                database.execSQL(table.createSql());
            } catch (SQLException e) {
                throw new DbException(e);
            }
            tables.put(entityType, table);
        }
        return table;
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    private static final class TableInfo {
        final String quotedName;
        final String idName;
        final Field id;
        final List<Field> fields = new ArrayList<Field>();
        final List<String> columns = new ArrayList<String>();

        TableInfo(Class<?> type) throws DbException {
            Table table = type.getAnnotation(Table.class);
            quotedName = quote(table != null ? table.name() : type.getName().replace('.', '_'));
            Field idField = null;
            Field namedId = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (field.getAnnotation(Id.class) != null) {
                        idField = field;
                    } else if (field.getAnnotation(Column.class) != null) {
                        fields.add(field);
                        columns.add(field.getAnnotation(Column.class).column());
                    } else if (namedId == null && (field.getName().equals("id") || field.getName().equals("_id"))) {
                        namedId = field;
                    }
                }
            }
            id = idField != null ? idField : namedId;
            if (id == null) {
                throw new DbException(type.getName() + " has no id field");
            }
            idName = id.getName();
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quotedName)
                    .append(" (").append(quote(idName)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (int i = 0; i < fields.size(); i++) {
                sql.append(", ").append(quote(columns.get(i))).append(' ').append(sqlType(fields.get(i).getType()));
            }
            return sql.append(')').toString();
        }

        private static String sqlType(Class<?> type) {
            if (type == String.class) {
                return "TEXT";
            }
            if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
                return "REAL";
            }
            return "INTEGER";
        }

        long getId(Object entity) throws DbException {
            try {
                Object value = id.get(entity);
                return value == null ? 0 : ((Number) value).longValue();
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void setId(Object entity, long value) throws DbException {
            try {
                Class<?> type = id.getType();
                if (type == int.class || type == Integer.class) {
                    id.set(entity, (int) value);
                } else {
                    id.set(entity, value);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        ContentValues values(Object entity) throws DbException {
            ContentValues values = new ContentValues();
            try {
                for (int i = 0; i < fields.size(); i++) {
                    Object value = fields.get(i).get(entity);
                    String column = columns.get(i);
                    if (value == null) {
                        values.putNull(column);
                    } else if (value instanceof Boolean) {
                        values.put(column, (Boolean) value ? 1 : 0);
                    } else if (value instanceof Number) {
                        if (value instanceof Double || value instanceof Float) {
                            values.put(column, ((Number) value).doubleValue());
                        } else {
                            values.put(column, ((Number) value).longValue());
                        }
                    } else {
                        // Types other than strings, numbers and booleans, such as Date or byte[],
                        // are stored here as their toString text and never read back, while xUtils
                        // converts them with its column converters.
                        values.put(column, value.toString());
                    }
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
            return values;
        }

        <T> T read(Class<T> type, Cursor cursor) throws DbException {
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                T entity = constructor.newInstance();
                setId(entity, cursor.getLong(cursor.getColumnIndexOrThrow(idName)));
                for (int i = 0; i < fields.size(); i++) {
                    int index = cursor.getColumnIndex(columns.get(i));
                    if (index < 0) {
                        continue;
                    }
                    Field field = fields.get(i);
                    Class<?> t = field.getType();
                    if (cursor.isNull(index)) {
                        if (!t.isPrimitive()) {
                            field.set(entity, null);
                        }
                    } else if (t == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else if (t == int.class || t == Integer.class) {
                        field.set(entity, cursor.getInt(index));
                    } else if (t == long.class || t == Long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else if (t == boolean.class || t == Boolean.class) {
                        field.set(entity, cursor.getInt(index) != 0);
                    } else if (t == double.class || t == Double.class) {
                        field.set(entity, cursor.getDouble(index));
                    } else if (t == float.class || t == Float.class) {
                        field.set(entity, cursor.getFloat(index));
                    }
                }
                return entity;
            } catch (DbException e) {
                throw e;
            } catch (Exception e) {
                throw new DbException(e);
            }
        }
    }
}
