/*
 * Local SQLite storage for system messages, the merchants that sent them, and a queue of
 * per-message actions. Three static nested DAOs share one database through getDatabase.
 * MessageInfoDao upserts messages into t_system_message_info. MerchantDao upserts merchants into
 * t_merchant_info, each pointing at its newest stored message via lastMsgId. ActionDao writes
 * action rows into t_system_message_action_info, hands them out ten at a time and deletes them by
 * id. Multi-statement methods wrap their work in beginTransaction, setTransactionSuccessful and
 * endTransaction, so a failure part way rolls back every write.
 */
package com.soldador.iwifi.data;

import android.content.ContentValues;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorletec.android.lib.utils.StringUtils;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.database.BusinessDatabaseHelper;
import com.soldador.iwifi.entity.MerchantInfoEntity;
import com.soldador.iwifi.entity.SystemMessageActionItem;
import com.soldador.iwifi.entity.SystemMessageEntity;
import com.soldador.iwifi.entity.SystemMsgDisplayItem;

import java.util.Collections;
import java.util.List;

public class MessageDao {


	/**
	 * Fetches the helper from the application singleton on every call instead of caching it.
	 */
	private static BusinessDatabaseHelper getDatabase(){

		return  LorletecApplication.getInstance().getDatabase();

	}

	public static class ActionDao{
		/**
		 * One lock shared by every ActionDao write, so inserts and deletes on the action table do
		 * not interleave. getActions reads without taking it.
		 */
		private  static Object lock = new Object();
		public static List<SystemMessageActionItem> getActions(){

			List<SystemMessageActionItem> emptyList = Collections.emptyList();

			// Returns at most the ten oldest actions by creatTime. The column order must stay in
			// step with ActionItemRowMapper.
			final List<SystemMessageActionItem>  divList = getDatabase().queryList(
					"SELECT id,userId,msgId,status from t_system_message_action_info order by creatTime asc limit 10",
					new ActionItemRowMapper());
			return  divList;

		}

		/**
		 * Joins the ids with commas, e.g. ["3","7"] gives "3,7" and "DELETE ... IN (3,7)". The ids
		 * go into the SQL text unquoted, so each must be a numeric string. Returns false only when
		 * execSQL throws.
		 */
		public static boolean deleteActions(List<String> ids){

			synchronized(lock){
				if(ids == null || ids.size() < 0){
					return  true;
				}

				StringBuilder idsBuilder = new StringBuilder();
				for(String id : ids){
					idsBuilder.append(id+",");

				}
				// 去掉最后一个,
				if(idsBuilder.toString().endsWith(",")){
					idsBuilder.deleteCharAt(idsBuilder.length()-1);
				}
				final String idId_list = idsBuilder.toString();
				// replaceAll treats the placeholder as a regex, but it contains no metacharacters,
				// so it matches literally.
				final String sql =  "DELETE FROM t_system_message_action_info WHERE id IN (&&ID_LISST&&)"
						. replaceAll("&&ID_LISST&&",idId_list);

				try{
					getDatabase().execSQL(sql);
				}catch(Exception e){
					return false;
				}


				return  true;
			}

		}

