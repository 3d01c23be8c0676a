package com.soldador.iwifi.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.StringUtils;
import com.landatro.android.util.BaseUtil;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.util.CommonUtils;
import com.soldador.iwifi.util.WifiUtils;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends LorletecBaseActivity {
	private static final String TAG = AboutActivity.class.getSimpleName();
	/**
	 * Stays null until getWifiManager first runs, which is the only place it is read.
	 */
	private WifiManager systemWifiManager = null;
	private TextView txtGatewayInfo = null;
	private ImageView imgSoldadorLogo = null;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	protected String getActivityTitle() {
		return "关于我们";
	}
	
	
	/**
	 * Looks up the Wi-Fi system service on the first call only and returns the same cached
	 * instance afterwards.
	 */
	private WifiManager getWifiManager(){
		if(systemWifiManager == null){
			systemWifiManager = (WifiManager )getSystemService(Context.WIFI_SERVICE);
		}
		return systemWifiManager;
	}
	
	@Override
	protected void initComponents() {


		setTitleControlsInfo();

		// Fallback that is shown when the package lookup below throws NameNotFoundException.
		String version = "1.0.0";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = pInfo.versionName; // 版本名
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Appends the APP_COMPILE_TIME meta-data in parentheses, e.g. versionName 2.3 with
		// meta-data b7 gives 2.3(b7), displayed as 当前版本 2.3(b7).
		version = version+"("+ LorletecApplication.getMetaData(LorletecApplication.getInstance(),"APP_COMPILE_TIME")+")";
		BaseUtil.setText(this, R.id.txt_version, "当前版本 " + version);
		BaseUtil.setText(this, R.id.txt_name,"©Example Corp.");

		txtGatewayInfo = (TextView)findViewById(R.id.txt_gateway_info);
		imgSoldadorLogo = (ImageView)findViewById(R.id.soldador_logo);
		// A touch listener that counts presses itself is used instead of a click listener, so the
		// logo reacts only to a quick double tap.
		imgSoldadorLogo.setOnTouchListener(new onDoubleClick());
		
	}

	@Override
	protected void loadData() {
		
	}
	
	private void getMacAndGatewayIdFromGateway(){
		
		WifiInfo wifiInfo = getWifiManager().getConnectionInfo();
		// The gateway is queried only when Wi-Fi is connected and the SSID passes the WifiUtils
		// rule; otherwise the attempt is just logged.
		if(WifiUtils.isWifiConnected(wifiInfo) && WifiUtils.matchesSsidRule(wifiInfo.getSSID())){
			
			//向网关请求mac地址以及gateway id
			ApiClient.requestClientMac(WifiUtils.getGatewayAddress(getWifiManager()),2060,String.class, new getMacAndGatewayIdHandler(wifiInfo.getBSSID()));
		} else {
			Logger.log(TAG, "没有连接或者非公司热点");
		}
	}
	
	/**
	 * Holds the BSSID captured at request time, so the MAC shown is that of the access point
	 * connected when the tap happened.
	 */
	private class getMacAndGatewayIdHandler extends BaseCallback{
		public String apMacAddress = null;
		public getMacAndGatewayIdHandler(String apMacAddress) {
			this.apMacAddress = apMacAddress;
		}
		@Override
		public void onSuccess(Object response, int resultCode) {
			
			if (response != null) {
				
				final Map<String, String> macApMappings = new HashMap<>();
				
				String userInfo = response.toString();
				Logger.log(TAG, "请求的结果是:"+userInfo);
				// The reply is split on & into pairs and each pair on =, e.g. gw_id=g1&mac=m1
				// gives {gw_id=g1, mac=m1}; a null or empty map shows nothing.
				final Map<String, String> kvMap = CommonUtils.parseToMap(userInfo, "&", "=");
				if(kvMap != null && kvMap.size() > 0){
					Logger.log(TAG,"得到的关于ap的信息是:"+kvMap.toString());
					
					if(kvMap.containsKey("mac")){
						String mac = (String)kvMap.get("mac");
						
					}
					// Stays empty when the reply has no gw_id key.
					String gw_id = "";
					if(kvMap.containsKey("gw_id")){
						gw_id = (String)kvMap.get("gw_id");
					}
					
					String realAPMacAdress = "";
					if(TextUtils.isEmpty(apMacAddress)){
						
					} else {
						realAPMacAdress = apMacAddress;
					}
					// The view is filled only if at least one value is non-empty; the string
					// resource takes gw_id first and the BSSID second.
					if(StringUtils.isNotEmpty(realAPMacAdress) || StringUtils.isNotEmpty(gw_id)){
						txtGatewayInfo.setVisibility(View.VISIBLE);
						txtGatewayInfo.setText(getResources().getString(R.string.ap_gateway_detail_info_for_test,gw_id,realAPMacAdress));
					}
				}
			}
		}
		
		@Override
		public void onFailed(String container, int code) {
			// Failures are only logged; the gateway text view is left unchanged.
			Logger.log(TAG, "获取数据失败");
		}
	}

	/**
	 * 双击
	 */
	private class onDoubleClick implements View.OnTouchListener{
		/**
		 * Counts ACTION_DOWN events in the current pair and is reset to 0 after every second
		 * press.
		 */
		private int count = 0;//点击次数
		private long firClick = 0;//第一次点击时间
		private long secClick = 0;//第二次点击时间

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				count++;
				if (count == 1) {
					firClick = System.currentTimeMillis();

				} else if (count == 2) {
					secClick = System.currentTimeMillis();
					// Fires only when two presses are under 300 ms apart: downs at 0 and 250 ms
					// send the request, downs at 0 and 400 ms do not, and either way the state
					// resets so the next press starts a new pair.
					if (secClick - firClick < 300) {//双击事件
						//直接获取当前连接wifi的mac地址以及gatewayid
						getMacAndGatewayIdFromGateway();
					}
					count = 0;
					firClick = 0;
					secClick = 0;
				}
			}

			// Returning true consumes every touch event on the logo, including moves and releases.
			return  true;
		}
	}
}
