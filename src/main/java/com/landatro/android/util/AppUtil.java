/*
 * Adds nothing to BaseUtil and exposes its members under this name.
 */
package com.landatro.android.util;

public class AppUtil extends BaseUtil{
}
