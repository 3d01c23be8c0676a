/*
 * Shows the list of nearby hotspots and keeps it in step with the phone's current Wi-Fi
 * connection. A header view at the top shows the connection state. The hotspots come from a Wi-Fi
 * service callback in three ways: a direct pull on every resume (initWifiModule), scan-result
 * broadcasts handled by WifiReceiver, and connection or safety events that WifiEventRelay passes
 * to WifiStatusListener. The hotspot whose BSSID matches the system's current connection is marked
 * as connected and moved to the top of the list. Both listeners are registered in onCreateView and
 * removed in onDestroyView. mConnectingItem holds the hotspot last handed to the stat service
 * until a connection result clears it.
 */
package com.soldador.iwifi.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletec.android.lib.utils.VersionUtils;
import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.StringUtils;
import com.landatro.android.util.ViewUtil;
import com.soldador.iwifi.R;
import com.soldador.iwifi.adapter.WifiListAdapter2;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.base.LorletecBaseFragment;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.controls.dialog.LorletecDialog;
import com.soldador.iwifi.controls.view.BottomBarView;
import com.soldador.iwifi.controls.view.WifiHeaderView;
import com.soldador.iwifi.entity.MerchantPromotionItem;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.event.EventListener;
import com.soldador.iwifi.event.WifiEventRelay;
import com.soldador.iwifi.service.IWifiServiceCallback;
import com.soldador.iwifi.service.connector.WifiConnectState;
import com.soldador.iwifi.service.monitor.KeepAliveThread;
import com.soldador.iwifi.util.ActivityNavigator;
import com.soldador.iwifi.util.ToastUtil;
import com.soldador.iwifi.util.WifiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 显示无线热点列表
 */
public class WifiFragment extends LorletecBaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener
{
	private static final String TAG = WifiFragment.class.getSimpleName();
	/**
	 * Receives the relayed connection-result and safety-detection events; it is created in
	 * onCreateView before register() passes it to WifiEventRelay.
	 */
	private WifiStatusListener wifiStatusListener = null;
	private WifiReceiver wifiReceiver = null;
	/**
	 * Looked up from the application context; asked whether Wi-Fi is on and for the current
	 * connection's BSSID, SSID and RSSI.
	 */
	private WifiManager wifiManager = null;
	/**
	 * Hotspot most recently passed to addWifiItem, by a tap or by the auto-connect broadcast. A
	 * later code-1 result with the same SSID may open its merchant page, and codes 0 and 1 reset
	 * it to null.
	 */
	private WifiItem mConnectingItem = null;
	/**
	 * True only while the 2-second delayed merchant-page navigation is pending; the posted
	 * Runnable resets it.
	 */
	boolean bEnterMerchantPage = false;

	/**
	 * Bound to the looper of the thread that constructs the fragment; posts the delayed merchant
	 * navigation.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Kept so that repeated prompts reuse one dialog; the dialog's button sets it back to null, so
	 * the next prompt builds a fresh dialog.
	 */
	LorletecDialog hintDialog = null;
	
	/**
	 * Limits the lookup-code-8 dialog in handleWifiHotpotList to once per fragment instance; the
	 * safety-status path does not check this flag.
	 */
	private boolean bFirstCreated = true;

	

	/**
	 * 后台未获取结果时，返回的<unknown ssid>的ssid
	 */
	private static final Pattern INVALID_WIFI_SSID_PATTERN = Pattern
			.compile("^<unknown\\s+ssid>$");

	@Override
	protected int getFragmentLayoutId()
	{
		return R.layout.fragment_wifi;
	}

