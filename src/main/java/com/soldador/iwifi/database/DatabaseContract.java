/*
 * Holds the names, versions, column definitions and SQL text for the app's SQLite databases. Each
 * table class gives its table name, column name constants, a CREATE_COLUMNS array of "name type"
 * definitions, and queries built from those constants. TABLE_SCHEMAS maps table names to column
 * arrays and is what BusinessDatabaseHelper returns, so a new table must also be added in the
 * static block. Queries containing ? take bound arguments, and the DELETE_BY_IDS_SQL strings carry
 * a token that callers replace with an id list.
 */
package com.soldador.iwifi.database;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库名称、版本及表结构定义
 */

public final class DatabaseContract 
{
    /**
     * Preference key under which AssetFileCopier stores the base database version it last copied.
     */
    public static final String VERSION_PREF_KEY = "database_base_version";

	/**
     * 基础库名称
     */
    public static final String BASE_DB_NAME = "lorletec_base.db";
    /**
     * 业务库名称的前缀
     */
    public static final String BUSINESS_DB_PREFIX = "lorletec_business";
    /**
     * 数据库文件的后缀
     */
    public static final String DB_SUFFIX = ".db";
    
    public static final String TRACK_DB_NAME = "lorletec_user_track.db";
    
    /**
     * Compared with the stored preference in AssetFileCopier; raising it makes needsDatabaseUpdate
     * true for any lower stored value.
     */
    public static final int BASE_DB_VERSION = 5;

    public static final int BUSINESS_DB_VERSION = 5;
    
    public static final int TRACK_DB_VERSION = 5;

    /**
     * 空白的UUID
     */
    public static final String NULL_UUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Mutable HashMap filled once in the static block below; keys are table names and values are
     * column definitions.
     */
    public static final Map<String, String[]> TABLE_SCHEMAS = new HashMap<String, String[]>();

    /**
     * Runs when the class loads, so all three schemas are in the map before TABLE_SCHEMAS can be
     * read.
     */
    static 
    {
        TABLE_SCHEMAS.put(MerchantTable.TABLE_NAME, MerchantTable.CREATE_COLUMNS);
        TABLE_SCHEMAS.put(SystemMessageTable.TABLE_NAME, SystemMessageTable.CREATE_COLUMNS);
        TABLE_SCHEMAS.put(SystemMessageActionTable.TABLE_NAME, SystemMessageActionTable.CREATE_COLUMNS);
    }

    /**
     * 关注的商家
     */
    public static final class MerchantTable
    {
        public static final String TABLE_NAME = "t_merchant_info";
        public static final String COLUMN_ID 				= "id";
        public static final String COLUMN_NAME 				= "name";
        public static final String COLUMN_ADDRESS 			= "address";
        public static final String COLUMN_THUMBNAIL_PATH 	= "thumbnailPath";
        public static final String COLUMN_LAST_MSG_ID 		= "lastMsgId";
        public static final String COLUMN_UNREAD_MSG_COUNT 	= "unreadMsgCount";

        /**
         * Each entry is a "name type" definition; id is the integer primary key and unreadMsgCount
         * starts at 0.
         */
        public static final String[] CREATE_COLUMNS = 
        {
            COLUMN_ID 				+ " INTEGER PRIMARY KEY ",
            COLUMN_NAME 			+ " TEXT",//商家名称
            COLUMN_ADDRESS 			+ " TEXT",//商家地址
            COLUMN_THUMBNAIL_PATH 	+ " TEXT",//商家缩略图
            COLUMN_LAST_MSG_ID		+ " INTEGER ",
            COLUMN_UNREAD_MSG_COUNT	+ " INTEGER default 0 "
        };
        
        /**
         * Joins each merchant to its last message on lastMsgId = message id, newest send time
         * first. Because this is an inner join, merchants whose lastMsgId matches no message are
         * left out.
         */
        public static final String SELECT_WITH_LAST_MSG_SQL =
            "SELECT  a." + COLUMN_ID + " as id , " +
            "a." + COLUMN_NAME + " as name , " +
            "a." + COLUMN_ADDRESS + " as address, " +
            "a." + COLUMN_THUMBNAIL_PATH + " as thumbnailPath , " +
            "a." + COLUMN_UNREAD_MSG_COUNT + " as unreadMsgCount, " +
            "b." + SystemMessageTable.COLUMN_TITLE + " as title,  " +
            "b." +  SystemMessageTable.COLUMN_CONTENT + " as content , " +
            "b." +  SystemMessageTable.COLUMN_ASSC_LINK_TYPE + " as asscLinkType, " +
            "b." +  SystemMessageTable.COLUMN_ASSC_LINK_VALUE + " as assclinkValue , " +
            "b." + SystemMessageTable.COLUMN_SEND_TIME + " as sendTime, " +
            "a." + COLUMN_LAST_MSG_ID + " as lastMsgId " +
            " FROM " + TABLE_NAME + " AS a," + SystemMessageTable.TABLE_NAME + " as b" + " WHERE" +
            " a." + COLUMN_LAST_MSG_ID + " = " +"b." + SystemMessageTable.COLUMN_ID +  
            " order by b." + SystemMessageTable.COLUMN_SEND_TIME + " desc";
    }

