/*
 * Loads a Typeface from a font file in the context's assets, with fontFilePath relative to the
 * assets root.
 */
package com.landatro.android.util;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceUtil {
	
	public static  Typeface createTypeface(Context cxt,String fontFilePath){
		return Typeface.createFromAsset(cxt.getAssets(), fontFilePath);
	}
	
	
}
