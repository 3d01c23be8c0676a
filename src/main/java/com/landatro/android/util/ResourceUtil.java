/*
 * Looks up resources by name instead of by generated id: each getter resolves name and type to an
 * id with Resources.getIdentifier, then reads the value through the matching Resources method. The
 * first group searches the context's own package, and the second takes a packageName but still
 * reads through the context's Resources.
 */
package com.landatro.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

/**
 * Resource Obtaining Util
 *
 */
public class ResourceUtil {
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// A - Get getResources(); anyID in the package context.
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	public static Resources getResources(Context context){ return context.getResources(); }

	public static int getIdentifier(Context context,String name,String defType,String defPackage){
		// getIdentifier returns 0 when nothing matches, and the Resources getters throw
		// Resources.NotFoundException for id 0, so a mistyped name fails at the read rather than
		// here.
		return getResources(context).getIdentifier(name,defType,defPackage);
	}
	public static int getIdentifier(Context context,String name,String defType){
		// The context's own package fills defPackage, e.g. name "app_name" with type "string"
		// finds the app's R.string.app_name.
		return getResources(context).getIdentifier(name,defType,context.getPackageName());
	}

	/**
	 * stringArrayType and intArrayType are both "array" because string and integer arrays share
	 * one resource type; the getter called decides how the items are read.
	 */
	public static final String stringArrayType = "array";
	public static String[] getStringArray(Context context, String name){
		return getResources(context).getStringArray(getIdentifier(context, name, stringArrayType));
	}

	public static final String stringType = "string";
	/**
	 * formatArgs fill format placeholders, e.g. a resource "Hello %1$s" with the argument "World"
	 * gives "Hello World".
	 */
	public static String getString(Context context, String name, Object... formatArgs){
		return getResources(context).getString(getIdentifier(context, name, stringType), formatArgs);
	}

	public static final String boolType = "bool";
	public static boolean getBoolean(Context context, String name){
		return getResources(context).getBoolean(getIdentifier(context, name, boolType));
	}

	public static final String integerType = "integer";
	public static int getInteger(Context context, String name){
		return getResources(context).getInteger(getIdentifier(context, name, integerType));
	}

	public static final String intArrayType = "array";
	public static int[] getIntArray(Context context, String name){
		return getResources(context).getIntArray(getIdentifier(context, name, intArrayType));
	}

	public static final String colorType = "color";
	public static int getColor(Context context, String name){
		// Returns the color as a packed ARGB int.
		return getResources(context).getColor(getIdentifier(context, name, colorType));
	}

	public static final String drawableType = "drawable";
	public static Drawable getDrawable(Context context, String name){
		return getResources(context).getDrawable(getIdentifier(context, name, drawableType));
	}

	public static final String xmlType = "xml";
	/** Returns an XmlResourceParser, you should call its close() after using it. */
	public static XmlResourceParser getXml(Context context, String name){
		return getResources(context).getXml(getIdentifier(context, name, xmlType));
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Find siblings in the package context.
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	public static String[] getStringArray(Context context,String packageName, String name){
		// packageName only changes where the identifier is searched; the value is still read from
		// this context's Resources.
		return getResources(context).getStringArray(getIdentifier(context, name, stringArrayType, packageName));
	}

	public static String getString(Context context,String packageName, String name, Object... formatArgs){
		return getResources(context).getString(getIdentifier(context, name, stringType, packageName), formatArgs);
	}

	public static boolean getBoolean(Context context,String packageName, String name){
		return getResources(context).getBoolean(getIdentifier(context, name, boolType, packageName));
	}

	public static int getInteger(Context context,String packageName, String name){
		return getResources(context).getInteger(getIdentifier(context, name, integerType, packageName));
	}

	public static int[] getIntArray(Context context,String packageName, String name){
		return getResources(context).getIntArray(getIdentifier(context, name, intArrayType, packageName));
	}

	public static int getColor(Context context,String packageName, String name){
		return getResources(context).getColor(getIdentifier(context, name, colorType, packageName));
	}

	public static Drawable getDrawable(Context context,String packageName, String name){
		return getResources(context).getDrawable(getIdentifier(context, name, drawableType, packageName));
	}

	public static XmlResourceParser getXml(Context context,String packageName, String name){
		return getResources(context).getXml(getIdentifier(context, name, xmlType, packageName));
	}
}
