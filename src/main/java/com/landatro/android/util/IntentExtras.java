/*
 * Reads typed extras from the intent that started an activity. When there is no extras bundle it
 * returns a fallback: null for strings, objects and lists, -1 for int and false for boolean.
 */
package com.landatro.android.util;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public class IntentExtras{
    public static String getStringExtra(Activity activity, String key){
        // Only this getter catches exceptions; the others let them propagate.
        try{
            Bundle extras = activity.getIntent().getExtras();
            if(extras != null) return extras.getString(key);
        } catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static int getIntExtra(Activity activity, String key){
        Bundle extras = activity.getIntent().getExtras();
        // -1 appears only when there is no bundle. A key missing from an existing bundle gives
        // Bundle's default of 0.
        return (extras != null) ? extras.getInt(key) : -1;
    }

    public static <T> T getSerializableExtra(Activity activity, String key, Class clazz){
        Bundle bundle = activity.getIntent().getExtras();
        // The unchecked cast means a wrong T fails with ClassCastException at the caller's
        // assignment.
        return (bundle != null) ? (T) bundle.getSerializable(key) : null;
    }

    public static boolean getBooleanExtra(Activity activity, String key){
        Bundle extras = activity.getIntent().getExtras();
        return (extras != null) ? extras.getBoolean(key) : false;
    }

    public static ArrayList<String> getStringArrayListExtra(Activity activity, String key){
        Bundle extras = activity.getIntent().getExtras();
        return (extras != null) ? extras.getStringArrayList(key) : null;
    }
}
