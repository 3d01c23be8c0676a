/*
 * Wraps SharedPreferences writes and typed reads. Writes go through putValueEditor, which picks
 * the editor method from the value's runtime type, and each public put method commits its own
 * Editor and returns commit's result. Reads fetch the raw Object from getAll() and hand it,
 * together with a default, to DataUtil for conversion. Context overloads open a named file, or the
 * one named after the package, in mode 0.
 */
package com.landatro.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.landatro.javase.util.DataUtil;
import com.landatro.javase.util.HashMapParameters;
import com.landatro.javase.util.Parameters;

public class PreferencesUtil {
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Editor
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean putAll(final SharedPreferences sp, final String[] keys,
        final Object[] values){
        // All pairs go into one Editor and one commit, so they are written together.
        final Editor editor = sp.edit();
        putEach(editor, keys, values);
        // commit writes synchronously on the calling thread and returns false when the values
        // could not be persisted.
        return editor.commit();
    }

    /**
     * Writes one key and commits at once; putValueEditor batches several keys into one commit.
     */
    public static boolean putValue(final SharedPreferences sp, final String key, final Object value) {
        final Editor editor = sp.edit();
        putValueEditor(editor, key, value);
        return editor.commit();
    }
	/**
	 * Same as putAll; the varargs form lets callers write putValues(sp, keys, 1, true) without
	 * building an array.
	 */
	public static boolean putValues(final SharedPreferences sp, final String[] keys, final Object... values){
        final Editor editor = sp.edit();
        putEach(editor, keys, values);
        return editor.commit();
  	}

	/**
	 * Nothing is committed here; the caller commits the editor, so several calls can share one
	 * write.
	 */
	public static void putAllEditor(final Editor editor, final String[] keys, final Object... values){
		putEach(editor, keys, values);
	}


    /**
     * Keys and values pair by index: keys {"a","b"} with values {1, true} put int a=1 and boolean
     * b=true. values must be at least as long as keys or an ArrayIndexOutOfBoundsException is
     * thrown, and extra values are ignored. A null value removes its key.
     */
    public static void putEach(final Editor editor, final String[] keys, final Object[] values){
        for(int i=0;i<keys.length;i++){ putValueEditor(editor, keys[i], values[i]); }
    }

	/**
	 * Boolean, Float, Integer and Long keep their native types. Any other value is stored as
	 * String.valueOf(value), so a Double 1.5 is saved as the string "1.5". A null value removes the key.
	 */
	public static void putValueEditor(final Editor editor, final String key, final Object value){
		if(value == null)                   editor.remove(key);
		else if(value instanceof Boolean)   editor.putBoolean(key, (Boolean) value);
		else if(value instanceof Float)     editor.putFloat(key,   (Float) value);
		else if(value instanceof Integer)   editor.putInt(key,     (Integer) value);
		else if(value instanceof Long)      editor.putLong(key,    (Long) value);
		else editor.putString(key, String.valueOf(value));
	}

	/**
	 * Same as putValue2, which writes one key to the preferences file spName and commits.
	 */
	@Deprecated
	public static boolean putValue(final Context context, final String spName, final String key, final Object value){
		return putValue2(context, spName, key, value);
	}

	public static boolean putValue2(final Context context, final String spName, final String key, final Object value){
		// Mode 0 is Context.MODE_PRIVATE, the mode getParameters names explicitly.
		return putValue(context.getSharedPreferences(spName, 0), key, value);
	}

	public static boolean putValue(final Context context, final String key, final Object value){
		// The package name serves as the file name, e.g. com.example.app; the Context getters
		// without spName read the same file.
		return putValue2(context, context.getPackageName(), key, value);
	}

	public static boolean putAll(Context context, String spName, String[] keys, Object... values){
		return putAll(context.getSharedPreferences(spName, 0), keys, values);
	}

