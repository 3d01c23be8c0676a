/*
 * SQLite helpers for Android: opening a database, building a CREATE TABLE statement from a
 * column-to-type map, checking whether a table exists, and mapping cursor rows onto objects by
 * reflection. cursorToList steps through the rows and calls cursorToObject on each one with
 * closing turned off, so the cursor is closed once after the loop. For every column,
 * cursorToObject finds a declared field with the same name, gets its setter name from
 * toSetterName, reads the value by field type in readColumnValue, and invokes the setter.
 */
package com.landatro.android.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SqliteUtils {

	/**
	 * Every Date read shares this formatter; column text that does not match the pattern becomes
	 * null, and the field keeps its default.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * 创建并自动连接数据库
	 * 
	 * @param context
	 * @param name
	 * @param mode
	 * @param factory
	 * @return
	 */
	public static SQLiteDatabase openDatabase(Context context, String name,
			int mode, SQLiteDatabase.CursorFactory factory) {
		return context.openOrCreateDatabase(name, mode, factory);
	}

	/**
	 * 创建数据库表
	 * 
	 * @param sqliteDb
	 * @param tableName
	 * @param fields
	 */
	public static void createTable(SQLiteDatabase sqliteDb, String tableName,
			HashMap<String, String> fields) {
		StringBuffer sqlBuffer = new StringBuffer("CREATE TABLE ");
		sqlBuffer.append(tableName).append("(");

		// index counts the fields written so far, so a separator follows every field but the last;
		// with three fields, commas go after the first and second.
		int index = 1;
		// HashMap iteration order decides the column order in the statement.
		for (String name : fields.keySet()) {
			sqlBuffer.append(name).append("  ");
			sqlBuffer.append(fields.get(name));

			if (index++ < fields.size()) {
				sqlBuffer.append(" , ");
			}
		}
		sqlBuffer.append(")");

		sqliteDb.execSQL(sqlBuffer.toString());
	}

	/**
	 * 判断数据库表是否存在
	 * 
	 * @param sqliteDb
	 * @param tableName
	 * @return
	 */
	public static boolean tableExists(SQLiteDatabase sqliteDb, String tableName) {
		Cursor cursor = sqliteDb
				.rawQuery(
						"select count(*) from sqlite_master where type='table' and name=?",
						new String[] { String.valueOf(tableName) });

		boolean result = false;
		try {
			cursor.moveToFirst();
			// The column is looked up by its literal name count(*); an aggregate query always
			// returns one row, so moveToFirst lands on it.
			int count = cursor.getInt(cursor.getColumnIndex("count(*)"));
			result = count > 0;
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * 关闭数据库连接
	 * 
	 * @param sqliteDb
	 */
	public static void closeDatabase(SQLiteDatabase sqliteDb) {
		sqliteDb.close();
	}

	/**
	 * 关闭查询cursor
	 * 
	 * @param cursor
	 */
	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
				// 吞掉
			}
		}
	}

	/**
	 * 根据属性名称及Class返回对应的setter名称
	 * 
	 * @param name
	 * @param cls
	 */
	public static String toSetterName(String name, Class cls) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("set");

		// A boolean field named isActive maps to setActive, while island keeps its prefix and maps
		// to setIsland because its third character is lower case.
		if (cls.isAssignableFrom(boolean.class) && name.startsWith("is")
				&& name.length() > 2 && Character.isUpperCase(name.charAt(2))) {
			buffer.append(name.substring(2));

		} else {
			buffer.append(Character.toUpperCase(name.charAt(0)));
			buffer.append(name.substring(1));
		}

		return buffer.toString();

	}

	private static Object readColumnValue(Class cls, Cursor cursor,
			String columnName) {
		Object value = null;
		// isAssignableFrom on a primitive class matches only that exact primitive, so Integer,
		// Boolean or long fields fall through and yield null.
		if (cls.isAssignableFrom(int.class)) {
			value = cursor.getInt(cursor.getColumnIndex(columnName));
		} else if (cls.isAssignableFrom(String.class)) {
			value = cursor.getString(cursor.getColumnIndex(columnName));
		} else if (cls.isAssignableFrom(boolean.class)) {
			int boolValue = cursor.getInt(cursor.getColumnIndex(columnName));
			value = boolValue > 0;
		} else if (cls.isAssignableFrom(Date.class)) {
			try {
				String stringValue = cursor.getString(cursor
						.getColumnIndex(columnName));
				value = dateFormat.parse(stringValue);
			} catch (Exception e) {
				value = null;
			}
		}

		return value;
	}

	/**
	 * 将cursor结果转化为对象. 注意:这里的对象中的所有属性,必须是int、String、boolean或Date类型.
	 * 默认会关闭cursor以释放资源
	 * 
	 * @param objClass
	 * @param cursor
	 * @return
	 */
	public static <T> T cursorToObject(Class<T> objClass, Cursor cursor) {
		// Reads whichever row the cursor is on now without moving it, so the caller must position
		// it first; the cursor is then closed.
		return cursorToObject(objClass, cursor, true);
	}

	/**
	 * 将cursor结果转化为对象. 注意:这里的对象中的所有属性,必须是int、String、boolean或Date类型.
	 * 
	 * @param objClass
	 * @param cursor
	 * @param closeCursor
	 * 
	 * @return
	 */
	public static <T> T cursorToObject(Class<T> objClass, Cursor cursor,
			boolean closeCursor) {
		T result = null;

		if (objClass == null || cursor == null) {
			if (closeCursor && cursor != null)
				cursor.close();
			return null;
		}

		try {
			// Needs an accessible no-argument constructor; if construction or a setter call
			// throws, the exception is printed and the method returns whatever result holds,
			// either null or a partly filled object.
			result = objClass.newInstance();

			Field dbField = null;
			Method setter = null;
			String[] columns = cursor.getColumnNames();

			for (String columnName : columns) {
				try {
					// Only fields declared by objClass itself are found, not inherited ones, and
					// the column name must equal the field name exactly; unmatched columns are
					// skipped.
					dbField = objClass.getDeclaredField(columnName);
				} catch (NoSuchFieldException e) {
					dbField = null;
				}

				if (dbField == null)
					continue;

				String setterName = toSetterName(columnName, dbField.getType());

				try {
					setter = objClass.getDeclaredMethod(setterName, dbField
							.getType());
				} catch (NoSuchMethodException e) {
					setter = null;
				}

				if (setter == null)
					continue;

				Object objValue = readColumnValue(dbField.getType(), cursor,
						columnName);
				// A null read, from a SQL NULL text value, an unparsable date or an unsupported
				// type, leaves the field at its constructor value.
				if (objValue != null) {
					setter.invoke(result, objValue);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (closeCursor)
				cursor.close();
		}

		return result;
	}

	/**
	 * 将cursor结果转化为对象列表. 注意:这里的对象中的所有属性,必须是int、String、boolean或Date类型.
	 * 
	 * @param objClass
	 * @param cursor
	 * 
	 * @return
	 */
	public static <T> List<T> cursorToList(Class<T> objClass, Cursor cursor) {
		return cursorToList(objClass, cursor, true);
	}

	/**
	 * 将cursor结果转化为对象列表. 注意:这里的对象中的所有属性,必须是int、String、boolean或Date类型.
	 * 
	 * @param objClass
	 * @param cursor
	 * @param closeCursor
	 * 
	 * @return
	 */
	public static <T> List<T> cursorToList(Class<T> objClass, Cursor cursor,
			boolean closeCursor) {
		List<T> list = new ArrayList<T>();

		if (objClass == null || cursor == null) {
			return list;
		}

		try {
			if (cursor.moveToFirst()) {
				do {
					// Passing false keeps the cursor open for the next row; an element may be null
					// if its object could not be built.
					T t = cursorToObject(objClass, cursor, false);
					list.add(t);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (closeCursor)
				cursor.close();
		}

		return list;
	}

}
