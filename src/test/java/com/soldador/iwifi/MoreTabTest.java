/*
 * Drives the 更多 tab of the main screen: the login header, the message badge, orders, member
 * stores, the message centre and its links, favourites, the connection record, invites, feedback,
 * settings and the about page. Most tests start from more(), log in with a fresh phone through the
 * real SMS code flow, set up server state through call() with the app's own ApiClient, and then
 * tap a row and use follow() to build the activity it started. The static helpers here are shared
 * with MessageTest, so the login, the message centre setup and the waits behave the same in both
 * classes.
 */
package com.soldador.iwifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldador.iwifi.activity.AboutActivity;
import com.soldador.iwifi.activity.FeedbackActivity;
import com.soldador.iwifi.activity.LorletecWebViewActivity;
import com.soldador.iwifi.activity.MainActivity;
import com.soldador.iwifi.activity.MessageActivity;
import com.soldador.iwifi.activity.MessageMerchantActivity;
import com.soldador.iwifi.activity.NetRecordActivity;
import com.soldador.iwifi.activity.RegisterActivity;
import com.soldador.iwifi.activity.SettingActivity;
import com.soldador.iwifi.activity.UserFavoriteActivity;
import com.soldador.iwifi.activity.merchant.MemberJoinedMerchantActivity;
import com.soldador.iwifi.activity.merchant.MemberOrderDetailActivity;
import com.soldador.iwifi.activity.merchant.MemberOrderListActivity;
import com.soldador.iwifi.activity.merchant.StoreMemberPrivilegeActivity;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.host.AppTestRunner;
import com.soldador.iwifi.host.Device;
import com.soldador.iwifi.network.callback.BaseCallback;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MoreTabTest {

    /** The main screen with the 更多 tab shown. */
    static MainActivity more() {
        Device.wifiOn(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle(1);
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(3).performClick();
        Device.idle(1);
        return main;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Starts from the intent that the activity fired itself, so a wrong target class or
        // missing extras in the app make the test fail here.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, next).setup().get();
        Device.idle(2);
        return a;
    }

    /**
     * Fetches a test server page and returns its body as UTF-8, with the surrounding whitespace
     * trimmed.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    static String newPhone() {
        // Adding 100000000 to the remainder gives nine digits, and substring(1) drops the leading
        // 1, which keeps eight zero-padded digits. For example, a remainder of 42 gives
        // "100000042", then "00000042", then "13700000042". A new number for each login keeps the
        // users of different tests apart.
        return "137" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
    }

    /** Logs in from the 更多 tab's login button with an SMS code, as a user does. */
    static String login(MainActivity main) throws Exception {
        String phone = newPhone();
        // The hotspot is joined before login, so that the login and the later screens see the same
        // SSID and BSSID.
        Device.connect("iwifi-haian", "00:1d:0f:a1:01:01");
        main.findViewById(R.id.btn_login).performClick();
        RegisterActivity r = follow(main, RegisterActivity.class);
        ((EditText) r.findViewById(R.id.edt_phone)).setText(phone);
        r.findViewById(R.id.txt_get_code).performClick();
        // Waits for the code request to reach the server before the code is fetched, since until
        // then the server has no code to return.
        Device.idle(2);
        ((EditText) r.findViewById(R.id.edt_code)).setText(get("http://api.app.example/__sms?phone=" + phone));
        ((CheckBox) r.findViewById(R.id.cb_clause)).setChecked(true);
        r.findViewById(R.id.btn_goon).performClick();
        Device.idle(3);
        // Success is checked through the stored login flag and not through the screen, so the
        // callers' later checks depend on the prefs.
        assertTrue("logged in", UserPrefs.isLoggedIn(r));
        return phone;
    }

    /** The text of the app's last toast (ToastUtil shows its own TextView). */
    static String toast() {
        // Runs the tasks that are already due, so that a toast posted by the last action has been
        // shown before it is read.
        Device.idle(0);
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Waits for a request the test makes through the app's client (setup of server state). */
    static void call(java.util.function.Consumer<BaseCallback> request) {
        // A one-element array lets the anonymous callback record success, because a local boolean
        // captured by the callback could not be assigned.
        final boolean[] done = {false};
        request.accept(new BaseCallback() {
            @Override public void onSuccess(Object o, int tag) { done[0] = true; }
            // A failure reported by the server fails the test with the server's message.
            @Override public void onFailed(String msg, int tag) { fail(msg); }
        });
        Device.idle(2);
        // A callback that never arrives, for example on a request that hangs, fails here instead
        // of letting the test go on without the setup.
        assertTrue(done[0]);
    }

    @Test
    public void headerAndBadgeFollowLoginAndMessageCount() throws Exception {
        MainActivity main = more();
        TextView tip = main.findViewById(R.id.txt_register_tip);
        // Logged out, the header shows the prompt to verify a phone, and the login button is
        // visible.
        assertEquals("验证手机，享受无限时上网", tip.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
        String phone = login(main);
        assertEquals(phone, tip.getText().toString());
        // After login the header shows the phone number, and the login button becomes INVISIBLE,
        // which keeps its space, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_login).getVisibility());

        UserPrefs.resetMsgCount(main, false, false);
        // After a reset to zero, adding 3 must show "3" on the message row and the dot on the 更多
        // tab.
        UserPrefs.addMsgCount(main, 3, true, false);
        Device.idle(1);
        ViewGroup siv = main.findViewById(R.id.siv_message);
        TextView badge = (TextView) siv.getChildAt(2);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        View tab = ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(3).findViewById(R.id.img_point);
        assertEquals(View.VISIBLE, tab.getVisibility());
        // Resetting with true as the first flag must hide both the badge and the tab dot.
        UserPrefs.resetMsgCount(main, true, false);
        Device.idle(1);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(View.GONE, tab.getVisibility());
    }

    @Test
    public void orderListAndDetail() throws Exception {
        MainActivity main = more();
        login(main);
        // Amounts go to the server in fen, so 12000 and 10500 must show as 120.00 and 105.00 yuan,
        // with the 15.00 saved worked out from the two.
        final Map<String, String> p = new HashMap<String, String>(); // a bill paid at 海岸咖啡 with 满100减15, in fen
        p.put("act", "gent_order");
        p.put("user_id", String.valueOf(UserPrefs.getUserId(main)));
        p.put("bstore_id", "101");
        p.put("product_ids", "");
        p.put("marketing_id", "9001");
        p.put("channel", "0");
        p.put("price_org", "12000");
        p.put("price", "10500");
        // Places the order through the app's client before the list is opened, so the list only
        // needs to read it back.
        call(cb -> ApiClient.requestOrder(p, org.json.JSONObject.class, cb));

        main.findViewById(R.id.siv_order).performClick();
        MemberOrderListActivity list = follow(main, MemberOrderListActivity.class);
        ListView lst = list.findViewById(R.id.lst_member_order);
        assertEquals(1, lst.getAdapter().getCount());
        View row = row(lst, 0);
        assertEquals("消费 120.00元", ((TextView) row.findViewById(R.id.txt_consumed_amount)).getText().toString());
        assertEquals("实付 105.00元", ((TextView) row.findViewById(R.id.txt_payment_amount)).getText().toString());
        assertEquals("节省 15.00元", ((TextView) row.findViewById(R.id.txt_saved_amount)).getText().toString());
        lst.performItemClick(row, 0, 0);
        MemberOrderDetailActivity detail = follow(list, MemberOrderDetailActivity.class);
        // The detail screen shows the same three amounts with the currency sign. Only the endings
        // of the total and paid fields are checked, since their labels come before the amounts.
        assertEquals("已为您节省￥15.00元", ((TextView) detail.findViewById(R.id.txt_saved_amount)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.txt_total_consumed_amount)).getText().toString().endsWith("￥120.00"));
        assertTrue(((TextView) detail.findViewById(R.id.txt_user_payment_amount)).getText().toString().endsWith("￥105.00"));
    }

    @Test
    public void memberStoresOpenPrivileges() throws Exception {
        MainActivity main = more();
        login(main);
        // Becoming a member of store 101 is the only membership this fresh user has, so the list
        // must hold one row.
        call(cb -> ApiClient.applyMember("101", String.class, cb));
        main.findViewById(R.id.siv_merchant_member).performClick();
        MemberJoinedMerchantActivity a = follow(main, MemberJoinedMerchantActivity.class);
        ListView lst = a.findViewById(R.id.lst_member_joined_merchant);
        assertEquals(1, lst.getAdapter().getCount());
        View row = row(lst, 0);
        // The row shows the store name in the platform's text1 view.
        assertEquals("海岸咖啡", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // Tapping the row opens the privilege screen for that store.
        lst.performItemClick(row, 0, 0);
        follow(a, StoreMemberPrivilegeActivity.class);
    }

    /** Logs in with membership of 101 and 102 followed, and opens the message centre from the 更多 tab. */
    static MessageActivity messageCentre() throws Exception {
        // Reset per test because, unlike the prefs, it would otherwise carry over from an earlier
        // test and hide messages the server already sent.
        UserPrefs.setLastMsgContentTime(0); // the watermark is kept in a static beside the (per-test) prefs
        MainActivity main = more();
        login(main);
        call(cb -> ApiClient.applyMember("101", String.class, cb));
        // Membership of 101 and a follow of 102 make the server send messages from both stores,
        // which is what the tests below rely on.
        call(cb -> ApiClient.updateStoreLike("102", 1, String.class, cb));
        main.findViewById(R.id.siv_message).performClick();
        return follow(main, MessageActivity.class);
    }

    static View row(ListView lst, int i) {
        return lst.getAdapter().getView(i, null, lst);
    }

    @Test
    public void messageCentreListsMerchantsWithUnreadDots() throws Exception {
        MessageActivity a = messageCentre();
        ListView lst = a.findViewById(R.id.lst_message);
        // Two merchants, with the more recent one first: store 102 is row 0, and store 101 is row
        // 1, whose last message is 会员专享.
        assertEquals(2, lst.getAdapter().getCount());
        assertEquals("老码头火锅", ((TextView) row(lst, 0).findViewById(R.id.txt_name)).getText().toString());
        assertEquals("海岸咖啡", ((TextView) row(lst, 1).findViewById(R.id.txt_name)).getText().toString());
        assertEquals("会员专享", ((TextView) row(lst, 1).findViewById(R.id.txt_content)).getText().toString());
        assertEquals(View.VISIBLE, row(lst, 1).findViewById(R.id.unread_msg_count).getVisibility());
        // Tapping store 101's row hides its unread dot in the rebuilt row view, while store 102's
        // dot stays, so only the tapped merchant is marked read.
        lst.performItemClick(row(lst, 1), 1, 1);
        assertEquals(View.GONE, row(lst, 1).findViewById(R.id.unread_msg_count).getVisibility());
        assertEquals(View.VISIBLE, row(lst, 0).findViewById(R.id.unread_msg_count).getVisibility());
        MessageMerchantActivity m = follow(a, MessageMerchantActivity.class);
        // The merchant's own screen lists both of store 101's messages.
        assertEquals(2, ((ListView) m.findViewById(R.id.lst_message)).getAdapter().getCount());
    }

    @Test
    public void merchantMessagesFollowTheirLinks() throws Exception {
        MessageActivity a = messageCentre();
        ListView lst = a.findViewById(R.id.lst_message);
        lst.performItemClick(row(lst, 1), 1, 1);
        MessageMerchantActivity m = follow(a, MessageMerchantActivity.class);
        ListView msgs = m.findViewById(R.id.lst_message);
        // Reads the laid-out child rather than a row from getView, so the click listener tested
        // below is the one attached to the row on screen.
        View first = msgs.getChildAt(0);
        assertEquals("会员专享", ((TextView) first.findViewById(R.id.txt_title)).getText().toString());
        first.findViewById(R.id.txt_message_detail).performClick();
        Intent detail = shadowOf(m).getNextStartedActivity();
        assertEquals(com.soldador.iwifi.activity.merchant.MerchantActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The link opens the activity detail with the event id and merchant id as extras, under
        // the key names the detail screen reads.
        assertEquals("5001", detail.getStringExtra("extra_merchant_activity_event_id"));
        assertEquals("101", detail.getStringExtra("extra_merchant_info_for_id"));
        // The second message has no link, so its detail link view is hidden.
        assertEquals(View.GONE, msgs.getChildAt(1).findViewById(R.id.txt_message_detail).getVisibility());
        // The title bar's right button on the merchant message screen opens that store's detail.
        m.findViewById(R.id.title_bar_right_layout).performClick();
        assertEquals(com.soldador.iwifi.activity.merchant.MerchantDetailActivity.class.getName(),
                shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouritesOpenUnfollowSearch() throws Exception {
        MainActivity main = more();
        login(main);
        call(cb -> ApiClient.updateStoreLike("101", 1, String.class, cb));
        call(cb -> ApiClient.updateStoreLike("102", 1, String.class, cb));
        main.findViewById(R.id.siv_attention).performClick();
        UserFavoriteActivity a = follow(main, UserFavoriteActivity.class);
        ListView lst = a.findViewById(R.id.lst_user_favorite_merchant);
        assertEquals(2, lst.getAdapter().getCount());
        EditText search = a.findViewById(R.id.et_search);
        // The search filters the adapter as soon as the text changes. Only store 102's name
        // contains 码头.
        search.setText("码头");
        assertEquals(1, lst.getAdapter().getCount());
        search.setText("");
        // After the filter is cleared, the idle step lets the list lay out both rows again, so
        // that getChildAt finds them.
        Device.idle(1);
        // Each row has a front view, which opens the store, and a back view, which unfollows it.
        lst.getChildAt(0).findViewById(R.id.front).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(com.soldador.iwifi.activity.merchant.MerchantDetailActivity.class.getName(), open.getComponent().getClassName());
        lst.getChildAt(0).findViewById(R.id.back).performClick();
        // The idle step lets the unfollow reply arrive before the toast and the list are checked.
        Device.idle(2);
        assertEquals("取消关注成功", toast());
        assertEquals(1, lst.getAdapter().getCount());
        assertEquals("老码头火锅", ((TextView) lst.getChildAt(0).findViewById(R.id.txt_merchant_name)).getText().toString());
        main.findViewById(R.id.siv_attention).performClick();
        // Reopening the favourites loads them from the server again, so a count of one shows the
        // unfollow was kept there and not only removed from the list.
        UserFavoriteActivity again = follow(main, UserFavoriteActivity.class);
        assertEquals(1, ((ListView) again.findViewById(R.id.lst_user_favorite_merchant)).getAdapter().getCount());
    }

    @Test
    public void netRecordListsConnections() throws Exception {
        MainActivity main = more();
        login(main);
        // The longer wait gives the connection that the login made time to be recorded before the
        // record list is opened.
        Device.idle(5);
        main.findViewById(R.id.siv_record).performClick();
        NetRecordActivity a = follow(main, NetRecordActivity.class);
        ListView lst = a.findViewById(R.id.lst_net_record);
        assertTrue(lst.getAdapter().getCount() > 0);
        View row = lst.getAdapter().getView(0, null, lst);
        // A row shows the store name followed by the SSID in brackets.
        assertEquals("海岸咖啡 (iwifi-haian)", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void inviteFriendsShowsQrAndShares() throws Exception {
        MainActivity main = more();
        login(main);
        main.findViewById(R.id.siv_invite_friend).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ImageView qr = d.findViewById(R.id.img_share_quad);
        // The QR image is set as a bitmap, which is what the decoding below needs.
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        d.findViewById(R.id.txt_share_for_weixin).performClick();
        // No package for the first target is installed, so the share must refuse with a toast that
        // asks the user to install it.
        assertEquals("请下载微信客户端后再分享好友!", toast());
        android.content.pm.PackageInfo qq = new android.content.pm.PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(main.getPackageManager()).installPackage(qq);
        d.findViewById(R.id.txt_share_for_qq).performClick();
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", send.getPackage());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        String link = text.substring(text.indexOf("http://"));
        assertTrue(link, get(link).contains("邀请你一起免费上网"));
        android.graphics.Bitmap bmp = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        // getPixels copies the whole bitmap row by row into an ARGB array, which is what
        // RGBLuminanceSource expects.
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // PURE_BARCODE tells ZXing that the image holds nothing but the code, so it can read the
        // bitmap as it stands without first searching for the code.
        String coded = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The coded link must share the shared link's part before ?data= and must open the same
        // invitation page. The data part may differ between the two.
        assertTrue(coded, coded.startsWith(link.substring(0, link.indexOf("?data="))) && get(coded).contains("邀请你一起免费上网"));
    }

    @Test
    public void feedbackRefusesEmptyThenSends() throws Exception {
        MainActivity main = more();
        main.findViewById(R.id.siv_feedback).performClick();
        FeedbackActivity a = follow(main, FeedbackActivity.class);
        a.findViewById(R.id.title_bar_right_layout).performClick();
        // An empty opinion is refused with a toast, and the screen stays open.
        assertEquals("您还没有填写反馈意见", toast());
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.edt_opinion)).setText("很好用");
        a.findViewById(R.id.title_bar_right_layout).performClick();
        Device.idle(2);
        // With text in the field the tap sends it, and the screen finishes once the reply arrives.
        assertTrue(a.isFinishing());
    }

    static ActivityController<SettingActivity> settings(MainActivity main) {
        main.findViewById(R.id.siv_setting).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // Builds the settings screen from the intent the 更多 tab fired, so the test uses the extras
        // the app sets.
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, opened).setup();
    }

    static CheckBox hornSwitch(SettingActivity s) {
        // The switch is the fourth child of the horn setting row.
        return (CheckBox) ((ViewGroup) s.findViewById(R.id.siv_horn)).getChildAt(3);
    }

    @Test
    public void settingsKeepNotifySwitchAndOpenHelp() throws Exception {
        MainActivity main = more();
        boolean before = UserPrefs.isNotifyUserConnection(main);
        ActivityController<SettingActivity> c = settings(main);
        // The switch starts from the stored preference.
        assertEquals(before, hornSwitch(c.get()).isChecked());
        hornSwitch(c.get()).performClick();
        c.get().findViewById(R.id.siv_wifi_help).performClick();
        follow(c.get(), com.soldador.iwifi.activity.HelpActivity.class);
        // The activity is taken through pause, stop and destroy before the preference is read, so
        // the check holds whether the value is saved on the click or when the screen is left.
        c.pause().stop().destroy();
        assertEquals(!before, UserPrefs.isNotifyUserConnection(main));
        // A newly opened settings screen shows the changed value.
        assertEquals(!before, hornSwitch(settings(main).get()).isChecked());
    }

    @Test
    public void aboutShowsVersionAndGatewayDetail() throws Exception {
        MainActivity main = more();
        // Joins the hotspot so that the about page has a gateway to describe.
        Device.connect("iwifi-haian", "00:1d:0f:a1:01:01");
        SettingActivity s = settings(main).get();
        s.findViewById(R.id.siv_about).performClick();
        AboutActivity about = follow(s, AboutActivity.class);
        String v = ((TextView) about.findViewById(R.id.txt_version)).getText().toString();
        // The version text must match the pattern 当前版本, then a version of digits and dots, then a
        // non-empty part in brackets, and must contain no "null".
        assertTrue(v, v.matches("当前版本 \\d[\\d.]*\\(.+\\)") && !v.contains("null"));
        View logo = about.findViewById(R.id.soldador_logo);
        // Two ACTION_DOWN touches at (1, 1) on the logo make the gateway details appear.
        for (int i = 0; i < 2; i++) logo.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        Device.idle(2);
        String gw = ((TextView) about.findViewById(R.id.txt_gateway_info)).getText().toString();
        // The details must name the gateway id and the BSSID of the joined hotspot.
        assertTrue(gw, gw.contains("GW-SZ-0001") && gw.contains("00:1d:0f:a1:01:01"));
    }

    @Test
    public void webPageOpensInAppFromAMessageLink() throws Exception {
        MessageActivity a = messageCentre();
        ListView lst = a.findViewById(R.id.lst_message);
        // Row 0 is store 102, whose first message links to its web page.
        lst.performItemClick(row(lst, 0), 0, 0);
        MessageMerchantActivity m = follow(a, MessageMerchantActivity.class);
        ((ListView) m.findViewById(R.id.lst_message)).getChildAt(0).findViewById(R.id.txt_message_detail).performClick();
        LorletecWebViewActivity w = follow(m, LorletecWebViewActivity.class);
        android.webkit.WebView web = w.findViewById(R.id.webview_wifi_portal);
        // The link opens inside the app's own web view and not in a browser, loading store 102's
        // page with the in-app flag.
        assertEquals("http://api.app.example/app_view/home.html?id=102&isapp=1", shadowOf(web).getLastLoadedUrl());
        // JavaScript must be enabled for the page to work in the app's web view.
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