		/**
		 * A null action returns true without writing anything, so true does not prove a row was
		 * inserted. False means insert threw. No id is put, leaving it to the table.
		 */
		public static boolean saveAction(SystemMessageActionItem action, long creatTime){
			synchronized(lock){
				if(action != null){
					ContentValues values = new ContentValues();

					values.put("userId",action.userid);
					values.put("msgId",action.msgId);
					values.put("status",action.status);
					values.put("creatTime",creatTime);

					try{
						getDatabase().insert("t_system_message_action_info",values);
						return  true;
					}catch(Exception e){
						e.printStackTrace();
						return  false;
					}
				}

				return  true;
			}
		}
		/**
		 * Expects a JSON object with an "id" array. For example {"id":[5,9]} inserts two rows for
		 * the current user, with msgId 5 and 9, status 1 and one shared creatTime. Any exception,
		 * such as a missing "id" key, returns early. The finally block still ends the transaction
		 * uncommitted, so none of the inserts stay.
		 */
		public static void syncActions(String actionIds){
			synchronized(lock){
				if(StringUtils.isNotEmpty(actionIds)){
					try {
						getDatabase().beginTransaction();
						JSONObject json = JSONObject.parseObject(actionIds);
						String idsJSON = json.getJSONArray("id").toJSONString();

						List<Integer> ids = (List<Integer>) JSON.parseArray(idsJSON, Integer.class);
						if(ids != null && ids.size() > 0){
							// Seconds since the epoch, the same unit updateActionStatus uses.
							long creatTime = System.currentTimeMillis()/1000;
							final int userId = UserPrefs.getUserId(LorletecApplication
									.getInstance());
							// One ContentValues is reused and cleared at the start of each
							// iteration so no key carries over.
							ContentValues valuse = new ContentValues();
							for(Integer id : ids){
								valuse.clear();
								valuse.put("userId",userId);
								valuse.put("msgId",id);
								valuse.put("status", 1);
								valuse.put("creatTime",creatTime);

								getDatabase().insert("t_system_message_action_info", valuse);
							}

							// Only reached when at least one id was parsed. Otherwise
							// endTransaction ends an empty transaction.
							getDatabase().setTransactionSuccessful();
						}
					} catch (Exception e) {
						return;
					}finally{
						getDatabase().endTransaction();
					}
				}

			}
		}

		/**
		 * Marks every message of a merchant as read and queues one action row per message that was
		 * unread, with the given status. Example: merchant 4 with unread messages 11 and 12 gets
		 * msgStatus 1 on all its messages and two action rows, msgId 11 and 12. If anything
		 * throws, the return is false and both the mark and the inserts roll back.
		 */
		public static boolean updateActionStatus( int merchantId, int userId, int status){

			synchronized(lock){
				long creatTime = System.currentTimeMillis()/1000;
				try {
					getDatabase().beginTransaction();
					List<String[]> readList = null;
					// Must run before markAsRead, because afterwards no row of this merchant still
					// has msgStatus 0.
					readList = MessageInfoDao.getUnreadIds(merchantId);
					if(readList != null && readList.size() > 0){
						MessageInfoDao.markAsRead(merchantId);
						ContentValues valuse = new ContentValues();
						for(String[] _item : readList){
							valuse.clear();
							// Each array from getUnreadIds holds the message id in element 0.
							if(_item != null && _item.length > 0){
								valuse.put("userId",userId);
								valuse.put("msgId",_item[0]);
								valuse.put("status",status);
								valuse.put("creatTime",creatTime);
								getDatabase().insert("t_system_message_action_info", valuse);
							}

						}

					}
					getDatabase().setTransactionSuccessful();
				} catch (Exception e) {
					return false;
				}finally{
					getDatabase().endTransaction();
				}
				return true;

			}
		}

	}

	public static class MessageInfoDao{
		/**
		 * Upserts each message by id and commits once for the whole list. Returns true only after
		 * a committed, non-empty batch. A null or empty list returns false without touching the
		 * database, and an exception returns false after rollback.
		 */
		public static boolean saveMessages(List<SystemMessageEntity> messagesList){

			if(messagesList != null && messagesList.size() > 0){
				ContentValues values = new ContentValues();

				try {
					getDatabase().beginTransaction();

					int count;
					for(SystemMessageEntity message : messagesList){


						// One COUNT query per message decides between update and insert.
						count = getDatabase().queryInt("SELECT COUNT(id) FROM t_system_message_info WHERE id=?", String.valueOf(message.id));

						values.clear();
						values.put("title", message.title);
						values.put("content", message.content);
						values.put("asscLinkType", message.asscLinkType);
						values.put("assclinkValue", message.assclinkValue);
						values.put("msgImage", message.msgImage);
						values.put("sendTime", Long.valueOf(message.sendTime));
						values.put("merchantId", Long.valueOf(message.merchantId));

						// Every saved message is set back to unread (0), including one that
						// already existed and was read. markAsRead later sets it to 1.
						values.put("msgStatus", 0);

						if(count > 0){
							getDatabase().update("t_system_message_info", values," id=?",String.valueOf(message.id));
						}else{
							// id is added only on insert, since an update matches the row by id in
							// its WHERE clause.
							values.put("id", message.id);
							getDatabase().insert("t_system_message_info", values);
						}
					}

					getDatabase().setTransactionSuccessful();

					return true;

				} catch (Exception e) {
					e.printStackTrace();

				}finally{
					getDatabase().endTransaction();
				}
				return false;
			}

			return false;

		}

