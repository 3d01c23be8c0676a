/*
 * Declares a callback that receives a new width and height together.
 */
package com.soldador.iwifi.util;

public interface SizeChangeListener {
    void onSizeChanged(int width, int height);
}
