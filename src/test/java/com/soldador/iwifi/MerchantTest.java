/*
 * Drives the merchant screens end to end through real activities: the store detail, favourite,
 * thumb-up and membership, the activity list, goods photos and brand story, bill payment with
 * coupons, and sharing. Each test reaches a screen the way the program does, by starting the
 * intent that the previous screen or ActivityNavigator fired and then building the target activity
 * from that same intent, so the extras come from the app and not from the test. Screens that need
 * a user reach the registration screen through the favourite tap and come back with its result, so
 * the detail must reload in place. Before every test a Wi-Fi hotspot is switched on and joined.
 */
package com.soldador.iwifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldador.iwifi.activity.RegisterActivity;
import com.soldador.iwifi.activity.merchant.MerchantDetailActivity;
import com.soldador.iwifi.activity.merchant.StoreOrderPayActivity;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.host.AppTestRunner;
import com.soldador.iwifi.host.Device;
import com.soldador.iwifi.util.ActivityNavigator;

import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MerchantTest {
    /**
     * Chosen once per class load and shared by every test in the class. nextInt(89999999) gives 0
     * to 89999998, so the suffix runs from 10000000 to 99999998, always eight digits, and the
     * number always has eleven. For example, a draw of 0 gives "13910000000".
     */
    private static final String PHONE = "139" + (10000000 + new Random().nextInt(89999999));

    /**
     * Runs before each test, so every screen starts on the same joined hotspot, and the later
     * screens see the same SSID and BSSID.
     */
    @Before
    public void online() {
        Device.wifiOn(true);
        Device.connect("iwifi-haian", "00:1d:0f:a1:01:01");
    }

    /** Follows the next screen the activity started. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Reads the intent the activity fired rather than building one in the test, so a wrong
        // target class or missing extras in the app make the test fail here.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // setup() runs the activity through create, start and resume with the app's own intent,
        // and the idle step that follows comes before the caller reads the new screen.
        T a = Robolectric.buildActivity(cls, i).setup().get();
        Device.idle(2);
        return a;
    }

    private static void click(Activity a, int id) {
        // performClick returns false when the view has no click listener, so a control that is
        // left unwired fails the test here instead of silently doing nothing.
        assertTrue(a.findViewById(id).performClick());
        Device.idle(2);
    }

    /** Logs in on the registration screen as a user would, with the SMS code the server sent. */
    private static void login(RegisterActivity r) throws Exception {
        ((EditText) r.findViewById(R.id.edt_phone)).setText(PHONE);
        // The code must be requested first, since the test server only has a code to hand out once
        // this click has reached it.
        click(r, R.id.txt_get_code);
        String code;
        // Fetches the code the server issued for this phone from the test server's SMS endpoint,
        // so the login goes through the same check a typed code would.
        try (InputStream in = new URL("http://api.app.example/__sms?phone=" + PHONE).openStream()) {
            code = new String(in.readAllBytes(), "UTF-8").trim();
        }
        ((EditText) r.findViewById(R.id.edt_code)).setText(code);
        ((android.widget.CheckBox) r.findViewById(R.id.cb_clause)).setChecked(true);
        // The phone number, the code and the ticked clause box are all set before this tap, so the
        // tap is expected to complete the login. The activity finishing is taken as the sign of
        // success.
        click(r, R.id.btn_goon);
        assertTrue("login finished", r.isFinishing());
    }

    /** The merchant detail as the program opens it (ActivityNavigator.openMerchantDetail). */
    private static MerchantDetailActivity detail(String id) {
        // Only the merchant id and an empty name are filled in. The detail screen then has to load
        // everything it shows from the server by id.
        WifiItem w = new WifiItem();
        w.merchantId = id;
        w.merchantName = "";
        // A bare host activity stands in for whichever screen opens the detail. Its shadow records
        // the intent that ActivityNavigator starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openMerchantDetail(host, w);
        return next(host, MerchantDetailActivity.class);
    }

    /** Logged out, a tap on the favourite opens registration for a result; after the login the detail reloads. */
    private static MerchantDetailActivity loggedInDetail(String id) throws Exception {
        MerchantDetailActivity d = detail(id);
        // The number of event rows is taken before the login, so that the reload the login
        // triggers can be checked for adding the same rows a second time.
        android.view.ViewGroup events = (android.view.ViewGroup) d.findViewById(R.id.ll_mechant_events_container);
        int rows = events.getChildCount();
        click(d, R.id.img_favorite_logo);
        // Logged out, the favourite tap must start registration for a result and not do a plain
        // start; otherwise this getter returns null and the test fails here.
        Intent req = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), req.getComponent().getClassName());
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, req).setup().get();
        login(r);
        // 601 is the result code this flow expects back from a completed registration. The same
        // code is handed back to the detail screen as its activity result.
        assertEquals(601, shadowOf(r).getResultCode());
        // Delivering the result is what makes the detail reload. The row count is compared after
        // the idle step, so a reload that appends rows to those already shown fails the test.
        shadowOf(d).receiveResult(req, 601, null);
        Device.idle(2);
        assertEquals("the reload lists the activities once", rows, events.getChildCount());
        return d;
    }

    private static String toast() {
        // Casts the toast's view to a TextView, which holds only while the app shows its toasts
        // through a plain TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void merchantDetailShowsTheStore() {
        // Store 101 is the test server's full example, with one activity, two products, a brand
        // story and a phone number, and the following tests rely on all of it.
        MerchantDetailActivity d = detail("101");
        assertEquals("海岸咖啡", text(d, R.id.txt_merchant_name));
        assertEquals("0755-83000101", text(d, R.id.txt_merchant_phone));
        assertEquals("深圳市福田区福华三路88号", text(d, R.id.txt_merchant_address));
        assertTrue(text(d, R.id.txt_merchant_event_title).contains("1"));
        assertEquals(2, ((GridView) d.findViewById(R.id.product_list)).getAdapter().getCount());
        assertEquals("2010年从一台手摇磨豆机开始。", text(d, R.id.txt_merchant_brand_stroy));
        click(d, R.id.rl_merchant_phone_container);
        // The phone row must dial the exact number shown, with a tel: scheme.
        assertEquals("tel:0755-83000101", shadowOf(d).getNextStartedActivity().getDataString());
        click(d, R.id.rl_merchant_address_container);
        assertEquals("com.soldador.iwifi.activity.merchant.MerchantLocationActivity",
                shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        click(d, R.id.follow_webchat_public_num);
        // Tapping the public account entry both shows a dialog and copies the store name to the
        // clipboard, and both results are checked.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        android.content.ClipboardManager cb = (android.content.ClipboardManager) d.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("海岸咖啡", cb.getPrimaryClip().getItemAt(0).getText().toString());
        click(d, R.id.brand_official_website);
        assertNotNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void favouriteAndThumbUpAfterRegisteringForResult() throws Exception {
        // Store 102 is used so that its favourite and thumb-up state is kept apart from store 101,
        // which the other tests change.
        MerchantDetailActivity d = loggedInDetail("102");
        TextView thumbs = (TextView) d.findViewById(R.id.txt_thumbup_logo_and_count);
        int before = Integer.parseInt(thumbs.getText().toString());
        click(d, R.id.img_favorite_logo);
        click(d, R.id.txt_thumbup_logo_and_count);
        // The count shown on the screen goes up by exactly one after the tap, with no reload in
        // between.
        assertEquals(String.valueOf(before + 1), thumbs.getText().toString());
        // A freshly opened detail reads the server again, so the count and the favourite icon here
        // prove the server kept both changes.
        MerchantDetailActivity again = detail("102"); // the server kept both
        assertEquals(String.valueOf(before + 1), text(again, R.id.txt_thumbup_logo_and_count));
        assertEquals(R.drawable.icon_favorite_clicked, shadowOf(((android.widget.ImageView) again.findViewById(R.id.img_favorite_logo)).getDrawable()).getCreatedFromResId());
        click(again, R.id.img_favorite_logo);
        click(again, R.id.txt_thumbup_logo_and_count);
        // A second tap on each undoes it: the count returns to its first value and the icon
        // returns to the unselected drawable, both in a new detail.
        assertEquals(String.valueOf(before), text(again, R.id.txt_thumbup_logo_and_count));
        assertEquals(R.drawable.icon_favorite, shadowOf(((android.widget.ImageView) detail("102").findViewById(R.id.img_favorite_logo)).getDrawable()).getCreatedFromResId());
    }

    // Logged in, share, favourite and thumb-up wait for the detail: with none (no such store) a tap does nothing.
    @Test
    public void tapsWithoutTheDetailDoNothing() throws Exception {
        // Logs in on a RegisterActivity built without an intent, so no detail waits for its result
        // and the login stands alone.
        login(Robolectric.buildActivity(RegisterActivity.class).setup().get());
        MerchantDetailActivity d = detail("999");
        // Taps share, favourite and thumb-up in turn. With a logged-in user none of them may fall
        // back to opening registration.
        for (int id : new int[] {R.id.title_bar_right_layout, R.id.img_favorite_logo, R.id.txt_thumbup_logo_and_count}) click(d, id);
        assertNull("no registration: the user is in", shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void becomeMemberThenPrivilegesAndCouponDetail() throws Exception {
        // Logs in through the detail first, since becoming a member needs a user.
        MerchantDetailActivity d = loggedInDetail("101");
        assertEquals(View.VISIBLE, d.findViewById(R.id.txt_become_members).getVisibility());
        click(d, R.id.txt_become_members);
        assertEquals("添加成功", toast());
        // The button hides on the same screen right after success, before any reload.
        assertEquals(View.GONE, d.findViewById(R.id.txt_become_members).getVisibility());
        click(d, R.id.ll_member_privilege_container);
        Activity p = next(d, com.soldador.iwifi.activity.merchant.StoreMemberPrivilegeActivity.class);
        ListView coupons = (ListView) p.findViewById(R.id.lst_member_coupon);
        assertEquals(1, coupons.getAdapter().getCount());
        // Item click on row 0 with a null view, which is enough to drive the list's item listener.
        coupons.performItemClick(null, 0, 0);
        Activity c = next(p, com.soldador.iwifi.activity.merchant.StoreMemberCouponDetailActivity.class);
        assertEquals("会员满100减15", text(c, R.id.txt_coupon_title));
        MerchantDetailActivity member = detail("101"); // the server now reports the membership
        assertEquals(View.GONE, member.findViewById(R.id.txt_become_members).getVisibility());
        assertEquals(View.VISIBLE, member.findViewById(R.id.img_btn_ic_right).getVisibility());
        // The privilege screen opened earlier also shows the member section once the membership
        // exists.
        assertEquals(View.VISIBLE, p.findViewById(R.id.ll_member_container).getVisibility());
        // Store 103 has no membership scheme, so the whole privilege row stays hidden.
        assertEquals(View.GONE, detail("103").findViewById(R.id.ll_member_privilege_container).getVisibility()); // no scheme
    }

    @Test
    public void activitiesListDetailAndOpenedById() {
        MerchantDetailActivity d = detail("101");
        click(d, R.id.rl_merchant_activities_container);
        Activity list = next(d, com.soldador.iwifi.activity.merchant.MerchantActivityListActivity.class);
        ListView events = (ListView) list.findViewById(R.id.lst_merchant_events);
        assertEquals(1, events.getAdapter().getCount());
        // The row's own click listener is triggered, not the list's item click, so the row view
        // must carry the listener that opens the activity detail.
        View row = events.getAdapter().getView(0, null, events);
        row.performClick();
        Activity a = next(list, com.soldador.iwifi.activity.merchant.MerchantActivityDetailActivity.class);
        assertEquals("每天14:00-17:00，第二杯半价。", text(a, R.id.txt_activity_desc));
        // as a message's link opens it: by ids only
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the same activity detail with null in the first argument and only the store name,
        // event id and merchant id. The detail must then load its text from the ids alone.
        ActivityNavigator.openMerchantActivityDetail(host, null, "海岸咖啡", "5001", "101");
        Activity byId = next(host, com.soldador.iwifi.activity.merchant.MerchantActivityDetailActivity.class);
        assertEquals("每天14:00-17:00，第二杯半价。", text(byId, R.id.txt_activity_desc));
    }

    @Test
    public void goodsPhotosAndBrandStory() {
        MerchantDetailActivity d = detail("101");
        click(d, R.id.merchant_product_list_tilte_container);
        Activity goods = next(d, com.soldador.iwifi.activity.merchant.GoodsExhibitionMainActivity.class);
        GridView grid = (GridView) goods.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second product, whose photo screen shows that product's name.
        grid.performItemClick(null, 1, 1);
        Activity photos = next(goods, com.soldador.iwifi.activity.merchant.MerchantGoodImageActivity.class);
        assertEquals("拿铁", text(photos, R.id.txt_merchant_product_name));
        // The photo screen must carry no title bar at all, so it has no Back button that does
        // nothing.
        assertNull("no dead title-bar Back", photos.findViewById(R.id.title_bar));
        // The detail screen is still usable after the goods screens were opened from it, so the
        // brand story row is tapped on the same instance.
        click(d, R.id.rl_merchant_brand_story_container);
        Activity story = next(d, com.soldador.iwifi.activity.merchant.MerchantBrandStoryActivity.class);
        assertEquals("2010年从一台手摇磨豆机开始。", text(story, R.id.txt_merchant_brand_story_intro));
    }

    @Test
    public void payABillWithACoupon() throws Exception {
        MerchantDetailActivity d = loggedInDetail("101");
        // isShown also checks the parents, so the pay button must be visible together with every
        // view that contains it.
        assertTrue("买单 is shown", d.findViewById(R.id.btn_order_pay).isShown());
        click(d, R.id.btn_order_pay);
        com.soldador.iwifi.activity.merchant.StoreOrderPayActivity pay = next(d, com.soldador.iwifi.activity.merchant.StoreOrderPayActivity.class);
        EditText amount = (EditText) pay.findViewById(R.id.edt_consumed_amount);
        // Before any amount is typed the pay button starts disabled.
        assertFalse("an empty amount is refused", pay.findViewById(R.id.btn_pay).isEnabled());
        assertEquals("请输入消费金额", amount.getHint().toString());
        amount.setText("120");
        // 120 meets the 100 threshold of the first coupon, which is applied at once: 120 - 15 =
        // 105.0.
        assertEquals("￥105.0", text(pay, R.id.txt_payment_amount)); // the first coupon: 满100减15
        // Row 1 of the two rows is the entry for taking part in no discount. Choosing it returns
        // the payment to the full 120, shown without decimals.
        assertEquals("不参与优惠活动", chooseCoupon(pay, 1, 2));
        assertEquals("￥120", text(pay, R.id.txt_payment_amount));
        amount.setText(""); // cleared, then typed again without a coupon
        // Clearing the field must disable payment again, and typing a new amount must enable it.
        assertFalse(pay.findViewById(R.id.btn_pay).isEnabled());
        amount.setText("120");
        assertTrue("a new amount can be paid", pay.findViewById(R.id.btn_pay).isEnabled());
        // Choosing row 0 again brings the coupon back and takes 15 off once more.
        assertEquals("会员满100减15", chooseCoupon(pay, 0, 2));
        assertEquals("￥105.0", text(pay, R.id.txt_payment_amount));
        // The coupon stays chosen, so 128.14 - 15 = 113.14 is what gets paid. The order list below
        // then shows both amounts exactly, with no floating-point residue.
        amount.setText("128.14"); // 113.14 to pay: each amount goes in whole cents, rounded
        click(pay, R.id.btn_pay);
        assertEquals("买单成功", toast());
        assertTrue(pay.isFinishing());
        // Opening the order list straight after payment shows that the new order is the first row
        // the server returns.
        Activity orders = Robolectric.buildActivity(com.soldador.iwifi.activity.merchant.MemberOrderListActivity.class).setup().get();
        Device.idle(2);
        ListView lst = (ListView) orders.findViewById(R.id.lst_member_order);
        View row = lst.getAdapter().getView(0, null, lst);
        assertEquals("消费 128.14元", ((TextView) row.findViewById(R.id.txt_consumed_amount)).getText().toString());
        assertEquals("实付 113.14元", ((TextView) row.findViewById(R.id.txt_payment_amount)).getText().toString());
    }

    // The coupon list arrives after the amount was typed: the first coupon still applies to it.
    @Test
    public void couponsArrivingAfterTheAmountApplyToIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the store name and id go in. The pay screen fetches its coupons itself once it is
        // created.
        ActivityNavigator.openStorePay(host, "海岸咖啡", "101");
        // The lifecycle is driven by hand and stops before visible(), so the coupon request is
        // made but its reply has not been handled yet.
        ActivityController<StoreOrderPayActivity> c = Robolectric.buildActivity(StoreOrderPayActivity.class, shadowOf(host).getNextStartedActivity())
                .create().start().postCreate(null).resume();
        ((EditText) c.get().findViewById(R.id.edt_consumed_amount)).setText("120"); // the looper has not run: the reply is still to come
        // Only now does the screen become visible, and the idle step lets the coupon reply arrive
        // after the amount is already in the field. The checks below then show the coupon being
        // applied to that existing amount.
        c.visible();
        Device.idle(2);
        assertEquals("会员满100减15", text(c.get(), R.id.txt_store_coupon_title));
        assertEquals("￥105.0", text(c.get(), R.id.txt_payment_amount));
    }

    /** Picks a row of the coupon list the pay screen opens for a result; returns the coupon title shown. */
    private static String chooseCoupon(Activity pay, int row, int rows) {
        // The coupon container opens the coupon list for a result. The intent recorded for that
        // request is taken as the list's starting intent.
        click(pay, R.id.fl_store_coupon_container);
        Intent req = shadowOf(pay).getNextStartedActivityForResult().intent;
        android.os.Parcel parcel = android.os.Parcel.obtain(); // extras cross the process boundary as copies, as on a device
        req.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The list activity is built from the intent read back out of the parcel, so it sees
        // copies of the extras and cannot change the pay screen's objects.
        Activity list = Robolectric.buildActivity(com.soldador.iwifi.activity.merchant.StoreOrderCouponListActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        ListView l = (ListView) list.findViewById(R.id.lst);
        // rows counts every entry in the list, including the entry for using no discount.
        assertEquals(rows, l.getAdapter().getCount());
        l.performItemClick(null, row, row);
        // Hands back whatever result code and data the list set when its row was clicked, as the
        // system would deliver them, and then reads the title the pay screen shows.
        shadowOf(pay).receiveResult(req, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return text(pay, R.id.txt_store_coupon_title);
    }

    @Test
    public void shareThroughWeChatAndQq() throws Exception {
        // Registers the two share target packages as installed, so that the share dialog treats
        // both targets as present.
        for (String pkg : new String[] {"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        }
        MerchantDetailActivity d = loggedInDetail("101");
        click(d, R.id.title_bar_right_layout);
        android.app.Dialog dlg = ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.txt_share_for_weixin).performClick();
        // The first share is started from the application context, so the intent is read from the
        // application's shadow and not from the activity's.
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getPackage());
        // The shared text carries the store's page link with id 101 and the app flag.
        assertTrue(wx.getStringExtra(Intent.EXTRA_TEXT).contains("/app_view/home.html?id=101&isapp=1"));
        ((android.view.ViewGroup) d.findViewById(R.id.ll_mechant_events_container)).getChildAt(0).performClick();
        Activity a = next(d, com.soldador.iwifi.activity.merchant.MerchantActivityDetailActivity.class);
        click(a, R.id.title_bar_right_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_share_for_qq).performClick();
        // The second share is started from the activity itself, so the intent is read from the
        // activity's shadow.
        Intent qq = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertTrue(qq.getStringExtra(Intent.EXTRA_TEXT).contains("/v1/share_hd.json?data="));
    }
}