        /**
         * Deletes messages by id, then repairs merchants whose lastMsgId pointed at a deleted
         * message. Each such merchant points at its newest remaining message, or is removed if
         * none remain. Example: deleting ["8","15"] when merchant 3 has lastMsgId 15 and remaining
         * messages 12 and 10 (newest first) sets lastMsgId to 12. Exceptions are swallowed and the
         * whole change rolls back.
         */
        public static void deleteMessages(List<String> idsList){

            if(idsList == null || idsList.size() == 0){
                return;
            }
            StringBuilder idsBuilder = new StringBuilder();
            // Each id is followed by "&&" so the loop below can search for lastMsgId + "&&".
            StringBuilder markedBuilder = new StringBuilder();
            for(String id : idsList){
                idsBuilder.append(id+",");
                markedBuilder.append(id+"&&");
            }
            // 去掉最后一个,
            if(idsBuilder.toString().endsWith(",")){
                idsBuilder.deleteCharAt(idsBuilder.length()-1);
            }
            final String idId_list = idsBuilder.toString();
            final String sql =  "delete "+" from t_system_message_info WHERE id IN (&&ID_LISST&&)"
                    . replaceAll("&&ID_LISST&&",idId_list);

            try{
                getDatabase().beginTransaction();
                // 获取最新的一条消息并更新
                // (read before the delete: the list joins each merchant on its last message)
                List<SystemMsgDisplayItem> latestMessageList = MerchantDao.getMerchantsWithLastMessage();
                getDatabase().execSQL(sql);
                if(latestMessageList != null && latestMessageList.size() > 0){
                    for(SystemMsgDisplayItem msgItem : latestMessageList){
                        if(markedBuilder.toString().contains(msgItem.lastMsgId+"&&")){
                            Log.i("delete_message","该id已经被删除，需要重新进行更新");
                            // Runs after the delete inside the same transaction, so it sees only
                            // surviving messages. Element 0 is the newest by sendTime.
                            List<SystemMsgDisplayItem> displayList = MessageDao.MessageInfoDao.getMessagesByMerchant(msgItem.id);
                            if(displayList == null || displayList.size() == 0){
                                MerchantDao.deleteMerchant(msgItem.id);
                            }else{
                                MerchantDao.updateLastMessage(msgItem.id, displayList.get(0));
                            }

                        }

                    }
                }
                getDatabase().setTransactionSuccessful();
            }catch(Exception e){

            }finally{
                getDatabase().endTransaction();
            }
        }


		/**
		 * Highest message id stored locally.
		 */
		public static int getMaxId(){
			final int maxId = getDatabase().queryInt(
					"SELECT MAX(id) FROM t_system_message_info");
			return maxId;
		}
		/**
		 * Newest first, joined to the merchant row for name, address and thumbnail. Because the
		 * join is inner, messages without a t_merchant_info row are left out. The ten columns must
		 * match MessageItemRowMapper's order.
		 */
		public static List<SystemMsgDisplayItem> getMessagesByMerchant(int merchantId){
			List<SystemMsgDisplayItem> emptyList = Collections.emptyList();
			final List<SystemMsgDisplayItem>  divList = getDatabase()
					.queryList("SELECT  a.id as id , a.title as title , a.content as content, a.asscLinkType as asscLinkType , a.assclinkValue as assclinkValue, a.msgImage as msgImage , a.sendTime as sendTime , b.name as name, b.address as address , b.thumbnailPath as thumbnailPath  FROM t_system_message_info AS a,t_merchant_info as b WHERE a.merchantId=? and a.merchantId = b.id order by a.sendTime desc "
							, new MessageItemRowMapper(), String.valueOf(merchantId));

			return  divList;
		}

