/*
 * Database helper for the base database, opened by default as lorletec_base.db at version 5, the
 * name and version used in DatabaseContract. It supplies no table columns or table versions, and
 * its per-table upgrade does nothing.
 */
package com.soldador.iwifi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorletec.android.lib.db.BaseDatabaseHelper;

import java.util.Map;

public class BasicsDatabaseHelper extends BaseDatabaseHelper 
{
	public static final String TAG = "LianLianBasicsDatabaseAccess";
	
	public BasicsDatabaseHelper(Context context) 
	{
		super(context, "lorletec_base.db", 5);
	}
	
	public BasicsDatabaseHelper(Context context, String dbName, int version)
	{
		super(context, dbName, version);
	}

	@Override
	protected void onUpgradeTable(SQLiteDatabase db, String tableName, int version)
	{
	}

	@Override
	protected Map<String, String[]> getTableColumns()
	{
		return null;
	}

	@Override
	protected Map<String, Integer> getTableVersions()
	{
		return null;
	}
}
