/*
 * Runs end-to-end checks of scanning a QR code, authorizing a PC, sharing a partner hotspot's
 * promotion, push notifications and statistics, with the app talking to test servers over HTTP.
 * login walks the register screen with the code read back from the server's SMS outbox, so the
 * screens and broadcasts that follow have a user. follow and tab build the next screen from a
 * started intent or a bottom-bar click. get and stats read server state back so the tests can
 * check what the app sent. qrFrame turns text into a camera frame that CaptureActivity can decode.
 */
package com.soldador.iwifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.soldador.iwifi.activity.CaptureActivity;
import com.soldador.iwifi.activity.MainActivity;
import com.soldador.iwifi.activity.MessageActivity;
import com.soldador.iwifi.activity.QrCodeResultActivity;
import com.soldador.iwifi.activity.RegisterActivity;
import com.soldador.iwifi.activity.ScanHelpActivity;
import com.soldador.iwifi.activity.WelcomeActivity;
import com.soldador.iwifi.adapter.WifiListAdapter2;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.controls.view.BottomBarView.PageItem;
import com.soldador.iwifi.data.MessageDao;
import com.soldador.iwifi.entity.SystemMessageActionItem;
import com.soldador.iwifi.fragment.WifiFragment;
import com.soldador.iwifi.host.AppTestRunner;
import com.soldador.iwifi.host.Device;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Scan, PC authorization, hotspot promotion share, push and statistics. */
@RunWith(AppTestRunner.class)
public class QrPushStatTest {
    /**
     * The same BSSID is used to scan and to connect, so the connected network matches a scanned
     * partner row.
     */
    static final String HAIAN = "00:1d:0f:a1:01:01";

