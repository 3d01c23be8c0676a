/*
 * Turns the cursor's current row into one object; queryList passes the zero-based row index as
 * rowNum.
 */
package com.lorletec.android.lib.db;

import android.database.Cursor;

/**
 * 把游标的当前行映射为一个对象
 */
public interface RowMapper<T> {

    T map(Cursor cursor, int rowNum);
}
