/*
 * Maps a row of the message-by-merchant join into a SystemMsgDisplayItem by column position.
 * Indices 0 to 9 must follow the SELECT order in MessageDao.MessageInfoDao.getMessagesByMerchant.
 */
package com.soldador.iwifi.data;

import android.database.Cursor;

import com.lorletec.android.lib.db.RowMapper;
import com.soldador.iwifi.entity.SystemMsgDisplayItem;

final class MessageItemRowMapper implements RowMapper {


	@Override
	public Object map(Cursor cursor, int rowNum)
	{
		return mapRow(cursor, rowNum);
	}

	public SystemMsgDisplayItem mapRow(Cursor cursor, int rowNum) {
		SystemMsgDisplayItem item = new SystemMsgDisplayItem();
		item.id =  cursor.getInt(0);
		item.title =  cursor.getString(1);
		item.content =  cursor.getString(2);
		item.asscLinkType = cursor.getString(3);
		item.assclinkValue = cursor.getString(4);
		item.msgImage = cursor.getString(5);
		item.sendTime = cursor.getLong(6);

		// Columns 7 to 9 come from the joined t_merchant_info row. unreadMsgCount and lastMsgId
		// are never set by this mapper.
		item.name = cursor.getString(7);

		item.address =  cursor.getString(8);
		item.thumbIcon = cursor.getString(9);

		return item;
	}


}