    /**
     * Reads the whole response as UTF-8, because the pages and codes compared later contain
     * Chinese text. try-with-resources closes the stream even when reading fails.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String toast() {
        View v = ShadowToast.getLatestToast().getView();
        // Falls back to the shadow's recorded toast text when the toast's view is not a TextView.
        return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Checking the class first makes a wrong screen fail here with both class names, not later
        // on a missing view.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, next).setup().get();
        Device.idle(1);
        return a;
    }

    /** Logs in on the register screen as the app does: code from the SMS outbox. */
    static void login(String phone) throws Exception {
        // Wi-Fi is on and connected before registering, so the register flow has a network to
        // read.
        Device.wifiOn(true);
        Device.connect("\"HomeNet-qps\"", "0a:00:00:00:00:71"); // a home network: only its MAC is needed
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) r.findViewById(R.id.edt_phone)).setText(phone);
        r.findViewById(R.id.txt_get_code).performClick();
        // idle lets the code request reach the server, so the code is in the outbox before get
        // reads it.
        Device.idle(2);
        ((EditText) r.findViewById(R.id.edt_code)).setText(get("http://api.app.example/__sms?phone=" + phone));
        ((CheckBox) r.findViewById(R.id.cb_clause)).setChecked(true);
        r.findViewById(R.id.btn_goon).performClick();
        Device.idle(3);
        assertTrue("logged in", UserPrefs.isLoggedIn(r));
    }

    static MainActivity tab(PageItem page) {
        // Builds a new main screen on every call. Bottom-bar items are found by a tag equal to
        // their PageItem.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle(1);
        ((ViewGroup) m.findViewById(R.id.bottomBar)).findViewWithTag(page).performClick();
        Device.idle(1);
        return m;
    }

    static Fragment fragment(MainActivity m, Class<?> cls) {
        // Returns the first fragment of the class. If none is attached, it fails with the class's
        // simple name in the message.
        for (Fragment f : m.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f;
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** A camera preview frame (NV21) showing a QR code with this text. */
    static byte[] qrFrame(String text, int size) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 has a full luma plane of size × size bytes, then interleaved chroma at a quarter of
        // that per channel. For size 240 that is 57600 + 28800 = 86400 bytes.
        byte[] nv21 = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++) nv21[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
        // Chroma 128 is neutral, so the frame is pure greyscale and only luma carries the code.
        for (int i = size * size; i < nv21.length; i++) nv21[i] = (byte) 128;
        return nv21;
    }

    // 上网 tab scan → help on the first tap, capture afterwards; a frame's QR code opens the result with the PC's MAC.
    @Test
    public void scanShowsHelpThenCaptureDecodesMac() throws Exception {
        login("13900007101");
        MainActivity m = tab(PageItem.WIFI);
        View scan = fragment(m, WifiFragment.class).getView().findViewById(R.id.img_scan);
        // The first scan tap shows the help screen. Its OK closes help and opens capture, and a
        // second scan tap goes straight to capture.
        scan.performClick();
        ScanHelpActivity help = follow(m, ScanHelpActivity.class);
        help.findViewById(R.id.txt_ok).performClick();
        assertTrue(help.isFinishing());
        CaptureActivity capture = follow(help, CaptureActivity.class);
        scan.performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        // An all-zero frame holds no code, so decodeFrame returns false and starts nothing.
        assertFalse("blank frame", capture.decodeFrame(new byte[240 * 240 * 3 / 2], 240, 240));
        assertTrue(capture.decodeFrame(qrFrame("00:1d:0f:a1:09:09", 240), 240, 240));
        QrCodeResultActivity result = follow(capture, QrCodeResultActivity.class);
        // The decoded text is passed on unchanged as the MAC extra.
        assertEquals("00:1d:0f:a1:09:09", result.getIntent().getStringExtra(QrCodeResultActivity.KEY_MAC_NAME));
    }

    // The result screen authorizes the PC through /v1/pass.json; a bad MAC fails and keeps the screen.
    @Test
    public void authorizePcSucceedsOrFails() throws Exception {
        // Two inputs are expected to fail and one to succeed. A MAC starting with "00:" counts as
        // the success case, and each assertion message is the MAC so a failing case is named.
        for (String mac : new String[] {"not-a-mac", "", "00:1d:0f:a1:09:0a"}) {
            Intent i = new Intent(Device.app(), QrCodeResultActivity.class).putExtra(QrCodeResultActivity.KEY_MAC_NAME, mac);
            QrCodeResultActivity q = Robolectric.buildActivity(QrCodeResultActivity.class, i).setup().get();
            q.findViewById(R.id.btn_authorize_pc_network).performClick();
            Device.idle(2);
            boolean ok = mac.startsWith("00:");
            assertEquals(mac, ok ? "授权电脑上网成功" : "授权电脑上网失败", toast());
            // Only a success closes the screen; a failure shows its toast and the screen stays.
            assertEquals(mac, ok, q.isFinishing());
        }
    }

    // The connected partner hotspot's promotion is shared; the link is the server's share page of that promotion.
    @Test
    public void shareHotspotPromotion() throws Exception {
        WifiTest wifi = new WifiTest();
        wifi.newProcess(); // the Wi-Fi service's singletons as a new process has them
        // Clearing the share manager's static instance makes it be created fresh, like the Wi-Fi
        // singletons newProcess resets.
        ReflectionHelpers.setStaticField(com.soldador.iwifi.share.WeChatShareManager.class, "instance", null);
        try {
            login("13900007102");
            shareFromWifiList();
        } finally {
            // Stops the Wi-Fi service even when the share check fails, so it does not run into
            // later tests.
            wifi.stopService();
        }
    }

    static void shareFromWifiList() throws Exception {
        Device.scan(Device.hotspot("iwifi-haian", HAIAN, "[ESS]", -50));
        Device.connect("iwifi-haian", HAIAN);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle(3);
        ListView lv = fragment(m, WifiFragment.class).getView().findViewById(R.id.lst_wifi);
        // The list has a header, so its adapter is a HeaderViewListAdapter wrapping the app's own
        // adapter.
        WifiListAdapter2 adapter = (WifiListAdapter2) ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        int row = -1;
        // Keeps the last row with a promotion. Row -1 means none was found, and the next assertion
        // catches that.
        for (int i = 0; i < adapter.getCount(); i++) if (adapter.getItem(i).promotion != null) row = i;
        assertTrue("a row with the promotion", row >= 0);
        View share = adapter.getView(row, null, lv).findViewById(R.id.txt_activity_share);
        share.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.txt_share_for_weixin_friends).performClick();
        Device.idle(0);
        // Before the share target's package is installed, sharing only raises this toast.
        assertEquals("请下载微信客户端后再分享好友!", toast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(Device.app().getPackageManager()).installPackage(wechat);
        d.findViewById(R.id.txt_share_for_weixin_friends).performClick();
        Device.idle(0);
        Intent sent = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        String url = text.substring(text.indexOf("http://"));
        assertTrue(get(url).contains("下午茶第二杯半价"));
    }

    // Logged out a notification is ignored; at login the alias is the user; a notification marks its
    // messages delivered in the user's database; opening one opens the message centre.
    @Test
    public void pushAliasSyncAndOpen() throws Exception {
        // Resets the static user id, token and push registration to their new-process values, so
        // the first notification arrives with no user.
        ReflectionHelpers.setStaticField(UserPrefs.class, "userId", 0); // a new process: no user yet
        ReflectionHelpers.setStaticField(UserPrefs.class, "token", null);
        ReflectionHelpers.setStaticField(JPushInterface.class, "registrationId", ""); // nor a push registration
        // The extra lists message ids 3 and 4, which later show up as delivered actions.
        Intent received = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(Device.app().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":[3,4]}").putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 9);
        Device.app().sendBroadcast(received);
        Device.idle(1);

        login("13900007103");
        String uid = String.valueOf(UserPrefs.getUserId(Device.app()));
        boolean bound = false;
        // Any one matching onBind log line is enough; it shows a result of 0 and the user id as
        // alias and as the only tag.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("onBind")) bound |= l.msg.equals("arg0=0,arg1=" + uid + ",arg2=[" + uid + "]");
        assertTrue("alias = user id", bound);

        // The same notification is sent again, now with a user logged in.
        Device.app().sendBroadcast(received);
        Device.idle(1);
        List<Integer> delivered = new ArrayList<Integer>();
        // status 1 marks an action as delivered. Both 3 and 4 must be among them.
        for (SystemMessageActionItem a : MessageDao.ActionDao.getActions()) if (a.status == 1) delivered.add(a.msgId);
        assertTrue(delivered.toString(), delivered.contains(3) && delivered.contains(4));

        Device.app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(Device.app().getPackageName()));
        Device.idle(1);
        // The message screen is started from the application, so the next started intent is read
        // from its shadow.
        assertEquals(MessageActivity.class.getName(), shadowOf((android.app.Application) Device.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The stat host's event log comes back as a JSON array, oldest first.
     */
    static JSONArray stats() throws Exception {
        return JSON.parseArray(get("http://stat.app.example/__stat"));
    }

    static List<String> acts(JSONArray events, int from) {
        List<String> out = new ArrayList<String>();
        // Collects the act of each event from index from onward, so a mark taken earlier isolates
        // the events of a later start.
        for (int i = from; i < events.size(); i++) out.add(events.getJSONObject(i).getString("act"));
        return out;
    }

    // app_install on the first start only, app_open on every start, the tab tags, all on the stat host.
    @Test
    public void statEventsReachStatHost() throws Exception {
        // Wi-Fi off, then the welcome screen is given ten idle rounds to finish its start.
        Device.wifiOn(false);
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Device.idle(10);
        Dialog update = ShadowDialog.getLatestDialog();
        // When an update dialog is shown, its left button declines it so the start can go on.
        if (update != null) update.findViewById(R.id.DialogButtonLeft).performClick(); // an offered update: 取消
        Device.idle(2);
        assertTrue("first start seen", UserPrefs.isFirstLaunch(w));
        assertTrue(acts(stats(), 0).contains("app_install"));
        // Events up to this count belong to the first start.
        int mark = stats().size();

        LorletecApplication app = (LorletecApplication) Device.app();
        app.destroy();
        // destroy then init stand in for a second launch of the same app. After it only app_open
        // should appear, never app_install, along with the tag sent by the More tab.
        app.init(); // the next start
        tab(PageItem.MORE);
        Device.idle(2);
        List<String> later = acts(stats(), mark);
        assertTrue(later.toString(), later.contains("app_open") && !later.contains("app_install"));
        assertTrue(later.toString(), later.contains("MoreTag"));
    }
}
