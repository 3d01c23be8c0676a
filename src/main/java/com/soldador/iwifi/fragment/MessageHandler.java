/*
 * Reacts to messages sent to the fragment's handler. A message with what 0 redraws the map, while
 * 10 and 20 apply a choice from the category or filter popup, reading the chosen index from the
 * "selIndex" data. Other codes are ignored.
 */
package com.soldador.iwifi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.soldador.iwifi.R;

class MessageHandler extends Handler {

    final LocationFragment fragment;

    MessageHandler(LocationFragment fragment) {

        super();
        this.fragment = fragment;
    }

    public void handleMessage(Message message) {

        int nSelCategoryIndex;
        Bundle bundle = message.getData();
        switch (message.what) {
            case 0:
                // When displayAll is set, the whole wifiItemList is drawn around aLocation;
                // otherwise only updateMapHotpots runs.
                if (!this.fragment.displayAll) {
                    this.fragment.updateMapHotpots();
                } else {
                    this.fragment.updateMapDisplay(this.fragment.wifiItemList, this.fragment.aLocation);
                }
                break;

            //选择了具体分类
            case 10:
                nSelCategoryIndex = bundle.getInt("selIndex");
                // Picking the index that is already selected skips the refresh, but the popup is
                // still closed and both dropdown icons are reset. popupwindow must be non-null
                // here.
                if (fragment.nCategorySelectedIndex != nSelCategoryIndex) {
                    fragment.nCategorySelectedIndex = nSelCategoryIndex;
                    fragment.mTxtMerchantCategoryTag.setText(fragment.merchantCategorieslist.get(fragment.nCategorySelectedIndex).typeName);
                    fragment.refreshMapAndList();
                }

                fragment.popupwindow.dismiss();

                fragment.mImgMerchantCategoryLogo.setImageResource(R.drawable.icon_gray_dropdown);
                fragment.mImgMerchantFilerLogo.setImageResource(R.drawable.icon_gray_dropdown);
                break;

            //选择了过滤条件
            case 20:
                nSelCategoryIndex = bundle.getInt("selIndex");
                if (fragment.nFilterSelectedIndex != nSelCategoryIndex) {
                    // Only the filter index changes here; the category label keeps its text.
                    fragment.nFilterSelectedIndex = nSelCategoryIndex;
                    fragment.refreshMapAndList();
                }

                fragment.popupwindow.dismiss();

                fragment.mImgMerchantCategoryLogo.setImageResource(R.drawable.icon_gray_dropdown);
                fragment.mImgMerchantFilerLogo.setImageResource(R.drawable.icon_gray_dropdown);
                break;
            default:
                break;
        }
    }
}
