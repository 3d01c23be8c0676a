package com.soldador.iwifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.soldador.iwifi.activity.MainActivity;
import com.soldador.iwifi.activity.NoticeActivity;
import com.soldador.iwifi.activity.RegisterActivity;
import com.soldador.iwifi.activity.merchant.MerchantDetailActivity;
import com.soldador.iwifi.adapter.WifiListAdapter2;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.controls.view.BottomBarView.PageItem;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.host.AppTestRunner;
import com.soldador.iwifi.host.Device;
import com.soldador.iwifi.service.IWifiServiceCallback;
import com.soldador.iwifi.service.WifiStateService;
import com.soldador.iwifi.service.broadcast.BroadcastSender;
import com.soldador.iwifi.util.WifiUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import com.soldador.iwifi.broadcast.GlobalWifiStatusMonitor;
import com.soldador.iwifi.event.WifiEventRelay;
import com.soldador.iwifi.service.listener.ScreenLockMonitor;
import com.soldador.iwifi.service.listener.WifiStateChangedReceiver;
import com.soldador.iwifi.service.monitor.KeepAliveThread;
import com.soldador.iwifi.service.monitor.NetworkSecurityThread;
import com.soldador.iwifi.service.notification.NotificationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class WifiTest {
    static final String HAIAN = "00:1d:0f:a1:01:01";
    ActivityController<MainActivity> main;

    /**
     * Robolectric gives each test a new Application but keeps one class loader, so the app's
     * process-wide singletons would still hold the previous test's service, WifiManager and
     * NotificationManager. Put them back as a newly started process has them.
     */
    @Before
    public void newProcess() {
        for (Thread t : Thread.getAllStackTraces().keySet()) { // earlier tests' service threads
            if (t instanceof KeepAliveThread) ((KeepAliveThread) t).shutdown();
            if (t instanceof NetworkSecurityThread) ((NetworkSecurityThread) t).stopRunning();
        }
        NetworkSecurityThread.bssidStatus.clear();
        ReflectionHelpers.setStaticField(GlobalWifiStatusMonitor.class, "wifiManager", null);
        ReflectionHelpers.setStaticField(KeepAliveThread.class, "activityManager", null);
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(WifiEventRelay.class, "listenersByTag")).clear();
        Device.idle(0); // the application binds its service
        ReflectionHelpers.setStaticField(WifiStateChangedReceiver.class, "lastScanTime", 0L);
        ReflectionHelpers.setStaticField(WifiStateChangedReceiver.class, "firstScan", true);
        WifiStateChangedReceiver.getInstance().unregister();
        ReflectionHelpers.setStaticField(WifiStateChangedReceiver.class, "instance",
                ReflectionHelpers.callConstructor(WifiStateChangedReceiver.class));
        WifiStateChangedReceiver.getInstance().register();
        ScreenLockMonitor.getInstance().unregister();
        ReflectionHelpers.setStaticField(ScreenLockMonitor.class, "instance",
                ReflectionHelpers.callConstructor(ScreenLockMonitor.class));
        ScreenLockMonitor.getInstance().register();
    }

    @After
    public void stopService() {
        // The service's threads would otherwise outlive this test's application.
        if (WifiStateService.getInstance() != null) WifiStateService.getInstance().releaseResources();
        // The process ends with the test: the next test's application sets its alarm again.
        ReflectionHelpers.setStaticField(com.soldador.iwifi.broadcast.ServiceStatusMonitor.class, "alarmScheduled", false);
    }

    static void scanAround() {
        Device.scan(Device.hotspot("iwifi-haian", HAIAN, "[ESS]", -50),
                Device.hotspot("HomeNet", "00:aa:bb:cc:dd:ee", "[WPA2-PSK-CCMP][ESS]", -60));
    }

    /** Wi-Fi on with a partner hotspot around: Main opens on the 上网 tab. */
    MainActivity openWifiTab() {
        Device.wifiOn(true);
        Device.idle(1);
        scanAround();
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Device.app(), MainActivity.class)).setup();
        Device.idle(3);
        return main.get();
    }

    static WifiListAdapter2 adapter(Activity a) {
        ListView lv = a.findViewById(R.id.lst_wifi);
        return (WifiListAdapter2) ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    static int headerMode(MainActivity a) {
        Object frag = a.getSupportFragmentManager().getFragments().get(0);
        return ReflectionHelpers.getField(ReflectionHelpers.getField(frag, "wifiHeaderView"), "currentMode");
    }

    static Notification notification() {
        NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(1000);
    }

    static boolean configured(String ssid) {
        for (WifiConfiguration c : Device.wifi().getConfiguredNetworks()) if (("\"" + ssid + "\"").equals(c.SSID)) return true;
        return false;
    }

    static IWifiServiceCallback service() {
        return ((LorletecApplication) Device.app()).getStatService();
    }

    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static void login(RegisterActivity r, String phone) throws Exception {
        ((EditText) r.findViewById(R.id.edt_phone)).setText(phone);
        r.findViewById(R.id.txt_get_code).performClick();
        Device.idle(2);
        try (InputStream in = new URL("http://api.app.example/__sms?phone=" + phone).openStream()) {
            ((EditText) r.findViewById(R.id.edt_code)).setText(new String(in.readAllBytes(), "UTF-8").trim());
        }
        ((android.widget.CheckBox) r.findViewById(R.id.cb_clause)).setChecked(true);
        r.findViewById(R.id.btn_goon).performClick();
        Device.idle(3);
        assertTrue("logged in", UserPrefs.isLoggedIn(r));
    }

    /**
     * The service scans, asks /v1/store.json who owns the BSSID, the tab lists the
     * merchant; the next scan notifies "free Wi-Fi found", whose tap brings Main back and connects it.
     */
    @Test
    public void scannedPartnerHotspotIsListedNotifiedAndAutoConnected() throws Exception {
        MainActivity a = openWifiTab();
        List<WifiItem> items = adapter(a).getItems();
        assertEquals(1, items.size());
        assertEquals("海岸咖啡", items.get(0).merchantName);
        assertEquals(6, headerMode(a)); // 选择热点
        Thread.sleep(9100); // the receiver handles fast scans at most every 9 s (wall clock)
        scanAround();
        Device.idle(3);
        Intent found = null;
        for (Intent i : shadowOf((android.app.Application) Device.app()).getBroadcastIntents()) if ("soldador.wifi.new.hotpots".equals(i.getAction())) found = i;
        assertEquals(1, found.getIntExtra("available_hotpots_count", 0));
        Notification n = notification();
        assertNotNull("free Wi-Fi found", n);
        assertEquals("海岸咖啡", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(configured("iwifi-haian"));
        main.newIntent(shadowOf(n.contentIntent).getSavedIntent()).resume();
        Device.idle(1);
        assertTrue(configured("iwifi-haian"));
    }

    /** Wi-Fi off: Main on the 上网 tab, which shows its switch. */
    MainActivity wifiTabWithRadioOff() {
        Device.wifiOn(false);
        Device.reportWifiState();
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Device.app(), MainActivity.class)).setup();
        Device.idle(1);
        MainActivity a = main.get();
        ((ViewGroup) a.findViewById(R.id.bottomBar)).findViewWithTag(PageItem.WIFI).performClick();
        Device.idle(1);
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.lyt_wifi_switch).getVisibility());
        return a;
    }

    /** Wi-Fi off, the 上网 tab's switch turns it on; logged out, the register screen follows. */
    @Test
    public void openWifiFromTab() {
        MainActivity a = wifiTabWithRadioOff();
        a.findViewById(R.id.btn_open_wifi).performClick();
        assertTrue(Device.wifi().isWifiEnabled());
        Device.reportWifiState();
        follow(a, RegisterActivity.class);
    }

    /** The switch tapped while the radio is still turning on leaves it on. */
    @Test
    public void openWifiWhileTurningOn() {
        MainActivity a = wifiTabWithRadioOff();
        shadowOf(Device.wifi()).setWifiState(WifiManager.WIFI_STATE_ENABLING);
        a.findViewById(R.id.btn_open_wifi).performClick();
        assertTrue(Device.wifi().isWifiEnabled());
    }

    /** Tapping an open partner hotspot connects it; once joined, its merchant page opens. */
    @Test
    public void tapConnectsOpenHotspot() {
        MainActivity a = openWifiTab();
        ListView lv = a.findViewById(R.id.lst_wifi);
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Device.idle(1);
        assertTrue(configured("iwifi-haian"));
        Device.connect("iwifi-haian", HAIAN);
        Device.idle(3);
        assertEquals(3, headerMode(a)); // logged out: 验证手机
        follow(a, MerchantDetailActivity.class);
    }

    /** On a partner hotspot, 验证手机 → login; the service binds the MAC and passes the gateway. */
    @Test
    public void loginPassesPortal() throws Exception {
        MainActivity a = openWifiTab();
        Device.connect("iwifi-haian", HAIAN);
        Device.idle(2);
        assertEquals(3, headerMode(a));
        a.findViewById(R.id.txt_login_reauth_prompt).performClick();
        login(follow(a, RegisterActivity.class), "13712307101");
        Device.idle(3);
        assertTrue(UserPrefs.isBindMacTokenDone(a));
        assertEquals(0, service().lookupCode("iwifi-haian", HAIAN));
        assertEquals(5, headerMode(a)); // 上网成功
        assertEquals("海岸咖啡", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(a.getString(R.string.wifi_automatic_clearance_success),
                notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /** GlobalWifiStatusMonitor: a logged-in user joining a partner SSID gets the check without opening the app's screens. */
    @Test
    public void partnerConnectStartsCheck() throws Exception {
        Device.wifiOn(true);
        Device.connect("HomeNet", "00:aa:bb:cc:dd:ee");
        login(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "13712307102");
        Device.connect("iwifi-haian", HAIAN);
        Device.idle(3);
        assertEquals(0, service().lookupCode("iwifi-haian", HAIAN));
    }

    /** The horn opens the notice screen. */
    @Test
    public void hornOpensNotice() {
        MainActivity a = openWifiTab();
        a.findViewById(R.id.img_horn).performClick();
        NoticeActivity n = follow(a, NoticeActivity.class);
        assertEquals("最新公告", ((android.widget.TextView) n.findViewById(R.id.title_bar_title_txt)).getText().toString());
    }

    /** Logged in, the service's task queue fetches the message count and the location report rule. */
    @Test
    public void syncTasksRunWhenLoggedIn() throws Exception {
        Device.wifiOn(true);
        Device.connect("HomeNet", "00:aa:bb:cc:dd:ee");
        login(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "13712307103");
        // The app starts again with the user logged in: the service's task queue runs at once.
        service().isLocked();
        service().isAutoConnect();
        Device.idle(10);
        assertTrue(UserPrefs.getMsgCountForMore(Device.app()) > 0);
        assertFalse(android.text.TextUtils.isEmpty(UserPrefs.getLastSubmitLocalPositionDate(Device.app())));
    }

    /**
     * When the service is killed, ServiceStatusMonitor binds it again, on the app's 10 s alarm or on the
     * service's last broadcast, and its reports reach the tab again.
     */
    @Test
    public void destroyedServiceIsRebound() {
        MainActivity a = openWifiTab();
        LorletecApplication app = (LorletecApplication) Device.app();
        ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(10 * 1000, alarm.getIntervalMs());
        // The system kills the service: the binding drops; the alarm goes off.
        shadowOf(app).getBoundServiceConnections().get(0)
                .onServiceDisconnected(new android.content.ComponentName(app, WifiStateService.class));
        assertNull(app.getStatService());
        alarms.fireAlarm(alarm);
        Device.idle(1);
        assertNotNull(app.getStatService());
        // Killed again, the service is destroyed and says so.
        shadowOf(app).getBoundServiceConnections().get(0)
                .onServiceDisconnected(new android.content.ComponentName(app, WifiStateService.class));
        assertNull(app.getStatService());
        WifiStateService.getInstance().onDestroy();
        Device.idle(1);
        assertNotNull(app.getStatService());
        BroadcastSender.reportSafetyDetectionStatus("iwifi-haian", HAIAN, 0);
        Device.idle(0);
        assertEquals(5, headerMode(a));
    }

    /** The SSID rule: iwifi / i.wifi prefixes, any case, quoted or not; nothing else. */
    @Test
    public void ssidRule() {
        assertTrue(WifiUtils.matchesSsidRule("iwifi-haian"));
        assertTrue(WifiUtils.matchesSsidRule("\"I.WiFi shop\""));
        assertFalse(WifiUtils.matchesSsidRule("HomeNet"));
        assertFalse(WifiUtils.matchesSsidRule("my-iwifi"));
        assertFalse(WifiUtils.matchesSsidRule(null));
    }

    /** Security states reported by the check → header modes; blacklisted also shows the dialog. */
    @Test
    public void securityStatesSetHeaderModes() {
        MainActivity a = openWifiTab();
        int[][] stateMode = {{0, 5}, {6, 3}, {7, 4}, {8, 4}};
        for (int[] sm : stateMode) {
            BroadcastSender.reportSafetyDetectionStatus("iwifi-haian", HAIAN, sm[0]);
            Device.idle(0);
            assertEquals("state " + sm[0], sm[1], headerMode(a));
        }
        assertEquals("您的设备不允许使用网络，请联系店员！",
                ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "message").toString());
    }

    /** Scan interval: the 上网 tab scans fast (10 s), other tabs slow (300 s). */
    @Test
    public void scanIntervalFollowsTab() {
        MainActivity a = openWifiTab();
        WifiStateService s = WifiStateService.getInstance();
        assertEquals(10000, s.scanDelayMs.get());
        ((ViewGroup) a.findViewById(R.id.bottomBar)).findViewWithTag(PageItem.MORE).performClick();
        assertEquals(1, s.getScanMode());
        assertEquals(300000, s.scanDelayMs.get());
        ((ViewGroup) a.findViewById(R.id.bottomBar)).findViewWithTag(PageItem.WIFI).performClick();
        assertEquals(10000, s.scanDelayMs.get());
    }
}