    /**
     * 关注商家的系统消息Table
     */
    public static final class SystemMessageTable
    {
        public static final String TABLE_NAME 			    	= "t_system_message_info";
        public static final String COLUMN_ID 			   	 	= "id";
        public static final String COLUMN_TITLE				 	= "title";
        public static final String COLUMN_CONTENT  			 	= "content";
        public static final String COLUMN_ASSC_LINK_TYPE    	= "asscLinkType";
        public static final String COLUMN_ASSC_LINK_VALUE		= "assclinkValue";
        public static final String COLUMN_SEND_TIME		 		= "sendTime";
        public static final String COLUMN_MSG_IMAGE		 		= "msgImage";
        public static final String COLUMN_MERCHANT_ID			= "merchantId";
        public static final String COLUMN_MSG_STATUS			= "msgStatus";
  

        /**
         * Lists one merchant's messages together with that merchant's name, address and thumbnail,
         * newest first; the single ? binds the merchant id.
         */
        public static final String    SELECT_WITH_MERCHANT_SQL =
            "SELECT  a." + COLUMN_ID + " as id , " +
            "a." + COLUMN_TITLE + " as title , " +
            "a." + COLUMN_CONTENT + " as content, " +
            "a." + COLUMN_ASSC_LINK_TYPE + " as asscLinkType , " +
            "a." + COLUMN_ASSC_LINK_VALUE + " as assclinkValue, " +
            "a." + COLUMN_MSG_IMAGE + " as msgImage , " +
            "a." + COLUMN_SEND_TIME + " as sendTime , " +
            "b." + MerchantTable.COLUMN_NAME + " as name, " +
            "b." + MerchantTable.COLUMN_ADDRESS + " as address , " +
            "b." + MerchantTable.COLUMN_THUMBNAIL_PATH + " as thumbnailPath " + 
            " FROM " + TABLE_NAME + " AS a"+
            "," + MerchantTable.TABLE_NAME + " as b" + " WHERE a." + COLUMN_MERCHANT_ID + "=?" +
            " and a." + COLUMN_MERCHANT_ID + " = " +"b." + MerchantTable.COLUMN_ID + " order by a." + SystemMessageTable.COLUMN_SEND_TIME + " desc ";
        
        /**
         * Ids of one merchant's messages whose msgStatus is 0, the column default; ? binds the
         * merchant id.
         */
        public static final String SELECT_UNREAD_IDS_SQL = "SELECT " +" " +COLUMN_ID +" "+ " FROM " + TABLE_NAME + " " +
        		"WHERE " + COLUMN_MERCHANT_ID + "=? and  " + COLUMN_MSG_STATUS + " = 0";
        
        /**
         * The &&ID_LISST&& token must be replaced with the ids before running; for example, ids 3
         * and 7 give IN (3,7).
         */
        public static final String DELETE_BY_IDS_SQL = "delete  from " +TABLE_NAME +" " +  "WHERE id IN (&&ID_LISST&&)";

        /**
         * Latest message of one merchant, chosen by highest id rather than send time; limit 1
         * returns at most one row.
         */
        public static final String SELECT_LATEST_SQL =
                "SELECT " + COLUMN_ID +"," + COLUMN_TITLE + ", " + COLUMN_CONTENT+"," +
                   COLUMN_ASSC_LINK_TYPE + "," + COLUMN_ASSC_LINK_VALUE + "," + COLUMN_SEND_TIME+","+COLUMN_MSG_IMAGE +
                   " FROM " + TABLE_NAME +
                   " WHERE " + COLUMN_MERCHANT_ID + "=? " +
                    " order by "+COLUMN_ID +" desc limit 1";

        /**
         * msgStatus defaults to 0 on insert, which is the value SELECT_UNREAD_IDS_SQL looks for.
         */
        public static final String[] CREATE_COLUMNS =
        {
            COLUMN_ID + " INTEGER PRIMARY KEY ",
            COLUMN_TITLE + " TEXT",
            COLUMN_CONTENT + " TEXT",
            COLUMN_ASSC_LINK_TYPE + " TEXT",
            COLUMN_ASSC_LINK_VALUE + " TEXT",
            COLUMN_MSG_IMAGE + " TEXT",
            COLUMN_SEND_TIME + " INTEGER",
            COLUMN_MERCHANT_ID + " INTEGER",
            COLUMN_MSG_STATUS + " INTEGER default 0 "
        };
    }
    
    /**
     * 消息动作保存
     */
    public static final class SystemMessageActionTable
    {
        public static final String TABLE_NAME 			    	= "t_system_message_action_info";
        public static final String COLUMN_ID 			   	 	= "id";
        public static final String COLUMN_USER_ID 				= "userId";
        public static final String COLUMN_MSG_ID			 	= "msgId";
        public static final String COLUMN_STATUS  			 	= "status";
        public static final String COLUMN_CREATE_TIME			= "creatTime";
        /**
         * Returns at most ten actions, oldest create time first.
         */
        public static final String SELECT_UNSENT_SQL =
                "SELECT " + COLUMN_ID +","+ COLUMN_USER_ID +","+ COLUMN_MSG_ID +","+ COLUMN_STATUS+" " +
                        "from " + TABLE_NAME +" " +
                        "order by "+COLUMN_CREATE_TIME+" asc limit 10";
        public static final String DELETE_BY_IDS_SQL =
                "DELETE FROM " + TABLE_NAME +" " +  "WHERE " + COLUMN_ID + " IN (&&ID_LISST&&)";
        /**
         * The second entry holds two definitions joined by a comma; SQLite column names ignore
         * case, so userID matches COLUMN_USER_ID.
         */
        public static final String[] CREATE_COLUMNS =
                {
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ",
                        "userID INTEGER"+","+COLUMN_MSG_ID + " INTEGER",
                        COLUMN_STATUS + " INTEGER",
                        COLUMN_CREATE_TIME + " INTEGER"};
    }

}
