/*
 * Adds nothing and exposes the CheckBoxUtil and ViewUtil helpers under this name.
 */
package com.landatro.android.util;

public class CheckableUtil extends CheckBoxUtil{
}
