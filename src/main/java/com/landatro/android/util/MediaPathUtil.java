/*
 * Queries the DATA column for a media URI and returns the first row's file path. It returns null
 * when the query yields no cursor or no rows.
 */
package com.landatro.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaPathUtil{
    /** 通过Uri查询媒体文件的路径. */
    public static String getPathFromUri(Context context, Uri uri){
        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(uri, proj, null, null, null);

            if(cursor == null || !cursor.moveToFirst()){
                return null;
            }

            return cursor.getString(cursor.getColumnIndex(proj[0]));
        } finally{
            // Closes the cursor on every path, including the early null return.
            if(cursor != null) cursor.close();
        }
    }
}
