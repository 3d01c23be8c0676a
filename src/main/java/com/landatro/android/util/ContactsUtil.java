/*
 * Builds a map from contact display name to one phone number. It walks the contacts table sorted
 * by name and, for each contact flagged as having a phone, queries the phone table by contact id.
 * Hyphens are stripped, contacts without a number are left out, and an exception ends the walk,
 * keeping what was gathered so far.
 */
package com.landatro.android.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.HashMap;
import java.util.Map;

/** 通讯录工具类. */
public class ContactsUtil{
    public static Map<String, String> readContacts(Activity activity){
        // Keyed by display name, so when two contacts share a name, the one read later in name
        // order replaces the earlier entry.
        Map<String, String> result = new HashMap<String, String>();

        // 得到ContentResolver对象
        ContentResolver cr = activity.getContentResolver();
        // 取得电话本中开始一项的光标
        Cursor cursor = cr.query(Contacts.CONTENT_URI, null, null, null,
                Contacts.DISPLAY_NAME);
        // If the query returns no cursor, moveToNext throws, the catch prints it, and the method
        // returns an empty map.
        try{
            // 向下移动光标
            while(cursor.moveToNext()){
                // 取得联系人名字
                int nameFieldColumnIndex = cursor
                        .getColumnIndex(Contacts.DISPLAY_NAME);
                String name = cursor.getString(nameFieldColumnIndex);

                // 取得联系人id
                int nameFieldColumnIndex2 = cursor.getColumnIndex(Contacts._ID);
                String id = cursor.getString(nameFieldColumnIndex2);

                // 取得联系人是否有号码
                int nameFieldColumnIndex3 = cursor
                        .getColumnIndex(Contacts.HAS_PHONE_NUMBER);
                String hasPhone = cursor.getString(nameFieldColumnIndex3);
                // Reset for each contact so one without a phone never inherits the previous
                // contact's number.
                String number = "";
                // The flag is compared as the string "1". A null flag throws and ends the whole
                // walk.
                if(hasPhone.compareTo("1") == 0){// 如果联系人有电话号码
                    // 取得电话号码(有多个号码时取最后一个)
                    Cursor phones = cr.query(Phone.CONTENT_URI, null,
                            Phone.CONTACT_ID + " = " + id, null, null);
                    while(phones.moveToNext()){
                        int nameFieldColumnIndex4 = phones
                                .getColumnIndex(Phone.NUMBER);
                        number = phones.getString(nameFieldColumnIndex4);
                        // For example, "555-0100" becomes "5550100".
                        number = number.replace("-", "");
                    }
                    phones.close(); // 释放游标phones
                }

                // 只取有电话号码的联系人
                if(!"".equals(number)) result.put(name, number);
            }
        } catch(Exception e){
            // Entries added before the failure stay in the returned map.
            e.printStackTrace();
        } finally{
            // 关闭记录指针
            if(cursor != null) cursor.close();
        }

        return result;
    }
}
