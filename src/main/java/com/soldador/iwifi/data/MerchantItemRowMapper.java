/*
 * Maps a row of the merchant-with-last-message join into a SystemMsgDisplayItem by column
 * position. The indices 0 to 10 must match the SELECT order in
 * MessageDao.MerchantDao.getMerchantsWithLastMessage.
 */
package com.soldador.iwifi.data;

import android.database.Cursor;

import com.lorletec.android.lib.db.RowMapper;
import com.soldador.iwifi.entity.SystemMsgDisplayItem;

final class MerchantItemRowMapper implements RowMapper {


	@Override
	public Object map(Cursor cursor, int rowNum)
	{
		return mapRow(cursor, rowNum);
	}

	public SystemMsgDisplayItem mapRow(Cursor cursor, int rowNum) {
		SystemMsgDisplayItem item = new SystemMsgDisplayItem();
		item.id =  cursor.getInt(0);

		item.name = cursor.getString(1);

		item.address =  cursor.getString(2);

		item.thumbIcon = cursor.getString(3);

		item.unreadMsgCount = cursor.getInt(4);

		item.title =  cursor.getString(5);
		item.content =  cursor.getString(6);

		item.asscLinkType = cursor.getString(7);
		item.assclinkValue = cursor.getString(8);

		item.sendTime = cursor.getLong(9);
        // Index 10 holds a.lastMsgId, the last column in that query.
        // MessageDao.MessageInfoDao.deleteMessages checks it against the ids it deletes.
        item.lastMsgId = cursor.getInt(10);
		return item;
	}
}
