/*
 * Hosts the home screen, with a bottom bar that switches between the WIFI, MAINPAGE, MORE and
 * LOCATION pages. Each page's fragment is created on first use and stays added; a switch hides the
 * other created fragments and shows the chosen one in a single transaction. At start the WIFI page
 * is chosen when Wi-Fi is on and a scan result passes WifiUtils.matchesSsidRule; otherwise
 * MAINPAGE is chosen. A page asked for in the DISPLAY_PAGE_ITEM extra, from the launch intent or
 * onNewIntent, is applied in onResume, and an auto-connect broadcast may follow it. Each switch
 * reports an event and sets the stat service's scan state, and a registered receiver passes
 * message counts to the bottom bar and MoreFragment.
 */
package com.soldador.iwifi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.controls.view.BottomBarView;
import com.soldador.iwifi.controls.view.BottomBarView.PageItem;
import com.soldador.iwifi.fragment.LocationFragment;
import com.soldador.iwifi.fragment.MainPageContainerFragment;
import com.soldador.iwifi.fragment.MoreFragment;
import com.soldador.iwifi.fragment.WifiFragment;
import com.soldador.iwifi.service.IWifiServiceCallback;
import com.soldador.iwifi.util.ActivityNavigator;
import com.soldador.iwifi.util.DebugOverlayUtils;
import com.soldador.iwifi.util.WifiUtils;

import java.util.List;

