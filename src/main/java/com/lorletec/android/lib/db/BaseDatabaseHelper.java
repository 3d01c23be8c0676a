/*
 * Builds and evolves a SQLite schema from two maps that a subclass supplies. onCreate turns each
 * table's column definitions into a CREATE TABLE IF NOT EXISTS statement. onUpgrade first lets the
 * subclass alter each table whose recorded version is newer than the old database version. It then
 * reruns onCreate, so tables added in the new version get created while existing ones are left
 * alone. The query and write helpers fetch the database from SQLiteOpenHelper on each call and
 * always close their cursors.
 */
package com.lorletec.android.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 数据库辅助类：子类给出表结构（表名 -> 列定义）和表版本，本类建表、升级并提供查询与写入方法
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(Context context, String dbName, int version) {
        super(context, dbName, null, version);
    }

    /**
     * 表名 -> 列定义，可以为 null
     */
    protected abstract Map<String, String[]> getTableColumns();

    /**
     * 表名 -> 该表最近一次变更的数据库版本，可以为 null
     */
    protected abstract Map<String, Integer> getTableVersions();

    /**
     * Called once for each table whose recorded version is above the old database version, with
     * that recorded version. It must make any change to an existing table, because the rerun of
     * onCreate skips tables that already exist.
     */
    protected abstract void onUpgradeTable(SQLiteDatabase db, String tableName, int version);

    @Override
    public void onCreate(SQLiteDatabase db) {
        Map<String, String[]> tables = getTableColumns();
        if (tables == null) {
            return;
        }
        for (Map.Entry<String, String[]> table : tables.entrySet()) {
            // Example: "user" with {"id INTEGER PRIMARY KEY", "name TEXT"} becomes CREATE TABLE IF
            // NOT EXISTS user (id INTEGER PRIMARY KEY, name TEXT).
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.getKey()).append(" (");
            String[] columns = table.getValue();
            for (int i = 0; i < columns.length; i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(columns[i]);
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Map<String, Integer> versions = getTableVersions();
        if (versions != null) {
            for (Map.Entry<String, Integer> table : versions.entrySet()) {
                // Upgrading from 2, a table recorded at 3 is passed on, and one recorded at 2 or
                // below is skipped. newVersion is not consulted, and tables are visited in the
                // map's iteration order.
                if (table.getValue() != null && table.getValue() > oldVersion) {
                    onUpgradeTable(db, table.getKey(), table.getValue());
                }
            }
        }
        // 新版本增加的表
        onCreate(db);
    }

    public <T> List<T> queryList(String sql, RowMapper<T> mapper, String... args) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            int rowNum = 0;
            // rowNum counts from 0 in cursor order.
            while (cursor.moveToNext()) {
                list.add(mapper.map(cursor, rowNum++));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 第一行第一列的整数值，没有结果时为 0
     */
    public int queryInt(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            // An empty result gives 0, the same as a stored 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 每行一个字符串数组
     */
    public List<String[]> queryStringArrays(String sql, String... args) {
        List<String[]> list = new ArrayList<String[]>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            int count = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                String[] row = new String[count];
                for (int i = 0; i < count; i++) {
                    row[i] = cursor.getString(i);
                }
                list.add(row);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String whereClause, String... whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    /**
     * Use as begin, writes, setTransactionSuccessful, then endTransaction in a finally. The writes
     * commit only if they were marked successful before the end.
     */
    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }
}