		/**
		 * Only messages with msgStatus 0. Each array carries the id in element 0.
		 */
		public static List<String[]> getUnreadIds(int merchantId){

			List<String[]> emptyList = Collections.emptyList();
			final List<String[]>  divList = getDatabase()
					.queryStringArrays("SELECT  id  FROM t_system_message_info WHERE merchantId=? and  msgStatus = 0", String.valueOf( merchantId));

			return  divList;
		}
		/**
		 * 根据商家ID标记该商家的消息已读
		 * @param merchantId
		 */
		public static void markAsRead(int merchantId){
			// Ids of zero or below are ignored without error. Otherwise every message of the
			// merchant is set to msgStatus 1.
			if(merchantId > 0){
				ContentValues values = new ContentValues();
				values.put("msgStatus", 1);

				getDatabase().update("t_system_message_info", values," merchantId=? ", String.valueOf(merchantId));
			}


		}


	}

	public static class MerchantDao{

		/**
		 * Same upsert-by-COUNT pattern as saveMessages. lastMsgId and unreadMsgCount are
		 * overwritten from the given entities. Returns true only after a committed, non-empty
		 * batch, and false for null, empty or failed input.
		 */
		public static boolean saveMerchants(List<MerchantInfoEntity> merchantsList){

			if(merchantsList != null && merchantsList.size() > 0){
				ContentValues values = new ContentValues();

				try {
					getDatabase().beginTransaction();
					int count;
					for(MerchantInfoEntity merchant : merchantsList){

						count = getDatabase().queryInt("SELECT COUNT(id) FROM t_merchant_info WHERE id=?", String.valueOf(merchant.id));

						values.clear();
						values.put("name", merchant.name);
						values.put("address", merchant.address);
						values.put("thumbnailPath", merchant.thumbIcon);
						values.put("lastMsgId", Long.valueOf(merchant.lastMsgId));

						values.put("unreadMsgCount", merchant.unreadMsgCount);

						if(count > 0){
							getDatabase().update("t_merchant_info", values," id=?",String.valueOf(merchant.id));
						}else{
							values.put("id", Long.valueOf(merchant.id));
							getDatabase().insert("t_merchant_info", values);
						}
					}

					getDatabase().setTransactionSuccessful();

					return true;

				} catch (Exception e) {
					e.printStackTrace();

				}finally{
					getDatabase().endTransaction();
				}
				return false;
			}

			return false;
		}

		/**
		 * Inner join on lastMsgId, so a merchant whose last message is not stored locally is left
		 * out. Results are ordered by that message's sendTime, newest first.
		 */
		public static List<SystemMsgDisplayItem> getMerchantsWithLastMessage(){

			List<SystemMsgDisplayItem> emptyList = Collections.emptyList();
			final List<SystemMsgDisplayItem>  divList = getDatabase()
					.queryList("SELECT  a.id as id , a.name as name , a.address as address, a.thumbnailPath as thumbnailPath , a.unreadMsgCount as unreadMsgCount, b.title as title,  b.content as content , b.asscLinkType as asscLinkType, b.assclinkValue as assclinkValue , b.sendTime as sendTime, a.lastMsgId as lastMsgId  FROM t_merchant_info AS a,t_system_message_info as b WHERE a.lastMsgId = b.id order by b.sendTime desc" , new MerchantItemRowMapper());

			return  divList;

		}
        public static void deleteMerchant(int id){
            // The int id is concatenated into the SQL, so the text is always numeric. Exceptions
            // reach the caller, which in deleteMessages rolls back.
            String sql = "DELETE FROM t_merchant_info WHERE id = "+id;
            getDatabase().execSQL(""+sql);
        }
        /**
         * 更新某个商家信息的lastId
         * @param id
         * @param maxItem
         */
        public static void updateLastMessage(int id , SystemMsgDisplayItem maxItem){

            ContentValues values = new ContentValues();
            // Only lastMsgId changes. unreadMsgCount is left as it was.
            values.put("lastMsgId", maxItem.id);

            getDatabase().update("t_merchant_info", values," id=?", String.valueOf(id));
        }

		/**
		 * A negative id returns false without a query. Zero is accepted and updates only a row
		 * with id 0, if one exists. False also means the update threw.
		 */
		public static boolean clearUnreadCount(int merchantId){
			boolean result = true;
			if(merchantId < 0){
				return false;
			}
			ContentValues values = new ContentValues();

			values.put("unreadMsgCount", 0);
			try{
				getDatabase().update("t_merchant_info", values," id=? ", String.valueOf(merchantId));
			}catch(Exception e){
				result = false;
			}
            return result;
		}
	}
}