/** 主页专用的Activity */
public class MainActivity extends LorletecBaseActivity implements BottomBarView.OnPageItemClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Action of the broadcast that onResume sends 500 ms after applying a requested page, when the
     * AUTO_CONNECTION_NETWORK extra was true.
     */
    public static final String ACTION_AUTO_CONNETION_WIFI = "soldador_auto_connection_wifi";
    private BottomBarView bbv;

    private BottomBarView.PageItem pageItem = null;

    /**
     * Set from AUTO_CONNECTION_NETWORK in onCreate and onNewIntent. onResume acts on it only when
     * a page item was also requested, then resets it so the broadcast goes out once per request.
     */
    private boolean bAutoConnection = false;
    /**
     * Page currently shown. showFragment sets it, and onClick compares against it.
     */
    private BottomBarView.PageItem mPageItem = null;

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
        return R.layout.activity_main;
    }

    @Override
    protected void initComponents() {
        bbv = (BottomBarView) findViewById(R.id.bottomBar);
        bbv.setOnPageItemClickListener(this);
        showHomePageFragment();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already set if the base class's onCreate runs
        // initComponents, whose showHomePageFragment commits transactions through it in
        // addAndShowFragment.
        mFragmentManager = getSupportFragmentManager();
        super.onCreate(savedInstanceState);
        // The receiver stays registered for the activity's lifetime; finalizeBeforeDestroy
        // unregisters the same instance.
        registerReceiver();

        Intent intent = this.getIntent();
        // Null when the extra is absent, which leaves the page that showHomePageFragment chose.
        mPageItemFromIntent = (PageItem) intent.getSerializableExtra("DISPLAY_PAGE_ITEM");
        bAutoConnection = intent.getBooleanExtra("AUTO_CONNECTION_NETWORK", false);
        boolean bNeedLoginJudge = intent.getBooleanExtra("extra_soldador_need_login_judge", false);
        // Only launches that set extra_soldador_need_login_judge check the login state; a user who
        // is not logged in is sent to the register screen.
        if (bNeedLoginJudge) {
            if(!UserPrefs.isLoggedIn(this)) {
                Logger.debug(TAG, "用户还没有登录，进入注册页面");
                ActivityNavigator.openRegister(this, true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page request from the launching intent or onNewIntent is applied here, once the activity is
        // visible, and then cleared so a later resume does not repeat it.
        if (mPageItemFromIntent != null) {
            // 导航到某一个页面的要求
            this.onClick(mPageItemFromIntent);
            // onClick switches the fragment, and setCurrentPage keeps the bottom bar's highlighted
            // item in step with it.
            bbv.setCurrentPage(mPageItemFromIntent);
            mPageItemFromIntent = null;

            // Posted on the activity's handler, so the broadcast leaves 500 ms after the page
            // switch above.
            if (bAutoConnection) {
                Logger.debug(TAG, "需要自动连接");

                // 延迟500毫秒后发送自动连接wifi的广播
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setAction(MainActivity.ACTION_AUTO_CONNETION_WIFI);

                        MainActivity.this.sendBroadcast(intent);
                    }
                }, 500);

                bAutoConnection = false;
            }
        }

        // 显示标示当前环境的界面
        signView = DebugOverlayUtils.showDebugOverlay(this);
    }

    /**
     * Overlay view returned by showDebugOverlay in onResume and passed back to hideDebugOverlay in
     * onPause.
     */
    private View signView;

    @Override
    protected void onPause() {
        super.onPause();

        DebugOverlayUtils.hideDebugOverlay(this, signView);
    }

    @Override
    public void onClick(PageItem pi) {
        // Identity check on the page item. Tapping the page already shown skips the event report,
        // the scan-state call and the fragment transaction.
        if (mPageItem != pi)
            showFragment(pi);
    }

    /**
     * Null is ignored. For each known page the event is reported, the fragment is made once with
     * no arguments and cached in its field, the scan state is set, and the fragment is shown. An
     * unknown page only sets the slow state and leaves the current fragment visible, although
     * mPageItem is still updated.
     */
    private void showFragment(PageItem pi) {
        if (pi != null) {
            mPageItem = pi;
            // 显示fragment
            if (pi == PageItem.WIFI) {
                // 报告event
                LorletecApplication.getInstance().reportEvent("NetworkTag");
                
                if (wifiFragment == null) {
                    wifiFragment = Fragment.instantiate(this, WifiFragment.class.getName(), null);
                }
                // Only the WIFI page asks for fast scanning (state 2); every other branch passes
                // false, which gives 1.
                changeScannedInterval(true);
                addAndShowFragment(wifiFragment);
            } else if (pi == PageItem.MAINPAGE) {
                LorletecApplication.getInstance().reportEvent("DiscoverTag");
                if (mainPageFragment == null) {
                    mainPageFragment = Fragment.instantiate(this, MainPageContainerFragment.class.getName(), null);
                }
                changeScannedInterval(false);
                addAndShowFragment(mainPageFragment);
            } else if (pi == PageItem.MORE) {
                LorletecApplication.getInstance().reportEvent("MoreTag");
                if (moreFragment == null) {
                    moreFragment = Fragment.instantiate(this, MoreFragment.class.getName(), null);
                }
                changeScannedInterval(false);
                addAndShowFragment(moreFragment);
            } else if (pi == PageItem.LOCATION) {
                LorletecApplication.getInstance().reportEvent("NeaybyTag");
                if (locationFragment == null) {
                    locationFragment = Fragment.instantiate(this, LocationFragment.class.getName(), null);
                }
                changeScannedInterval(false);
                addAndShowFragment(locationFragment);
            } else {
                changeScannedInterval(false);
            }
        }
    }

    private IWifiServiceCallback mWifiServiceCallback;

    /**
     * Fetched lazily from the application and cached; while getStatService yields null, the lookup
     * repeats on every call.
     */
    public IWifiServiceCallback getWifiServiceCallback() {
        if (mWifiServiceCallback == null) {
            mWifiServiceCallback = LorletecApplication.getInstance().getStatService();
        }
        return mWifiServiceCallback;
    }

    /**
     * Any exception, including one from a null service, is printed so the page switch still goes
     * ahead.
     */
    private void changeScannedInterval(boolean bScannedFast) {
        Logger.debug(TAG, "changeScannedInterval bScannedFast = " + bScannedFast);
        try {
            getWifiServiceCallback().notifyState(bScannedFast ? 2 : 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Fragment mCurrentFragment;

    /** 显示当前的用户选择的fragment */
    private void addAndShowFragment(Fragment fragment) {
        mCurrentFragment = fragment;
        // One transaction adds the fragment on first use, tagged with its simple class name in
        // homePageContainer, hides every other page fragment already created, and shows the
        // target. Fragments are never removed, so switching back reuses them.
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            ft.add(R.id.homePageContainer, fragment, fragment.getClass().getSimpleName());
        }
        if (wifiFragment != fragment && wifiFragment != null) {
            ft.hide(wifiFragment);
        }
        if (locationFragment != fragment && locationFragment != null) {
            ft.hide(locationFragment);
        }
        if (mainPageFragment != fragment && mainPageFragment != null) {
            ft.hide(mainPageFragment);
        }
        if (moreFragment != fragment && moreFragment != null) {
            ft.hide(moreFragment);
        }
        ft.show(fragment);
        // commitAllowingStateLoss lets the switch run even after the activity state was saved, at
        // the cost that the change can be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    private Fragment wifiFragment = null;
    private Fragment locationFragment = null;
    private Fragment moreFragment = null;
    private Fragment mainPageFragment = null;

    /**
     * Pending page request, applied and cleared by onResume.
     */
    private PageItem mPageItemFromIntent;
    @Override
    protected void onNewIntent(Intent intent) {
        // Android calls onNewIntent before the following onResume, so the request stored here is
        // applied there.
        mPageItemFromIntent = (PageItem) intent.getSerializableExtra("DISPLAY_PAGE_ITEM");

        bAutoConnection = intent.getBooleanExtra("AUTO_CONNECTION_NETWORK", false);

        super.onNewIntent(intent);
    }

    /**
     * 显示首页的Fragment
     */
    private void showHomePageFragment() {
        WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
        boolean bWifiEnabled = wifiManager.isWifiEnabled();
        // Scan results are read only when Wi-Fi is enabled; with Wi-Fi off the start page is
        // MAINPAGE.
        boolean bDisplayWifiPage = bWifiEnabled ? displayWifiPage(wifiManager) : false;
        if (bDisplayWifiPage) {
            showFragment(PageItem.WIFI);
            pageItem = PageItem.WIFI;
            bbv.setCurrentPage(PageItem.WIFI);
        } else {
            showFragment(PageItem.MAINPAGE);
            pageItem = PageItem.MAINPAGE;
            bbv.setCurrentPage(PageItem.MAINPAGE);
        }
    }

    /**
     * 判断是否需要显示Wifi页面
     */
    private boolean displayWifiPage(WifiManager wifiManager) {
        // True once any scan result has a non-empty SSID, lacks [IBSS] in its capabilities and
        // passes WifiUtils.matchesSsidRule; the loop does not stop early. Example: for results ""
        // and "A" marked [IBSS], plus "B" marked [WPA2], only a rule match on "B" gives true.
        boolean bWifiFind = false;

        if (wifiManager != null) {
            // 循环搜索结果，跳过[IBSS]模式的网络
            List<ScanResult> listResults = wifiManager.getScanResults();
            for (ScanResult sr : listResults) {
                if (sr.SSID == null || sr.SSID.length() == 0) {
                    continue;
                }
                boolean bIBSS = sr.capabilities.contains("[IBSS]");
                if (!bIBSS && WifiUtils.matchesSsidRule(sr.SSID)) {
                    bWifiFind = true;
                }
            }
        }
        return bWifiFind;
    }

    private FragmentManager mFragmentManager;

    private SystemMessageCountReceiver mSysMsgCountReceiver = null;
    private IntentFilter mFilter = null;

    /**
     * Refreshes the bottom bar's point and, once MoreFragment exists, passes it the count (0 when
     * the extra is missing). It never aborts the broadcast.
     */
    private class SystemMessageCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("soldador.iwifi.system_message.count")) {
                int iCount = intent.getIntExtra("soldador_iwifi_system_message_count", 0);
                Logger.debug(TAG, "接收到消息的数字通知，值是:" + iCount);
                bbv.refreshMorePoint();

                if (MainActivity.this.moreFragment != null &&
                        MainActivity.this.moreFragment instanceof MoreFragment) {
                    MoreFragment mf = (MoreFragment) MainActivity.this.moreFragment;
                    mf.updateShowRedPointsTxt(iCount);
                }
            }
        }

    }

    private void registerReceiver() {
        if (mFilter == null) {
            mFilter = new IntentFilter();
            mFilter.addAction("soldador.iwifi.system_message.count");

            // Priority 100 is below MessageActivity's 104 for the same action. For an ordered
            // broadcast, that activity's receiver runs first and can abort the broadcast before it
            // reaches here.
            int mPriority = 100;
            mFilter.setPriority(mPriority);
        }

        if (mSysMsgCountReceiver == null) {
            mSysMsgCountReceiver = new SystemMessageCountReceiver();
        }
        // Each call registers again; onCreate is its only caller, so this runs once per activity
        // instance.
        this.registerReceiver(mSysMsgCountReceiver, mFilter);
    }

    private void unRegisterReceiver() {
        if (mSysMsgCountReceiver != null) {
            this.unregisterReceiver(mSysMsgCountReceiver);
        }
    }

    /** 结束前需要做的工作 */
    @Override
    protected void finalizeBeforeDestroy() {
        // Pairs with registerReceiver in onCreate.
        unRegisterReceiver();
    }

}
