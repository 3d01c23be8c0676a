/*
 * Watches Wi-Fi network-state broadcasts, supplicant-state broadcasts and a custom screen-on
 * broadcast, and funnels each into checkWifiQuality. checkWifiQuality reads the current connection
 * info, maps the detailed state to one of the STATE_ codes through mapDetailedState, and acts only
 * on the code returned for a connected link. For a qualifying SSID it then reports the connection
 * to the stat service. If that service is not yet available, it posts a WifiSafetyCheckTask 300 ms
 * later on a static Handler. The WifiManager is a static field that the static initializer fills
 * when the application already exists; every later use fills it lazily.
 */
package com.soldador.iwifi.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.service.IWifiServiceCallback;
import com.soldador.iwifi.util.WifiUtils;

import java.util.regex.Pattern;

//全局的wifi状体监测
public class GlobalWifiStatusMonitor extends BroadcastReceiver
{

	private static final String				LOG_TAG				= "GlobalWifiStatusMonitor";

	public static final int				STATE_UNKNOWN		= -1;

	public static final int				STATE_IDLE			= 0;

	public static final int				STATE_PENDING		= 1;

	// 和Wi-FiAP失去连接
	public static final int				STATE_DISCONNECTED	= 2;

	// 关联和验证过程中
	public static final int				STATE_CONNECTING	= 3;

	// 已经建立连接
	public static final int				STATE_FAILED		= 4;

	public static final int				STATE_VERIFYING		= 5;

	public static final int				STATE_OTHER			= 6;

	// 其他状态
	public static final int				STATE_DEFAULT		= 7;
	
	
	// 匹配系统返回的"<unknown ssid>"
	private static final Pattern		SSID_UNKNOWN_PATTERN	= Pattern.compile("^<unknown\\s+ssid>$");

	/**
	 * Shared by all receiver instances; both checkWifiQuality and refreshWifiState fill it on
	 * first use when the static initializer could not.
	 */
	private static WifiManager			wifiManager;
	
	/**
	 * new Handler() binds to the Looper of whichever thread first loads this class; delayed
	 * retries run on that thread.
	 */
	private static Handler handler =new Handler();
	
	static {
		
		// The host may load this receiver before the application exists; the users below fetch it lazily then.
		if (LorletecApplication.getInstance() != null)
		wifiManager = (WifiManager) LorletecApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		//wifi的信号连接状态
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo aNetworkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			NetworkInfo.DetailedState state = aNetworkInfo.getDetailedState();
			// Network-state broadcasts trigger a check only for CONNECTED; every supplicant-state
			// broadcast below is checked whatever its state.
			if(state == NetworkInfo.DetailedState.CONNECTED){
				checkWifiQuality(state, null);
			}
		//wifi的握手状态
		} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
			SupplicantState state = ((SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
			// The supplicant state is converted to the coarser DetailedState so that both
			// broadcast paths share mapDetailedState.
			NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(state);
			checkWifiQuality(detailedState,null);
			
		}
		
		else if("soldador.phone.screen.state.changed".equals(action)){
			
			//获取目前的屏幕状态的值，这里所谓的目前的值是已经改变的值了
			boolean screenState =  intent.getBooleanExtra("phone_screen_state",false);
			Logger.log(LOG_TAG, "接收到屏幕状态的改变,值是:"+(screenState?"屏幕亮起":"屏幕变黑"));
			// Only the screen turning on refreshes; turning off is just logged.
			if(screenState){
				//屏幕亮起，重新刷新wifi的状态
				refreshWifiState();
			}
			
			
		}
	}
	

