/*
 * Sorts saved Wi-Fi configurations in ascending priority order for Collections.sort by returning
 * the difference of the two priority values.
 */
package com.soldador.iwifi.service.connector;

import android.net.wifi.WifiConfiguration;

import java.util.Comparator;

final class PriorityComparator implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByPriority((WifiConfiguration) lhs,
				(WifiConfiguration) rhs);
	}

	public int compareByPriority(WifiConfiguration configuration0,
			WifiConfiguration configuration1) {
		if (configuration0 == null && configuration1 == null) {
			return 0;
		}
		// Example: priorities 3 and 7 give -4, so the priority-3 entry sorts first.
		return configuration0.priority - configuration1.priority;
	}
}
