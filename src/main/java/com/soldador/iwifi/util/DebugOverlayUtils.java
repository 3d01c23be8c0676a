/*
 * Marks non-release builds with a label in the top-right corner of an activity's content frame
 * naming the URL environment. showDebugOverlay adds the label and returns it. The caller hands
 * that view to hideDebugOverlay, which removes it from whatever parent holds it, so the two calls
 * work as a pair.
 */
package com.soldador.iwifi.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorletec.android.lib.common.LibConstant;

/**
 * 显示标示当前环境的界面: a small label on test builds naming the server environment.
 */
public class DebugOverlayUtils {

    /**
     * Adds the label to the activity's content and returns it; a release build shows nothing and
     * gets null.
     */
    public static View showDebugOverlay(Activity activity) {
        // In a release build this returns before any view is created.
        if (LibConstant.urlType == LibConstant.UrlType.RELEASE) {
            return null;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return null;
        }
        TextView label = new TextView(activity);
        label.setText(LibConstant.urlType.getDisplayName());
        label.setTextColor(Color.WHITE);
        // The colour is ARGB with alpha 0x80, so the label's red background is half-transparent.
        label.setBackgroundColor(0x80FF0000);
        // The padding is in pixels, not dp.
        label.setPadding(8, 4, 8, 4);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        content.addView(label, lp);
        return label;
    }

    public static void hideDebugOverlay(Activity activity, View view) {
        // A null view, such as show's release result, or a view already removed is ignored, so
        // hiding twice does nothing more.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
