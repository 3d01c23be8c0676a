/*
 * Adds, updates and connects Wi-Fi configurations through WifiManager, and finds saved entries
 * that match a scan result or app item. Each connect path gives the configuration a priority one
 * above the highest saved one, renumbering all saved priorities once that would pass MAX_PRIORITY.
 * It then saves the list, enables the network while disabling the others, and reconnects. Matching
 * compares the quoted SSID, the BSSID when the saved entry has one, and the security string from
 * the shared SecurityHelper. Connect methods return a network id, with -1 meaning failure.
 */
package com.soldador.iwifi.service.connector;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.StringUtils;
import com.soldador.iwifi.entity.WifiItem;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WifiConnector2 {
	private static final String TAG = "Wifi Connecter";
	/**
	 * Ceiling above which priorities are renumbered by reprioritize instead of being raised
	 * further.
	 */
	private static final int MAX_PRIORITY = 99999;

	public static final SecurityHelper securityHelper = SecurityHelper.create();

	/**
	 * Reapplies security and password to an existing configuration, moves it to top priority and
	 * updates it in place. disconnect is called before enableNetwork so that reconnect joins the
	 * new top network.
	 */
	public static int connectConfiguration(Context context, WifiManager manager,
			WifiConfiguration configuration,
			String password, int maxSaveTime) {
		String security = securityHelper.getSecurityType(configuration);
		securityHelper.applySecurity(configuration, security, password);

		// Example: a highest saved priority of 99999 gives 100000, which exceeds MAX_PRIORITY, so
		// reprioritize renumbers n entries to 0..n-1 and returns n, one above all of them.
		int priority = getMaxPriority(manager) + 1;
		if (priority > MAX_PRIORITY) {
			priority = reprioritize(manager);
		}
		configuration.priority = priority;

		int networkId = -1;
		networkId = manager.updateNetwork(configuration);

		if (networkId == -1 || !manager.saveConfiguration()) {
			return -1;
		}

		manager.disconnect();
		// Passing true to enableNetwork disables the other saved networks, so only this one is
		// tried.
		if (!manager.enableNetwork(networkId, true)
				|| !manager.reconnect()) {
			return -1;
		}

		return networkId;
	}

	/**
	 * Builds a new configuration from the item's SSID, quoted by StringUtils.toConfigSsid and
	 * pinned to its mac as BSSID, and adds it with top priority before enabling it.
	 */
	public static int addAndConnect(Context context, WifiManager manager, WifiItem scanResult, String password, int maxSaveTime) {
		String security = String.valueOf(scanResult.security);

		int networkId = -1;
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = StringUtils.toConfigSsid(scanResult.ssid);
		config.BSSID = scanResult.mac;

		securityHelper.applySecurity(config, security, password);

		int priority = getMaxPriority(manager) + 1;
		if (priority > MAX_PRIORITY) {
			priority = reprioritize(manager);
		}
		config.priority = priority;

		try {
			networkId = manager.addNetwork(config);
			if (networkId != -1 && manager.saveConfiguration()) {
				if (!manager.enableNetwork(networkId, true)
						|| !manager.reconnect()) {
					networkId = -1;
				}

			}
		} catch (NullPointerException e) {
			Logger.e("test", "Weird!! Really!! What's wrong??", e);
			networkId = -1;
		}

		return networkId;
	}

	public static int connectScanResult(Context context, WifiManager manager,
			ScanResult result, String password, int maxSaveTime) {

		int networkId = -1;

		String security = securityHelper.getScanResultSecurity(result);

		// Make sure we don't save too many configurations.
		if (securityHelper.requiresPassword(security)) {
			trimSavedNetworks(manager, maxSaveTime);
		}

		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quoteSsid(result.SSID);
		config.BSSID = result.BSSID;

		securityHelper.applySecurity(config, security, password);

		try {
			networkId = manager.addNetwork(config);
		} catch (NullPointerException e) {
			Logger.e(TAG, "Weird!! Really!! What's wrong??", e);
		}

		if (networkId == -1 || !manager.saveConfiguration()) {
			return -1;
		}

		// Re-reads the stored entry from the saved list, because the locally built object does not
		// carry the networkId that addNetwork returned, and enableAndConnect enables by
		// config.networkId.
		config = findSameConfiguration(manager, config, security);
		if (config == null) {
			return -1;
		}

		return enableAndConnect(context, manager, config, true);
	}

	/**
	 * Raises config to top priority, writes it with updateNetwork and saves, then enables it
	 * exclusively and reconnects. Unlike connectConfiguration, it neither changes security nor
	 * calls disconnect first.
	 */
	public static int enableAndConnect(Context context, WifiManager manager,
			WifiConfiguration config, boolean isConfiged) {

		int newPriority = config.priority;
		newPriority = getMaxPriority(manager) + 1;
		if (newPriority > MAX_PRIORITY) {
			newPriority = reprioritize(manager);
		}
		config.priority = newPriority;

		int networkId = -1;
		networkId = manager.updateNetwork(config);
		if (networkId == -1 || !manager.saveConfiguration()) {
			return networkId;
		}

		// Enables by config.networkId, so config must already be a saved entry.
		if (!manager.enableNetwork(config.networkId, true)
				|| !manager.reconnect()) {
			return -1;
		}

		return networkId;
	}

	private static void sortByPriority(List<WifiConfiguration> configurations) {
		Collections.sort(configurations, new PriorityComparator());
	}

	/**
	 * Walks the saved list from highest priority down, counting only entries whose security
	 * requires a password, and removes each one from the maxSaveTime-th onward. Example: with
	 * maxSaveTime 10, the nine highest secured entries stay and the tenth and lower are removed.
	 * Returns true when nothing was removed or when the save succeeds.
	 */
	private static boolean trimSavedNetworks(WifiManager manager, int maxSaveTime) {
		List<WifiConfiguration> configurations = manager.getConfiguredNetworks();
		if (null == configurations) {
			return true;
		}
		sortByPriority(configurations);
		boolean modified = false;
		int tempCount = 0;
		for (int i = configurations.size() - 1; i >= 0; i--) {
			WifiConfiguration config = configurations.get(i);
			String security = securityHelper.getSecurityType(config);
			if (securityHelper.requiresPassword(security)) {
				tempCount++;

				if (tempCount >= maxSaveTime) {
					manager.removeNetwork(config.networkId);
					modified = true;
				}
			}
		}
		return modified ? manager.saveConfiguration() : true;
	}

	/**
	 * Sorts saved networks by priority and renumbers them 0..size-1, keeping their relative order,
	 * then saves. Returns size so the caller's network sits just above them.
	 */
	private static int reprioritize(WifiManager manager) {
		List<WifiConfiguration> configurations = manager.getConfiguredNetworks();
		sortByPriority(configurations);
		int size = configurations.size();
		for (int i = 0; i < size; i++) {
			WifiConfiguration config = configurations.get(i);
			config.priority = i;
			manager.updateNetwork(config);
		}
		manager.saveConfiguration();
		return size;
	}

	/**
	 * Returns the highest saved priority, floored at 0; a null or empty list gives 0, so the first
	 * network added gets priority 1.
	 */
	private static int getMaxPriority(WifiManager manager) {
		List<WifiConfiguration> configs = manager.getConfiguredNetworks();
		int pri = 0;
		if (configs == null) {
			return pri;
		}
		for (WifiConfiguration config : configs) {
			if (config.priority > pri) {
				pri = config.priority;
			}
		}
		return pri;
	}

	/**
	 * Matches on quoted SSID and security string only; result.mac must be non-null but is not
	 * compared. Returns the first match in saved-list order.
	 */
	public static WifiConfiguration findConfiguration(WifiManager manager, WifiItem result) {
		String ssid = quoteSsid(result.ssid);
		// quoteSsid yields an empty string only for a null or empty SSID.
		if (ssid.length() == 0) {
			return null;
		}

		if (result.mac == null) {
			return null;
		}

		List<WifiConfiguration> configurations = manager.getConfiguredNetworks();

		if (configurations != null) {
			for (WifiConfiguration configuration : configurations) {
				if (configuration.SSID != null && ssid.equals(configuration.SSID)) {
					String security = securityHelper.getSecurityType(configuration);
					if (String.valueOf(result.security).equals(security)) {
						return configuration;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 按ssid、mac（已保存配置带有BSSID时）和安全类型共同查找已保存的配置
	 */
	public static WifiConfiguration findMatchingConfiguration(WifiManager manager, WifiItem result,
			String password) {
		// The password argument is compared with the saved entry's security type, so callers pass
		// the item's security string there.
		if (TextUtils.isEmpty(result.ssid) || TextUtils.isEmpty(result.mac)) {
			return null;
		}

		String ssid = quoteSsid(result.ssid);
		List<WifiConfiguration> configurations = manager.getConfiguredNetworks();
		if (null == configurations) {
			return null;
		}
		for (WifiConfiguration configuration : configurations) {
			if (configuration.SSID != null && ssid.equals(configuration.SSID)) {
				// A saved entry without a BSSID matches any mac; one with a BSSID must equal
				// result.mac exactly, including case.
				if (configuration.BSSID != null && !result.mac.equals(configuration.BSSID)) {
					continue;
				}
				String security = securityHelper.getSecurityType(configuration);
				if (password.equals(security)) {
					return configuration;
				}
			}
		}

		return null;
	}

	/**
	 * 根据扫描的结果查找对应保存的网络配置
	 */
	public static WifiConfiguration findConfigurationForScan(WifiManager manager, ScanResult scanResult, String security) {
		String ssid = quoteSsid(scanResult.SSID);
		if (ssid.length() == 0) {
			return null;
		}

		String bssid = scanResult.BSSID;
		if (bssid == null) {
			return null;
		}

		// When no security is given, it is derived from the scan result through SecurityHelper.
		if (security == null) {
			security = securityHelper.getScanResultSecurity(scanResult);
		}
		List<WifiConfiguration> configurations = manager.getConfiguredNetworks();
		if (null == configurations) {
			return null;
		}
		for (WifiConfiguration configuration : configurations) {
			if (configuration.SSID != null && ssid.equals(configuration.SSID)) {
				if (configuration.BSSID != null && !bssid.equals(configuration.BSSID)) {
					continue;
				}
				String singleSecurity = securityHelper.getSecurityType(configuration);
				if (security.equals(singleSecurity)) {
					return configuration;
				}
			}
		}

		return null;
	}

	/**
	 * Finds the saved entry equivalent to a locally built config, whose SSID must already be
	 * quoted and non-null. The BSSID filter applies only when both sides have one.
	 */
	public static WifiConfiguration findSameConfiguration(WifiManager manager,
			WifiConfiguration config, String security) {
		String ssid = config.SSID;
		if (ssid.length() == 0) {
			return null;
		}

		String bssid = config.BSSID;
		if (security == null) {
			security = securityHelper.getSecurityType(config);
		}
		List<WifiConfiguration> configurations = manager.getConfiguredNetworks();
		if (null == configurations) {
			return null;
		}
		for (WifiConfiguration c : configurations) {
			if (c.SSID != null && ssid.equals(c.SSID)) {
				if (c.BSSID != null && bssid != null
						&& !bssid.equals(c.BSSID)) {
					continue;
				}

				if (security.equals(securityHelper.getSecurityType(c))) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * Wraps the SSID in double quotes unless it already starts and ends with one, and returns an
	 * empty string for null or empty input. Example: MyNet becomes "MyNet", "MyNet" stays
	 * unchanged, and a single quote character is wrapped into three quotes because len is 0.
	 */
	public static String quoteSsid(String ssid) {
		String s;
		if (TextUtils.isEmpty(ssid)) {
			s = "";
		} else {

			int len = ssid.length() - 1;
			if (len <= 0 || ssid.charAt(0) != '"' || ssid.charAt(len) != '"') {
				s = "\"" + ssid + "\"";
			} else {
				s = ssid;
			}
		}
		return s;
	}
}
