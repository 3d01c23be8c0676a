package com.soldador.iwifi.fragment;

import com.soldador.iwifi.entity.WifiItem;

import java.util.Comparator;

/**
 * Sorts WifiItems by ascending distance, putting items under 0.1 (unknown distance) last.
 */
class DistanceComparator implements Comparator<WifiItem> {

    final LocationFragment.GetNearbyMerchantInfo info ;

    DistanceComparator(LocationFragment.GetNearbyMerchantInfo paramGetNearbyNFCInfo) {

        this.info = paramGetNearbyNFCInfo;
    }

    public int compare(WifiItem paramNFCItem1, WifiItem paramNFCItem2) {

        int nResult = 0;

        // Example: distances 0.0, 2.5 and 1.0 sort as 1.0, 2.5, 0.0.
        if (paramNFCItem1.distance < 0.1 && paramNFCItem2.distance < 0.1) {

            nResult = 0;

        } else if (paramNFCItem1.distance < 0.1 && paramNFCItem2.distance > 0.1) {

            nResult = 1;

        } else if (paramNFCItem1.distance > 0.1 && paramNFCItem2.distance < 0.1) {

            nResult = -1;

        } else {

            // An item at exactly 0.1 fails both strict checks and is compared by value here.
            if (paramNFCItem1.distance > paramNFCItem2.distance) {
                nResult = 1;
            } else if (paramNFCItem1.distance < paramNFCItem2.distance) {
                nResult = -1;
            }
        }

        return nResult;
    }
}
