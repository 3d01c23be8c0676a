/*
 * Database helper whose tables come from DatabaseContract.TABLE_SCHEMAS, opened at version 5 under
 * a file name built from the given business id. It logs the name it builds, returns no table
 * versions and leaves per-table upgrade empty.
 */
package com.soldador.iwifi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorletec.android.lib.db.BaseDatabaseHelper;
import com.lorletec.android.lib.utils.Logger;

import java.util.Map;

/**
 * Helper for one business database per id, for example id 42 gives "lorletec_business_42.db".
 */
public class BusinessDatabaseHelper extends BaseDatabaseHelper {

    private static final String TAG = BusinessDatabaseHelper.class.getSimpleName();

    public BusinessDatabaseHelper(Context context, int lorletecBizId) {
        // The name pieces mirror DatabaseContract.BUSINESS_DB_PREFIX and DB_SUFFIX, with an
        // underscore added, and 5 matches BUSINESS_DB_VERSION; change them together.
        super(context, "lorletec_business_" + lorletecBizId + ".db", 5);
        Logger.log(TAG, "创建的数据库名称是:" + "lorletec_business_" + lorletecBizId + ".db");
    }

    @Override
    protected void onUpgradeTable(SQLiteDatabase db, String tableName, int version) {
    }

    @Override
    protected Map<String, String[]> getTableColumns() {
        return DatabaseContract.TABLE_SCHEMAS;
    }

    @Override
    protected Map<String, Integer> getTableVersions() {
        return null;
    }
}
