/*
 * Splash screen that starts an upgrade check and moves on only after at least three seconds have
 * passed and the check's callback has arrived. onCreate queues the first handler message, loadData
 * starts the check, and setCheckUpgradeTag sets the flag that the handler checks once a second.
 * The handler then either shows the introduction page, whose button later calls
 * switchPageByCondition, or calls that method at once. switchPageByCondition picks the main page
 * or the register page from the login and Wi-Fi state.
 */
package com.soldador.iwifi.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorletec.android.lib.ui.BaseActivity;
import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.R;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.controls.view.BottomBarView;
import com.soldador.iwifi.data.UpgradeManager;
import com.soldador.iwifi.data.UpgradeManager2;
import com.soldador.iwifi.util.ActivityNavigator;

public class WelcomeActivity extends BaseActivity implements UpgradeManager.CheckUpgradeListener{
	
	final static String TAG = WelcomeActivity.class.getSimpleName();
	private boolean bCheckUpgrade = false;
	boolean bCheckUpgradeComplete = false;
	
	private WifiManager mWifiMgr = null;
	
	LinearLayout introduce_page = null;
	ImageView imgLoadding = null;
	private Button btnOpenApp = null;
	
	/**
	 * Each message checks bCheckUpgradeComplete again and, while it is false, posts itself after
	 * one second. The screen therefore stays until the upgrade callback arrives or onDestroy
	 * empties the queue.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			if(!bCheckUpgradeComplete){
				Logger.info(TAG,"升级检查尚未完成");
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}else{
				Logger.info(TAG, "检查升级完成");
				//首次安装进入app，显示app介绍
				if(!UserPrefs.isFirstLaunch(WelcomeActivity.this)){
					UserPrefs.setFirstLaunch(WelcomeActivity.this, true);
					imgLoadding.setVisibility(View.GONE);
					introduce_page.setVisibility(View.VISIBLE);
				}else{
					switchPageByCondition();
				}
			}
		}
		
		
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mWifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		// The first check runs three seconds after creation, which gives the splash a minimum
		// display time even when the upgrade check finishes sooner.
		mHandler.sendEmptyMessageDelayed(1, 3000);
	}
	
	@Override
	protected int getTitleBarId() {
		return -1;
	}

	@Override
	protected String getActivityTitle() {
		return null;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.welcome;
	}

	@Override
	protected void initComponents() {
		introduce_page = (LinearLayout) findViewById(R.id.introduce_page);
		introduce_page.setVisibility(View.GONE);
		
		imgLoadding = (ImageView) findViewById(R.id.loading);
		imgLoadding.setVisibility(View.VISIBLE);
		
		btnOpenApp = (Button) findViewById(R.id.open_city_network);
		btnOpenApp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switchPageByCondition();
			}
			
		});
		
	}

	@Override
	protected void loadData() {
		
		// The guard stops a repeated loadData call from starting a second upgrade check on this
		// instance.
		if(!bCheckUpgrade){
			Logger.info(TAG, "检查是否有新的版本可用");
			bCheckUpgrade = true;
			// libType is fixed at 2, so the UpgradeManager2 branch is the one taken.
			int libType = 2;
			UpgradeManager mm;
			switch (libType) {
			case 1:
				mm = new UpgradeManager(this);
				mm.checkUpgrade(this, false, false);
				break;
			case 2:
				UpgradeManager2 mm2 = new UpgradeManager2(this);
				mm2.checkUpgrade(this, false, true);
				break;
			default:
				mm = new UpgradeManager(this);
				mm.checkUpgrade(this, false, false);
			}
		}
	}
	
	final void switchPageByCondition(){
		
		boolean userLogin = UserPrefs.isLoggedIn(WelcomeActivity.this);
		boolean bWifiEnabled = mWifiMgr.isWifiEnabled();
		
		if(userLogin){//用户已经登录，进入应用程序主页面
			Logger.info("main", "进入主页面");
			ActivityNavigator.openMain(WelcomeActivity.this, BottomBarView.PageItem.WIFI, false);
		}else{
			if(bWifiEnabled){//用户没有登录，设备WIFI是打开状态时进入注册页
				Logger.info("main", "进入注册页面");
				Intent intent = new Intent();
				intent.setClass(this, RegisterActivity.class);
				intent.putExtra("extra_go_main_activity_page", true);
				startActivity(intent);
			}else{//用户没有登录，设备WIFI没有打开时，进入应用程序主页面
				Logger.info(TAG, "wifi没有开启，进入主页");
				ActivityNavigator.openMain(WelcomeActivity.this, BottomBarView.PageItem.WIFI, false);
			}
		}
		// Finishing after every branch takes the splash off the back stack.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Drops pending messages so the handler neither touches views nor navigates after the
		// activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void setCheckUpgradeTag(int tag) {
		// The tag value is ignored; any call marks the check complete for the handler.
		bCheckUpgradeComplete = true;
	}

	
	

}
