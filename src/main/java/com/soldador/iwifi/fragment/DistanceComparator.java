/*
 * Orders WifiItems by distance, nearest first, but puts items with a distance below 0.1 after all
 * the others.
 */
package com.soldador.iwifi.fragment;

import com.soldador.iwifi.entity.WifiItem;

import java.util.Comparator;

class DistanceComparator implements Comparator<WifiItem> {

    final LocationFragment.GetNearbyMerchantInfo info ;

    DistanceComparator(LocationFragment.GetNearbyMerchantInfo info) {

        this.info = info;
    }

    public int compare(WifiItem lhs, WifiItem rhs) {

        int nResult = 0;

        // For example, 0.05 against 2.0 gives 1, so 2.0 sorts first, and two items both under 0.1
        // tie at 0. An item at exactly 0.1 matches none of the first three branches and is
        // compared by plain distance.
        if (lhs.distance < 0.1 && rhs.distance < 0.1) {

            nResult = 0;

        } else if (lhs.distance < 0.1 && rhs.distance > 0.1) {

            nResult = 1;

        } else if (lhs.distance > 0.1 && rhs.distance < 0.1) {

            nResult = -1;

        } else {

            if (lhs.distance > rhs.distance) {
                nResult = 1;
            } else if (lhs.distance < rhs.distance) {
                nResult = -1;
            }
        }

        return nResult;
    }
}