	/**
	 * register() needs both listener objects, so the manager, listener and receiver are created
	 * before it runs, and all of this happens before the base class builds the view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState)
	{
		wifiManager = (WifiManager) getFragmentActivity()
				.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		
		wifiStatusListener = new WifiStatusListener();
		wifiReceiver = new WifiReceiver();
		
		register();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void initComponents(View view)
	{
		// 初始化
		super.initComponents(view);

		//加速一次
		changeScannedInterval(true);

		
		//扫描二维码
		ViewUtil.setOnClickListener(view, R.id.img_scan, this);
		//通知(喇叭)
		ViewUtil.setOnClickListener(view, R.id.img_horn, this);
		//打开WIFI
		ViewUtil.setOnClickListener(view, R.id.btn_open_wifi, this);
		//去发现附近
		ViewUtil.setOnClickListener(view, R.id.btn_go_nearby, this);

		
		lstWifi=(ListView)view.findViewById(R.id.lst_wifi);
		
		//设置overscroll
		//本人所需版本>=2.3
		if (VersionUtils.hasGingerbread()) {
			// Over-scroll modes only exist from API 9 (Gingerbread), hence the version check and
			// the @TargetApi annotation.
			lstWifi.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	
		//WIFI打开时，显示当前的状态
		lytWifiSwitch = view.findViewById(R.id.lyt_wifi_switch);
		//WIFI没打开时，显示当前状态
		lytWifiWithout=view.findViewById(R.id.lyt_wifi_without);

		//默认不显示
		lytWifiWithout.setVisibility(View.GONE);

		//仅是图片
		imgSwitchOpen = (ImageView) view.findViewById(R.id.img_switch);
		//打开WIFI或正在打开WIFI
		txtSwitchTip = (TextView) view.findViewById(R.id.txt_switch_tip);
		// ListView最上面显示的Header
		wifiHeaderView = new WifiHeaderView(getFragmentActivity());
		// The header is added before setAdapter and cannot be selected. It takes list position 0,
		// so onItemClick subtracts the header count to get the adapter index.
		lstWifi.addHeaderView(wifiHeaderView, null, false);
		// The adapter starts with no items; handleWifiHotpotList fills it later.
		listAdapter=new WifiListAdapter2(getFragmentActivity(),null);
		lstWifi.setAdapter(listAdapter);
		lstWifi.setOnItemClickListener(this);

		// Calling the lazy getter caches mWifiServiceCallback early once the application has a
		// service.
		if(getWifiServiceCallback()!=null){
			try {
				// 预先获取服务回调
				getWifiServiceCallback();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_scan:
			// Scanning requires a login; logged-out users go to registration instead.
			if (!UserPrefs.isLoggedIn(getFragmentActivity())) {
				ActivityNavigator.openRegister(getFragmentActivity(), false);
			}
			else {
				// isFirstOpenScan is an in-memory flag, so the help page shows once per fragment
				// instance; after that the capture screen opens directly.
				if (isFirstOpenScan) {
					ActivityNavigator.openScanHelp(getFragmentActivity());
					isFirstOpenScan = false;
				}
				else {
					ActivityNavigator.openCaptureFromFragment(WifiFragment.this);
				}
			}
			break;
		case R.id.img_horn:
			ActivityNavigator.openNotice(getFragmentActivity());
			break;
		case R.id.btn_open_wifi:
			openWifi();
			break;
		case R.id.btn_go_nearby:
			ActivityNavigator.openMain(getFragmentActivity(),BottomBarView.PageItem.LOCATION,false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// 获取WifiItem
		WifiItem item = listAdapter.getItem(
				// 需要减去HeaderView的数量
				position - lstWifi.getHeaderViewsCount());

		// Tapping the connected item opens its merchant content. Tapping any other item hands it
		// to the stat service through addWifiItem and remembers it, and notifyConnectStatusChanged
		// later compares that item by SSID.
		if (item.bConnected) {
			Logger.debug(TAG, "跳转到商户主页");


			// With a promotion, its fields are copied into a MerchantPromotionItem (isRecommended
			// false, status -1) for the activity-detail screen; without one, the plain merchant
			// detail opens.
			if (item.promotion != null) {

				MerchantPromotionItem promotion = new MerchantPromotionItem();
				promotion.promotionId = item.promotion.id;
				promotion.promotionTitle = item.promotion.title;
				promotion.promotionContent = item.promotion.content;
				promotion.promotionImg = item.promotion.imageUrl;
				promotion.isRecommended = false;
				promotion.promotionStartTime = item.promotion.startTime;
				promotion.promotionEndTime = item.promotion.endTime;
				promotion.status = -1;
				
				ActivityNavigator.openMerchantActivityDetail(getFragmentActivity(),
						promotion, item.merchantName, null, null);

			} else {
				ActivityNavigator.openMerchantDetail(
						getFragmentActivity(), item);

			}
		} else {
			// mConnectingItem is set only after addWifiItem returns. If addWifiItem throws a
			// RemoteException, the previous value is kept and nothing is reported.
			try {
				LorletecApplication.getInstance().getStatService().addWifiItem(item);
				mConnectingItem = item;
			} catch (RemoteException e) {
			}
		}


	}

	/**
	 * @param i
	 * @return
	 */
	private String FormatIP(int i) {
		return Formatter.formatIpAddress(i);
	}

