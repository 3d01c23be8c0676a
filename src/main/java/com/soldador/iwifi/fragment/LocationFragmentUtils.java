/*
 * Picks the WifiItems the map should show for a given category id and filter id. It walks the full
 * list once and keeps matching items in their original order.
 */
package com.soldador.iwifi.fragment;

import android.util.Log;

import com.lorletec.android.lib.utils.CoordinateUtils;
import com.soldador.iwifi.entity.WifiItem;

import java.util.ArrayList;
import java.util.List;

public final class LocationFragmentUtils {

    private static final String TAG = LocationFragmentUtils.class.getSimpleName();

    /**
     * 过滤出query中子分类categoryId的wifiItem
     */
    public static List<WifiItem> filterWifiItemList(List<WifiItem> totalWifiItems, String categoryId, String filterId) {

        List<WifiItem> retrunList = new ArrayList<WifiItem>();

        Log.i(TAG, "categoryId=" + categoryId + ",filterId=" + filterId);

        for (WifiItem item : totalWifiItems) {

            // The map's markers are built from this list, index for index, so an item without a
            // valid position is left out.
            if (!CoordinateUtils.isValidCoordinate(item.latitude) || !CoordinateUtils.isValidCoordinate(item.longtitude)) {
                continue;
            }

            // Category "0" keeps every category; any other value keeps only items whose
            // categoryParentId equals it, so that field must be non-null in that case. Filter "0"
            // keeps every match, and any other filter keeps only items with hasPromotion. For
            // example, category "0" with filter "2" returns just the promoted items that have
            // valid coordinates.
            if ("0".equals(categoryId)) {

                //全部
                if ("0".equals(filterId)) {//全部
                    retrunList.add(item);
                } else if (item.hasPromotion) {//惠
                    retrunList.add(item);
                }

            } else {

                //特定的分类
                Log.i(TAG, "item.categoryParentId = " + item.categoryParentId);
                if (item.categoryParentId.equals(categoryId)) {


                    if ("0".equals(filterId)) {//全部
                        retrunList.add(item);
                    } else if (item.hasPromotion) {//惠
                        retrunList.add(item);
                    }

                }
            }
        }

        return retrunList;
    }
}