	public static boolean putAll(Context context, String[] keys, Object... values){
		// Uses the package-named file as above, with all pairs in one commit.
		return putAll(context, context.getPackageName(), keys, values);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Getter A
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static Object getValue(final SharedPreferences sp, final String key){ return sp.getAll().get(key); }

    /**
     * Every getter reads through getValue, which looks the key up in getAll(); a missing key hands
     * null to DataUtil together with the default.
     */
    public static int getInt(final SharedPreferences sp,final String key,final int defaultValue){ return DataUtil.getInt(getValue(sp, key), defaultValue); }
    /**
     * No default is passed here, so DataUtil.getInt decides the result for a missing key, while
     * the other two-argument getters pass zero or false explicitly.
     */
    public static int getInt(final SharedPreferences sp,final String key){ return DataUtil.getInt(getValue(sp, key)); }

    public static long getLong(final SharedPreferences sp,final String key,final long defaultValue){ return DataUtil.getLong(getValue(sp, key), defaultValue); }
    public static long getLong(final SharedPreferences sp,final String key){ return DataUtil.getLong(getValue(sp, key), 0L); }

    public static boolean getBoolean(final SharedPreferences sp,final String key,final boolean defaultValue){ return DataUtil.getBoolean(getValue(sp, key), defaultValue); }
    public static boolean getBoolean(final SharedPreferences sp,final String key){ return DataUtil.getBoolean(getValue(sp, key), false); }

    public static float getFloat(final SharedPreferences sp,final String key,final float defaultValue){ return DataUtil.getFloat(getValue(sp, key), defaultValue); }
    public static float getFloat(final SharedPreferences sp,final String key){ return DataUtil.getFloat(getValue(sp, key), 0.0F); }

    public static float getByte(final SharedPreferences sp,final String key,final byte defaultValue){ return DataUtil.getByte(getValue(sp, key), defaultValue); }
    public static float getByte(final SharedPreferences sp,final String key){ return DataUtil.getByte(getValue(sp, key), (byte)0); }

    public static double getDouble(final SharedPreferences sp,final String key,final double defaultValue){ return DataUtil.getDouble(getValue(sp, key), defaultValue); }
    public static double getDouble(final SharedPreferences sp,final String key){ return DataUtil.getDouble(getValue(sp, key), (double)0); }

    public static String getString(final SharedPreferences sp,final String key,final String defaultValue){ return DataUtil.getString(getValue(sp, key), defaultValue); }
 	/**
 	 * Returns the same int as getInt(sp, key), boxed as an Integer.
 	 */
 	public static Object getInt2(final SharedPreferences sp,final String key){ return DataUtil.getInt(getValue(sp, key)); }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Getter B
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static Object getValue(final Context context, final String spName, final String key){ return getValue(context.getSharedPreferences(spName, 0), key); }

    /**
     * Reads the package-named file, the one putValue(Context, key, value) writes.
     */
    public static Object getValue(Context context, String key){ return getValue(context.getSharedPreferences(context.getPackageName(), 0), key); }

    /**
     * The Getter B methods open the file spName on each call and apply the same defaults as above,
     * with int again left to DataUtil when none is given.
     */
    public static int getInt(final Context context,final String spName,final String key,final int defaultValue){ return DataUtil.getInt(getValue(context, spName, key), defaultValue); }
    public static int getInt(final Context context,final String spName,final String key){ return DataUtil.getInt(getValue(context, spName, key)); }

    public static long getLong(final Context context,final String spName,final String key,final long defaultValue){ return DataUtil.getLong(getValue(context, spName, key), defaultValue); }
    public static long getLong(final Context context,final String spName,final String key){ return DataUtil.getLong(getValue(context, spName, key), 0L); }

    public static boolean getBoolean(final Context context,final String spName,final String key,final boolean defaultValue){ return DataUtil.getBoolean(getValue(context, spName, key), defaultValue); }
    public static boolean getBoolean(final Context context,final String spName,final String key){ return DataUtil.getBoolean(getValue(context, spName, key), false); }

    public static float getFloat(final Context context,final String spName,final String key,final float defaultValue){ return DataUtil.getFloat(getValue(context, spName, key), defaultValue); }
    public static float getFloat(final Context context,final String spName,final String key){ return DataUtil.getFloat(getValue(context, spName, key), 0.0F); }

    public static double getDouble(final Context context,final String spName,final String key,final double defaultValue){ return DataUtil.getDouble(getValue(context, spName, key), defaultValue); }
    public static double getDouble(final Context context,final String spName,final String key){ return DataUtil.getDouble(getValue(context, spName, key), (double)0); }

    public static String getString(final Context context,final String spName,final String key,final String defaultValue){ return DataUtil.getString(getValue(context, spName, key), defaultValue); }
    /**
     * Passes "" as the default string.
     */
    public static String getString(final Context context,final String spName,final String key){ return DataUtil.getString(getValue(context, spName, key), ""); }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Getter C
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static int getInt(final Context context,final String key,final int defaultValue){ return DataUtil.getInt(getValue(context, key), defaultValue); }
    /**
     * Getter C mirrors Getter B on the package-named file.
     */
    public static int getInt(final Context context,final String key){ return DataUtil.getInt(getValue(context, key)); }

    public static long getLong(final Context context,final String key,final long defaultValue){ return DataUtil.getLong(getValue(context, key), defaultValue); }
    public static long getLong(final Context context,final String key){ return DataUtil.getLong(getValue(context, key), 0L); }

    public static boolean getBoolean(final Context context,final String key,final boolean defaultValue){ return DataUtil.getBoolean(getValue(context, key), defaultValue); }
    public static boolean getBoolean(final Context context,final String key){ return DataUtil.getBoolean(getValue(context, key), false); }

    public static float getFloat(final Context context,final String key,final float defaultValue){ return DataUtil.getFloat(getValue(context, key), defaultValue); }
    public static float getFloat(final Context context,final String key){ return DataUtil.getFloat(getValue(context, key), 0.0F); }

    public static double getDouble(final Context context,final String key,final double defaultValue){ return DataUtil.getDouble(getValue(context, key), defaultValue); }
    public static double getDouble(final Context context,final String key){ return DataUtil.getDouble(getValue(context, key), (double)0); }

	/**
	 * getString2 takes an explicit default; getString(context, key) passes "".
	 */
	public static String getString2(final Context context, final String key, final String defaultValue){ return DataUtil.getString(getValue(context, key), defaultValue); }
    public static String getString(final Context context,final String key){ return DataUtil.getString(getValue(context, key), ""); }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Getter D
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static byte getByte(final Context context,final String key,final byte defaultValue){ return DataUtil.getByte(getValue(context, key), defaultValue); }
    /**
     * Byte getters for Context exist only in this package-named form.
     */
    public static byte getByte(final Context context,final String key){ return DataUtil.getByte(getValue(context, key), (byte)0); }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Parameters
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static Parameters getParameters(final Context context, final String key){
        // key names the preferences file here, not an entry, and the whole map from getAll() is
        // wrapped in a HashMapParameters; MODE_PRIVATE equals the 0 used by the other methods.
        final SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return new HashMapParameters(sp.getAll());
    }

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// A Util Function
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	public static void removeKeys(final SharedPreferences sp, final String... keys){
		// All removals go into one Editor and one commit, so they land together; an absent or
		// repeated key has no extra effect.
		Editor editor = sp.edit();
		for(final String key:keys){ editor.remove(key); }
		// The commit result is not passed back to the caller.
		editor.commit();
	}

	public static void removeKeys(final Context context, final String spName, final String... keys){
		removeKeys(context.getSharedPreferences(spName, 0), keys);
	}


	public static void clearAll(final SharedPreferences sp){
		final Editor editor = sp.edit();
		// clear() empties the file on commit; no puts go with it here, so the file ends up with no
		// entries.
		editor.clear();
		editor.commit();
	}

	public static void clearAll(final Context context, final String spName){
		clearAll(context.getSharedPreferences(spName, 0));
	}
}