	@Override
	public void onResume() {
		super.onResume();

		if(wifiHeaderView!=null){
			// The auth prompt is hidden on every resume, before the list is refreshed.
			wifiHeaderView.showAuthPrompt(false);
		}
		// Wifi打开或正在打开，检测当前的WifiManager的状态，显示热点列表
		initWifiModule();
	}

	@Override
	public void onDestroyView() {
		// Removes the listeners first, then sends the service state 1 to undo the state 2 sent in
		// initComponents.
		unregister();
		changeScannedInterval(false);
		super.onDestroyView();
	}

	/**
	 * 注册Wifi模块
	 */
	private void register() {
		Logger.debug(TAG, "register");
		// Three app-defined actions: Wi-Fi state change, a scanned-hotspot list and an
		// auto-connect request. WifiReceiver.onReceive dispatches on the action string.
		IntentFilter filter = new IntentFilter();
		//WIFI状态改变
		filter.addAction("soldador.wifi.state.changed");
		filter.addAction("soldador_scanned_wifi_hotpots_items");
		filter.addAction("soldador_auto_connection_wifi");
		filter.setPriority(100);
		// From Android 13 (TIRAMISU) a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getFragmentActivity().registerReceiver(wifiReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getFragmentActivity().registerReceiver(wifiReceiver, filter);
		}
		// The same listener handles both relayed event names, and unregister removes it from both.
		WifiEventRelay.getInstance().addListener(
				"soldador.current.connected.wifi.result",
				wifiStatusListener);

