/*
 * Closes the category or filter popup on any touch while it is showing, resets both dropdown icons
 * and drops the popup reference.
 */
package com.soldador.iwifi.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.soldador.iwifi.R;

class PopupDismissTouchListener implements View.OnTouchListener {

    final LocationFragment fragment;

    PopupDismissTouchListener(LocationFragment fragment) {

        this.fragment = fragment;
    }

    public boolean onTouch(View v, MotionEvent event) {

        if (fragment.popupwindow != null && fragment.popupwindow.isShowing()) {
            fragment.popupwindow.dismiss();
            fragment.mImgMerchantCategoryLogo.setImageResource(R.drawable.icon_gray_dropdown);
            fragment.mImgMerchantFilerLogo.setImageResource(R.drawable.icon_gray_dropdown);
            fragment.popupwindow = null;
        }

        // Returning false leaves the touch unconsumed, so the view still handles it.
        return false;
    }
}