    /**
     * 监测目前wifi的质量的情况
     *@param state 连接状态
     *@param wifiInfo WifiInfo
     */
	private static void checkWifiQuality(NetworkInfo.DetailedState state,WifiInfo wifiInfo) {
		String bssid = null;
		String ssid = null;
		int ipAddress = 0;
		
		
		// Broadcast callers pass null, so the live connection info is queried; refreshWifiState
		// passes its own info to avoid a second query.
		if(wifiInfo == null){
			
			if(wifiManager == null){
				wifiManager = (WifiManager) LorletecApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
			}
			wifiInfo = wifiManager.getConnectionInfo();
		}
		if(wifiInfo!=null){
			ipAddress = wifiInfo.getIpAddress();
			 bssid = wifiInfo.getBSSID();
			 if(!TextUtils.isEmpty(wifiInfo.getSSID()))
			 {
				 
			
			 // Quotes are stripped before the SSID is matched against the unknown-SSID pattern and
			 // the SSID rule, so those checks see the bare name.
			 ssid = WifiUtils.stripQuotes(wifiInfo.getSSID());
			 }
		}
		
		
		
		//SSID为"<unknown ssid>"时视为断开连接
		int tempState = mapDetailedState(state, ipAddress); 
		// STATE_FAILED is the code mapDetailedState returns for a connected link; a link reporting
		// "<unknown ssid>" is downgraded to STATE_DISCONNECTED and so reports nothing.
		if(tempState==STATE_FAILED)
		{
			if(  ssid!=null && !ssid.isEmpty() && SSID_UNKNOWN_PATTERN.matcher(ssid).find())
			{
				tempState = STATE_DISCONNECTED;
				
			}
		}
		
		if (tempState == STATE_FAILED) {
			// 连接成功后通知服务检测wifi的质量
			if (!TextUtils.isEmpty(ssid)) {
				// An SSID such as "0x1A2B" is skipped, as is any SSID failing
				// WifiUtils.matchesSsidRule.
				if (!ssid.startsWith("0x")) {
					if (WifiUtils.matchesSsidRule(ssid)) {
						IWifiServiceCallback statService = LorletecApplication
								.getInstance().getStatService();
						if (statService != null) {
							Logger.log(LOG_TAG,
									"通知wifi质量检测线程开始运行");
							try {
								statService
										.updateConnection(ssid, bssid, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						} else {
							// The service is not bound yet, so the report is retried once, 300 ms
							// later, by WifiSafetyCheckTask.
							handler.postDelayed(new WifiSafetyCheckTask(ssid, bssid),300);
							
						
						}
					}
				}
			}
		}
	}

          /**
	 * 目前状态转换处理
	 * @return  * 2 和wifi断开     * 3 连接和验证中     * 4 已经连接     * 7 其他状态        
	 *       */
	private static int mapDetailedState(NetworkInfo.DetailedState state,int ipAddress) {

		// OBTAINING_IPADDR already counts as connected once an address exists; with ipAddress 0 it
		// falls through to the connecting branch below.
		if (NetworkInfo.DetailedState.CONNECTED == state ||(NetworkInfo.DetailedState.OBTAINING_IPADDR==state&&ipAddress!=0)) {
			Logger.log("wifi", "目前的wifi状态是连接");
			return STATE_FAILED;

		} else if (NetworkInfo.DetailedState.DISCONNECTED == state) {

			Logger.log("wifi", "目前的wifi状态是断开连接");
			return STATE_DISCONNECTED;

		} else if (NetworkInfo.DetailedState.FAILED == state) {

			Logger.log("wifi", "目前的wifi状态是连接失败");
			// A FAILED detailed state is reported as STATE_DEFAULT, not as STATE_FAILED.
			return STATE_DEFAULT;
		} else if (NetworkInfo.DetailedState.CONNECTING == state
				|| NetworkInfo.DetailedState.OBTAINING_IPADDR == state
				|| NetworkInfo.DetailedState.AUTHENTICATING == state) {
			Logger.log("wifi", "目前的wifi状态是正在连接,状态是:"+state.toString()+"ipAddress="+ipAddress);

			return STATE_CONNECTING;
		}
		Logger.log("wifi", "目前的wifi状态是else失败");
		return STATE_DEFAULT;
	}
	
	
	/**
	 * 主动刷新wifi的状态
	 */
	public static void refreshWifiState(){
		
		if(wifiManager == null){
			wifiManager = (WifiManager) LorletecApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
			
		}
		// With Wi-Fi disabled nothing is checked or reported; the state is only logged.
		if(!wifiManager.isWifiEnabled()){
			
			Logger.log(LOG_TAG, "WIFI已经关闭");
			
		}else{
		
		//获取目前的连接的wifi的信息
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		// Without connection info the state defaults to DISCONNECTED, which maps to
		// STATE_DISCONNECTED and reports nothing.
		NetworkInfo.DetailedState detailedState = NetworkInfo.DetailedState.DISCONNECTED;
		if(wifiInfo!=null){
			 detailedState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
		}
		
		checkWifiQuality(detailedState,wifiInfo);
		}
	}
}