		WifiEventRelay.getInstance().addListener(
				"soldador.wifi.safety.detection.status",
				wifiStatusListener);

	}

	private void unregister() {
		Logger.debug(TAG, "unregister");
		if (wifiReceiver != null) {
			getFragmentActivity().unregisterReceiver(wifiReceiver);
		}
		if (wifiStatusListener != null) {
			WifiEventRelay.getInstance().removeListener(
					"soldador.current.connected.wifi.result",
					wifiStatusListener);
			WifiEventRelay.getInstance().removeListener(
					"soldador.wifi.safety.detection.status",
					wifiStatusListener);
		}
	}

	/**
	 * 改变扫描频率
	 * 
	 * @param bScannedFast
	 */
	private void changeScannedInterval(boolean bScannedFast) {
		Logger.debug(TAG, "changeScannedInterval bScannedFast = "
				+ bScannedFast);
		try {
			// true maps to state 2 and false to state 1. Any exception, including the one a null
			// callback causes, is printed and ignored, so with no service the scan rate stays as
			// it was.
			getWifiServiceCallback().notifyState(bScannedFast ? 2 : 1);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 检查wifi设备打开状态 当打开时，获取热点列表 当关闭时，显示打开wifi的开关
	 */
	private void initWifiModule() {
		// With Wi-Fi on, the open-Wi-Fi panel is hidden and the list is pulled from the service.
		// If the callback is not available yet, the pull is tried once more after 200 ms on the
		// base fragment's handler, and not again.
		if (wifiManager.isWifiEnabled()) {
			lytWifiSwitch.setVisibility(View.GONE);
			if (getWifiServiceCallback() != null) {
				try {

					Logger.debug("wifiList","从后端获取热点开始");
					List<WifiItem> list=getWifiServiceCallback().getWifiItems();

					handleWifiHotpotList(list, true);
					Logger.debug("wifiList","从后端获取热点成功，大小是："+list.size());
				} catch (Exception e) {
				}

			} else {
				super.getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getWifiServiceCallback() != null) {
							try {
								Logger.debug("scannedList","从后端获取热点开始 in Runnable");
								List<WifiItem> list=getWifiServiceCallback().getWifiItems();
								handleWifiHotpotList(list, true);
								Logger.debug("scannedList","从后端获取热点成功 in Runnable，大小是："+list.size());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, 200);
			}
		}
		else {
			// With Wi-Fi off only the switch panel is shown; the list and header keep their last
			// contents.
			lytWifiSwitch.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 是否提示公司进行权限限制
	 * 
	 * @param list
	 * @return
	 */
	private boolean isPromptUserWifiProhibited(List<WifiItem> list) {
		// Looks only at the first item. If its trimmed SSID is exactly the pattern's placeholder
		// (case-sensitive, any run of whitespace between the words), it returns true. A null or
		// empty list returns false.
		boolean bPromptUserWifiProhibited = false;
		if (list != null && list.size() > 0) {
			WifiItem wifi = list.get(0);
			if (wifi.ssid != null
					&& INVALID_WIFI_SSID_PATTERN.matcher(wifi.ssid
							.trim()).find()) {
				bPromptUserWifiProhibited = true;
			}
		}
		return bPromptUserWifiProhibited;
	}

	/**
	 * Rebuilds the adapter list and the header from a fresh scan and the system's current
	 * connection. Every item's bConnected is reset. An item whose MAC or merchant MAC list matches
	 * the current BSSID is inserted at index 0 and marked connected; the others keep scan order.
	 * Example: scan [A,B,C] with only B matching gives [B,A,C]. If all three matched, each would
	 * go to index 0 in turn, ending as [C,B,A], with C as currentConnectionItem.
	 */
	final void handleWifiHotpotList(List<WifiItem> list, boolean bBackendLoad) {

		Logger.debug(TAG, "处理接收到的列表数据");

		WifiInfo currentConnectionInfo = null;
		WifiItem currentConnectionItem = null;
		boolean bConnectionExist = false;
		boolean bExpand = true;

		currentConnectionInfo = wifiManager.getConnectionInfo();
		// Connection state comes from the live WifiInfo, not from the scan, so a network that is
		// connected but missing from the scan still gets a header.
		bConnectionExist = WifiUtils.isWifiConnected(currentConnectionInfo);


		if (list != null && list.size() > 0) {
			// A placeholder SSID only triggers a toast; the list is processed as usual.
			if (isPromptUserWifiProhibited(list)) {

				ToastUtil.showToastInternal(getFragmentActivity(), "建议检查是否有安全软件限制联连使用Wi-Fi",
						0);
			}
			// 循环找到已连接的热点并置顶
			List<WifiItem> wifiConnectedList = null;
			wifiConnectedList = new ArrayList<WifiItem>();
			for (WifiItem wifiItem : list) {
				wifiItem.bConnected = false;
				if (bConnectionExist) {
					String targetBSSID = currentConnectionInfo.getBSSID();
					Logger.debug("mac_test", "目前连接的wifi的mac地址是:"+targetBSSID);
					if (!TextUtils.isEmpty(targetBSSID)
							&& findMatchedMacAddress(wifiItem, targetBSSID)) {
						wifiConnectedList.add(0, wifiItem);
						wifiItem.bConnected = true;
						// bExpand false means some scanned item matched the connection; it selects
						// the first header branch below.
						bExpand = false;
						currentConnectionItem = wifiItem;
					} else {
						wifiConnectedList.add(wifiItem);
					}

				} else {
					wifiConnectedList.add(wifiItem);
				}
			}
			boolean bLoggedIn = UserPrefs.isLoggedIn(getFragmentActivity());
			// update header view at first
			if (bExpand == false) {
				Logger.debug(TAG, "公司热点已经被连接,ssid=" + currentConnectionInfo.getSSID());

				String targetSsid = WifiUtils
						.stripQuotes(currentConnectionInfo.getSSID());

				int nCode = -1;
				try {
					// nCode stays -1 if the lookup throws, including when the callback is null. -1
					// falls to the default case and leaves the header untouched.
					nCode = getWifiServiceCallback().lookupCode(targetSsid, currentConnectionInfo.getBSSID());
				}
				catch (Exception e) {
				}

				// Logged-out users get mode 3 whatever the code. Codes 0 and 6 map to modes 5 and
				// 3, and codes 7 and 8 both map to mode 4, the same mapping WifiStatusListener
				// uses for safety status.
				if (!bLoggedIn) {
					wifiHeaderView.showMode(currentConnectionItem, 3);
				} else {
				switch (nCode) {
				case 0:
					wifiHeaderView.showMode(currentConnectionItem, 5);
					break;
				case 6:
					wifiHeaderView.showMode(currentConnectionItem, 3);
					break;
				case 7:
					wifiHeaderView.showMode(currentConnectionItem, 4);
					break;
				case 8:
					wifiHeaderView.showMode(currentConnectionItem, 4);

					// Only the first code-8 result per fragment shows the dialog; later refreshes
					// skip it.
					if (bFirstCreated) {
						bFirstCreated = false;
						displayPromptDialog();
					}
					break;
				default:
					break;
				}
				}
			} else if (bConnectionExist) {
				// 如果未进入公司热点状态；并连接上WiFi（非公司热点）
				String targetCompanySsid = WifiUtils
						.stripQuotes(currentConnectionInfo.getSSID());

				// Connected to a network that no scanned item matches: the header gets an item
				// built here with only the SSID (quotes stripped) and RSSI.
				WifiItem itemInfo = new WifiItem();
				itemInfo.ssid = targetCompanySsid;
				itemInfo.mRssi = currentConnectionInfo.getRssi();

				wifiHeaderView.showMode(itemInfo, 2);

			} else {// 没有连接任何热点
				wifiHeaderView.showMode(null, 6);
			}

			if (listAdapter != null) {
				// The adapter receives the reordered new list. The items themselves are shared
				// with the input list, and their bConnected flags were changed in place.
				listAdapter.setItems(wifiConnectedList);
				listAdapter.notifyDataSetChanged();
			}

		}
		else {
			// With a null or empty scan, the header shows the connected network (mode 1) or
			// nothing connected (mode 0), and the adapter is emptied.
			if (bConnectionExist) {
				// 搜索不到的情况，并且有网络连接
				String targetSsid = WifiUtils
						.stripQuotes(currentConnectionInfo.getSSID());
				WifiItem itemInfo = new WifiItem();
				itemInfo.ssid = targetSsid;
				itemInfo.mRssi = currentConnectionInfo.getRssi();
				wifiHeaderView.showMode(itemInfo, 1);

			} else {
				// 没有扫描到热点，也未连上任何热点
				wifiHeaderView.showMode(null, 0);
			}
			listAdapter.setItems(null);
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 更新头部显示
	 * 
	 * @param status
	 */
	private void updateHeadViewInfo(int status) {
		// Maps a status code to a header prompt: 0→2, 2→3, 4→1, 6 and 7 turn the auth prompt off
		// and on, and anything else →6.
		switch (status) {
		case 0:
			wifiHeaderView.setConnectionPromptInfo(2);
			break;
		case 2:
			wifiHeaderView.setConnectionPromptInfo(3);
			break;
		case 4:
			wifiHeaderView.setConnectionPromptInfo(1);
			break;
		case 6:
			wifiHeaderView.showAuthPrompt(false);
			break;
		case 7:
			wifiHeaderView.showAuthPrompt(true);
			break;
		default:
			wifiHeaderView.setConnectionPromptInfo(6);
			break;
		}
	}

	/**
	 * Called by WifiStatusListener with the relayed result code. Codes 0 and 3 clear the connected
	 * state everywhere. Code 2 only changes the header. Code 1 moves the connected hotspot back to
	 * the top and may open the merchant page. Other codes do nothing.
	 */
	public void notifyConnectStatusChanged(int status, WifiConnectState wifiState, String ssid, String mac) {

		System.out.println("trace status = " + status);
		if (0 == status || 3 == status) {
			if (null != wifiHeaderView) {
				//更新wifiItem为空
				wifiHeaderView.setWifiItem(null);
				if (listAdapter.getItemCount() == 0) {
					// The header falls back to mode 0 with an empty adapter or mode 6 with items,
					// the same split handleWifiHotpotList uses when nothing is connected.
					wifiHeaderView.showMode(null, 0);
				} else {//有Wi-Fi列表时
					wifiHeaderView.showMode(null, 6);
				}
			}

			if(listAdapter.getItemCount()>0){
				for (WifiItem wi : listAdapter.getItems()) {
					wi.bConnected = false;
				}
				listAdapter.notifyDataSetChanged();
			}

			// Only code 0 drops mConnectingItem; code 3 keeps it, so a later code 1 with the same
			// SSID can still open the merchant page.
			if (0 == status) {
				if (null != mConnectingItem) {
					Logger.debug(TAG, "连接失败，失败的ssid是=" + mConnectingItem.ssid);
				}
				mConnectingItem = null;
			}
		} else if (2 == status || 1 == status) {
			if (2 == status) {
				boolean hasHotPotScanned = listAdapter.getItemCount() > 0;
				if (!TextUtils.isEmpty(ssid)) {
					WifiItem itemInfo = new WifiItem();
					itemInfo.ssid = ssid;

					// SSIDs that match the WifiUtils rule get mode 9 even with an empty list.
					// Otherwise the mode is 8 when hotspots are listed and 7 when none are. An
					// empty SSID leaves the header unchanged.
					if (WifiUtils.matchesSsidRule(ssid)) {
						wifiHeaderView.showMode(itemInfo, 9);
					} else if (hasHotPotScanned) {
						wifiHeaderView.showMode(itemInfo, 8);
					} else {
						wifiHeaderView.showMode(itemInfo, 7);
					}
				}

			} else {
				if (!TextUtils.isEmpty(ssid)) {
					Logger.debug("currentConnSSID", "目前的ssid值四:" + ssid);
					// The SSID must equal the picked item's SSID, and the item needs a non-empty
					// merchantId. The item is captured in a final local because mConnectingItem is
					// set to null at the end of this branch, before the 2-second Runnable runs.
					if(null != mConnectingItem && ssid.equals(mConnectingItem.ssid)) {
						Logger.debug(TAG, "准备进入商户主页");

						if (StringUtils.isNotEmpty(mConnectingItem.merchantId)) {
							bEnterMerchantPage = true;
							final String merchantName=mConnectingItem.merchantName;
							final WifiItem tempItem= mConnectingItem;
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									ActivityNavigator.openMerchantDetail(getFragmentActivity(), tempItem);
									bEnterMerchantPage = false;
								}
							}, 2000);
						}

					}

					WifiItem currentConnectedItem = null;
					if (listAdapter.getItemCount() > 0) {

						List<WifiItem> newWifiItems = new ArrayList<WifiItem>();
						for (WifiItem oldItem : listAdapter.getItems()) {
							oldItem.bConnected = false;
							// Unlike handleWifiHotpotList, both the BSSID and the exact SSID must
							// match here.
							if (findMatchedMacAddress(oldItem, mac) && oldItem.ssid.equals(ssid)) {// 验证Wifi状态与扫描列表
								oldItem.bConnected = true;
								newWifiItems.add(0, oldItem);
								currentConnectedItem = oldItem;
							} else {
								newWifiItems.add(oldItem);
							}
						}
						listAdapter.setItems(newWifiItems);
						listAdapter.notifyDataSetChanged();
					}



					if (null != wifiHeaderView) {
						boolean isLoggedIn = UserPrefs.isLoggedIn(getFragmentActivity());
						// A connected network missing from the list gets an SSID-only item: mode 1
						// with an empty list, mode 2 otherwise. A listed match is stored on the
						// header and shown as mode 10 when logged in, mode 3 when not.
						if (null == currentConnectedItem) {//当前连接成功的Wi-Fi热点并没有被扫描上
							WifiItem itemInfo = new WifiItem();
							itemInfo.ssid = ssid;
							if (listAdapter.getItemCount() == 0) {
								wifiHeaderView.showMode(itemInfo, 1);
							} else {
								wifiHeaderView.showMode(itemInfo, 2);
							}
						} else {
							wifiHeaderView.setWifiItem(currentConnectedItem);
							if (isLoggedIn) {
								wifiHeaderView.showMode(currentConnectedItem, 10);
							}
							else {
								wifiHeaderView.showMode(currentConnectedItem, 3);
							}
						}

					}
				}

				// Cleared after every code-1 result, matched or not, so each selection is acted on
				// at most once.
				mConnectingItem = null;
			}
		}
	}

	/**
	 * 检查目标的MAC地址，是否与热点的MAC或商户MAC列表中的某一个匹配
	 * 
	 * @param wifiItem
	 *            扫描到的热点对象
	 * @param targetBssid
	 *            目标的BSSID，由系统生成
	 * @return
	 */
	private boolean findMatchedMacAddress(WifiItem wifiItem, String targetBssid) {

		// Case-insensitive check: first the item's own mac, then each entry of mechantMacList, so
		// a router sending several BSSIDs still matches. Example: mac null, list
		// ["aa:bb:cc:dd:ee:01","aa:bb:cc:dd:ee:02"], target "AA:BB:CC:DD:EE:02" → true. An empty
		// target or a null item returns false.
		boolean bFound = false;
		if (StringUtils.isEmpty(targetBssid) || wifiItem == null) {
			return bFound;
		}
		String strMac = null;
		strMac = wifiItem.mac;
		if (StringUtils.isNotEmpty(strMac) && strMac.equalsIgnoreCase(targetBssid)) {
			bFound = true;
		} else {
			bFound = false;
		}
		// End

		// 将同一款宽带路由器发出的MAC都匹配出来
		if (!bFound && (wifiItem.mechantMacList != null)
				&& (wifiItem.mechantMacList.size() > 0)) {
			for (String mac : wifiItem.mechantMacList) {
				if (targetBssid.equalsIgnoreCase(mac)) {
					bFound = true;
					break;
				}
			}
		}
		// End

		return bFound;
	}

	/**
	 * Handles the two event names registered in register(); onHandle always returns true.
	 */
	private class WifiStatusListener extends EventListener {

		@Override
		public boolean onHandle(String event, Bundle arg) {
			if ("soldador.current.connected.wifi.result"
					.endsWith(event)) {
				int nConnectionResult = arg.getInt(
						"current_wifi_connection_result_status", 0);
				int nConnectionSubResultStatus = arg.getInt(
						"current_wifi_connection_result_sub_status",
						-1);
				String targetSsid = arg
						.getString("wifi_current_connection_ssid_info");
				String bssid = arg
						.getString("wifi_current_connection_mac_info");
				// A result carrying the placeholder SSID is dropped. Anything else is forwarded,
				// even a null or empty SSID. Missing extras default to result 0 and sub-status -1.
				if (StringUtils.isNotEmpty(targetSsid)
						&& INVALID_WIFI_SSID_PATTERN.matcher(targetSsid)
								.find()) {
				} else {
					WifiConnectState state = WifiConnectState
							.fromValue(nConnectionSubResultStatus);
					notifyConnectStatusChanged(nConnectionResult, state,
							targetSsid, bssid);
					Logger.debug(
							"tester12345",
							"接收到连接成功的标志111 nConnectionResult = "
									+ nConnectionResult
									+ "  connState="
									+ nConnectionSubResultStatus
									+ "  wifiState="
									+ state
									+ "  ssid="
									+ targetSsid + "  mac=" + bssid);
				}
			}
			else if ("soldador.wifi.safety.detection.status"
					.equals(event)) {
				String targetSsid = arg
						.getString("wifi_safety_wifi_item_ssid");
				String bssid = arg
						.getString("wifi_safety_wifi_item_bssid");
				int networkQuality = arg.getInt(
						"wifi_safety_status", -1);

				Logger.debug("tester12345", "接收到的ssid=" + targetSsid
									+ ",mac=" + bssid
									+ ",networkQuality=" + networkQuality);

				// -1 is the default for a missing extra and skips the switch. Codes 0, 6, 7 and 8
				// use the same header modes as the lookup codes, but code 8 here shows the dialog
				// every time, without the bFirstCreated guard.
				if (-1 != networkQuality) {
					switch (networkQuality) {
						case 0:
							wifiHeaderView.showMode(null, 5);
							break;
						case 6:
							wifiHeaderView.showMode(null, 3);
							break;
						case 7:
							wifiHeaderView.showMode(null, 4);
							break;
						case 8:
							wifiHeaderView.showMode(null, 4);
							displayPromptDialog();
							break;
						default:
							break;
					}
				}

			}
			return true;
		}

	}

	/*
	 * Wifi相关广播的Receiver
	 */
	private class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int currentWifiState;
			String actionName = intent.getAction();
			Logger.debug("broadcastTag", "收到wifi相关广播,actionName="
					+ actionName);
			if (actionName.equals("soldador.wifi.state.changed")) {
				// A missing extra defaults to 4, which updateWifiState sends to its failure toast.
				currentWifiState = intent.getIntExtra(
						"current_wifi_state",
						4);
				updateWifiState(currentWifiState);
			} else if (actionName
					.equals("soldador_scanned_wifi_hotpots_items")) {
				List<WifiItem> list = intent
						.getParcelableArrayListExtra("scanned_wifi_hotpots_list");
				// Scan broadcasts pass false for bBackendLoad. A missing list extra gives null,
				// which empties the list.
				handleWifiHotpotList(list, false);

			} else if (actionName
					.equals("soldador_auto_connection_wifi")) {
				Logger.debug(TAG, "接受到自动连接的广播");
				
				if (listAdapter != null) {
					// Takes the first adapter item, which is the connected hotspot when one was
					// moved to the top, and hands it to the stat service just as a tap would.
					List<WifiItem> list = listAdapter.getItemList();
					if (list != null && list.size() > 0) {
						try {
							LorletecApplication.getInstance().getStatService()
									.addWifiItem(list.get(0));
							mConnectingItem = list.get(0);
						} catch (RemoteException e) {
						}

					}
				}

			}
		}

	};

	/**
	 * 更新wifi状态
	 */
	private void updateWifiState(int wifiState) {


		try {
			// The tip text is cleared first. Then state 1 shows a clickable switch panel with a
			// static icon, 2 starts the opening animation, 3 hides the panel and sends logged-out
			// users to registration, 0 does nothing, and any other value shows a failure toast.
			txtSwitchTip.setText("");

			switch (wifiState) {
				case 1:
					lytWifiSwitch.setVisibility(View.VISIBLE);
					imgSwitchOpen.setBackgroundResource(R.drawable.ic_wifi_signal1);
					lytWifiSwitch.setOnClickListener(this);
					break;
				case 2:
					startOpenWifiAnimation();
					txtSwitchTip.setText("正在打开WLAN...");
					break;
				case 3:
					lytWifiSwitch.setVisibility(View.GONE);
					lytWifiSwitch.setOnClickListener(null);
					if (!UserPrefs.isLoggedIn(getFragmentActivity())) {
						ActivityNavigator.openRegister(getFragmentActivity(), true);

					}
					break;
				case 0:
					break;
				default:
					ToastUtil.showToastText(getActivity(), "Wifi打开失败");
					break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public WifiHeaderView getWifiHeaderView()
	{
		return wifiHeaderView;
	}
	




	private ListView lstWifi;
	
	/**
	 * ListView最上面显示的Header
	 */
	private WifiHeaderView wifiHeaderView;

	private WifiListAdapter2 listAdapter;

	private ImageView imgSwitchOpen;

	private TextView txtSwitchTip;

	//WIFI打开时，显示当前的状态
	private View lytWifiSwitch;

	//WIFI没打开时，显示当前状态
	private View lytWifiWithout;


	/**
	 * Service回调(WIFI服务)
	 * 
	 * @return
	 */
	public IWifiServiceCallback getWifiServiceCallback() {
		// Caches the first non-null service. While the application has none, each call looks it up
		// again and returns null.
		if (mWifiServiceCallback == null) {
			mWifiServiceCallback = LorletecApplication.getInstance()
					.getStatService();
		}
		return mWifiServiceCallback;
	}

	private IWifiServiceCallback mWifiServiceCallback;

	private void openWifi() {

		if (mWifiServiceCallback == null) {
			mWifiServiceCallback = LorletecApplication.getInstance()
					.getStatService();
		}

		// With Wi-Fi off it only calls isEnabled on the service and logs the outcome; with Wi-Fi
		// already on it plays the opening animation. Without a service it shows a toast.
		if (mWifiServiceCallback != null) {
			if (!wifiManager.isWifiEnabled()) {

				try {
					if (mWifiServiceCallback.isEnabled()) {
						Logger.debug(TAG, "开启wifi成功");
					} else {
						Logger.debug(TAG, "开启wifi失败");
					}
				} catch (Exception e) {
				}

			} else {
				startOpenWifiAnimation();
			}
		} else {
			ToastUtil.showToastText(getFragmentActivity(), "没法切换wifi的状态");
		}
	}

	boolean isFirstOpenScan = true;//判断是否第一次扫码，第一次显示引导页面

	private void startOpenWifiAnimation() {
		if (imgSwitchOpen != null) {
			imgSwitchOpen.setBackgroundResource(R.drawable.level_wifi_open);

			// The cast requires level_wifi_open to be an animation-list drawable; any other
			// drawable throws ClassCastException here.
			AnimationDrawable ad = (AnimationDrawable) imgSwitchOpen.getBackground();
			ad.start();
		}
	}

	/**
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void displayPromptDialog() {
		// Shown only while KeepAliveThread reports the app in the foreground. The dialog cannot be
		// cancelled, so its one button is the way out; pressing it sets hintDialog to null, and a
		// dialog already showing is not shown again.
		if (KeepAliveThread.isAppForeground()) {
			if (null == hintDialog) {
				hintDialog = new LorletecDialog(getFragmentActivity())
						.setTitleText("友情提示")
						.setMessageText("您的设备不允许使用网络，请联系店员！");
				hintDialog.setCancelable(false);
				hintDialog.setCanceledOnTouchOutside(false);
				hintDialog.setRightButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						hintDialog = null;
					}
				});
			}
			if (!hintDialog.isShowing()) {
				Logger.debug("dialog", "dialog not display");
				hintDialog.show();
			} else {
				Logger.debug("dialog", "dialog display");
			}
		}
	}
}
