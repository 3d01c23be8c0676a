/*
 * Turns one row of the action-table query into a SystemMessageActionItem: map hands off to mapRow,
 * which reads columns by position only.
 */
package com.soldador.iwifi.data;

import android.database.Cursor;

import com.lorletec.android.lib.db.RowMapper;
import com.soldador.iwifi.entity.SystemMessageActionItem;

final class ActionItemRowMapper implements RowMapper {


	@Override
	public Object map(Cursor cursor, int rowNum)
	{
		return mapRow(cursor, rowNum);
	}

	public SystemMessageActionItem mapRow(Cursor cursor, int rowNum) {
		SystemMessageActionItem item = new SystemMessageActionItem();
		// Indices 0 to 3 must follow the SELECT order id, userId, msgId, status used by
		// MessageDao.ActionDao.getActions.
		item.id =  cursor.getInt(0);
		item.userid =  cursor.getInt(1);
		item.msgId =  cursor.getInt(2);
		item.status =  cursor.getInt(3);
		return item;
	}


}
