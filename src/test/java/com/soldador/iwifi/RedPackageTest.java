/*
 * Drives the red-packet and order screens through Robolectric, opening each one from an intent the
 * way the app opens it, and logging the user in through QrPushStatTest.login where a test needs
 * it. The helper open builds and sets up an activity, text reads a label, and rows counts the red
 * packets in the list. Results between screens are passed along by hand. The confirm screen's pick
 * intent is opened as its own activity, and that activity's result code and intent are fed back
 * with receiveResult, because nothing delivers them otherwise.
 */
package com.soldador.iwifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletec.android.lib.ui.widget.pulltorefresh.PullToRefreshListView;
import com.soldador.iwifi.activity.LoginActivity;
import com.soldador.iwifi.activity.merchant.MemberOrderDetailActivity;
import com.soldador.iwifi.activity.merchant.MemberOrderListActivity;
import com.soldador.iwifi.activity.RedPackageDisplayActivity;
import com.soldador.iwifi.activity.RegisterActivity;
import com.soldador.iwifi.activity.merchant.MyAvailableRedPackageListActivity;
import com.soldador.iwifi.activity.merchant.MyUnavailableRedPackageListActivity;
import com.soldador.iwifi.activity.merchant.RedPackageSelectListActivity;
import com.soldador.iwifi.activity.merchant.RedPackageUsageInstroductionActivity;
import com.soldador.iwifi.activity.merchant.StoreOrderConfirmActivity;
import com.soldador.iwifi.host.AppTestRunner;
import com.soldador.iwifi.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Screens opened from an intent as the host would: order confirm, red packets, login page. */
@RunWith(AppTestRunner.class)
public class RedPackageTest {

    /**
     * Builds, creates, starts and resumes the activity. With a null intent it gets a bare explicit
     * intent for cls, so screens that read no extras can be opened without one. The two idle steps
     * that follow let work posted during start-up run before the caller checks the screen.
     */
    static <T extends Activity> T open(Class<T> cls, Intent i) {
        T a = Robolectric.buildActivity(cls, i == null ? new Intent(Device.app(), cls) : i).setup().get();
        Device.idle(2);
        return a;
    }

    /**
     * Throws if the id is missing or is not a TextView, so a renamed layout id fails here instead
     * of reading as an empty string.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int rows(Activity a) {
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lst_my_red_package)).getRefreshableView();
        ListAdapter ad = lv.getAdapter();
        // Once headers or footers are added, the ListView's adapter is a HeaderViewListAdapter
        // whose count includes them. Unwrapping counts only packets, so one header and two packets
        // gives 2, not 3.
        return (ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad).getCount();
    }

    /** The order confirm screen of 海岸咖啡, as its callers open it. */
    static Intent confirmAtHaian() {
        // The same intent is kept in orderConfirmWithCouponAndRedPacket to reopen the screen after
        // ordering.
        return new Intent(Device.app(), StoreOrderConfirmActivity.class)
                .putExtra(StoreOrderConfirmActivity.EXTRA_MERCHANT_ID_TAG, "101")
                .putExtra(StoreOrderConfirmActivity.EXTRA_MERCHANT_NAME_TAG, "海岸咖啡");
    }

    // Coupons and the user's red packets come from the server; the best of each is applied, the choice can be
    // changed on the selection screen, and the order goes to the server; the payment page answers unpaid.
    @Test
    public void orderConfirmWithCouponAndRedPacket() throws Exception {
        QrPushStatTest.login("13900007201");
        Intent i = confirmAtHaian();
        StoreOrderConfirmActivity a = open(StoreOrderConfirmActivity.class, i);
        // Before any amount is entered, the label shows how many packets the user holds, not which
        // one applies.
        assertEquals("您有红包 (2)", text(a, R.id.txt_red_package_total_count));
        ((EditText) a.findViewById(R.id.edt_consumed_amount)).setText("100");
        assertEquals("使用10.00元红包", text(a, R.id.txt_red_package_total_count)); // 满100减15, then the 10元 packet
        // 100 minus the coupon's 15, minus the 10元 packet, gives 75.00.
        assertEquals("75.00", text(a, R.id.txt_actual_pay_amount));

        a.findViewById(R.id.ll_order_red_package_container).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The request code ties the selection screen's result to the confirm screen. The same
        // pick.intent is handed to receiveResult below.
        assertEquals(701, pick.requestCode);
        RedPackageSelectListActivity s = open(RedPackageSelectListActivity.class, pick.intent);
        ListView lv = s.findViewById(R.id.lst_my_red_package);
        // Makes the shadow list build its rows so that the item click below reaches a populated
        // row.
        shadowOf(lv).populateItems();
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0); // the store's packet: not with a coupon, the 10元 one stays
        s.findViewById(R.id.txt_confirm_selected_red_package).performClick();
        assertTrue(s.isFinishing());
        // Feeds the selection screen's result code and intent back as if the system had returned
        // them. The pay amount is then checked to prove the choice left the total unchanged.
        shadowOf(a).receiveResult(pick.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("75.00", text(a, R.id.txt_actual_pay_amount));

        // Drops the selection screen's start from the queue, so the null check after the order
        // sees only what confirming started.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.btn_confirm_order).performClick();
        Device.idle(2);
        assertEquals("暂不支持在线支付，订单未支付", QrPushStatTest.toast());
        assertTrue(a.isFinishing());
        assertNull("the payment stand-in only answers unpaid", shadowOf(a).getNextStartedActivity());
        StoreOrderConfirmActivity again = open(StoreOrderConfirmActivity.class, i);
        assertEquals("您有红包 (1)", text(again, R.id.txt_red_package_total_count)); // the used packet is gone
    }

    // The order confirm with a part of the bill left out of the coupon (不参与优惠金额): the server takes the coupon's cut on the
    // rest; the order, sent to online payment, stays unpaid in 买单记录.
    @Test
    public void couponOnPartOfTheBillLeavesTheOrderUnpaid() throws Exception {
        QrPushStatTest.login("13900007203");
        StoreOrderConfirmActivity a = open(StoreOrderConfirmActivity.class, confirmAtHaian());
        ((EditText) a.findViewById(R.id.edt_consumed_amount)).setText("220");
        a.findViewById(R.id.ll_no_discount_label_container).performClick();
        ((EditText) a.findViewById(R.id.edt_not_disccount_amount)).setText("40");
        // Excluding 40 from 220 leaves 180 eligible. 180 reaches 满100 but not 满200, so 15 comes
        // off, then the 10元 packet: 220 − 15 − 10 = 195.00.
        assertEquals("195.00", text(a, R.id.txt_actual_pay_amount)); // 满100减15 on 180 (not 满200减35), then the 10元 packet
        a.findViewById(R.id.btn_confirm_order).performClick();
        Device.idle(2);
        assertEquals("暂不支持在线支付，订单未支付", QrPushStatTest.toast());
        MemberOrderListActivity orders = open(MemberOrderListActivity.class, null);
        ListView lst = orders.findViewById(R.id.lst_member_order);
        // The account is fresh, so the single row is the order just placed.
        assertEquals(1, lst.getAdapter().getCount());
        // Passes a real row view built by the adapter for position 0, in case the list's click
        // handler reads it.
        lst.performItemClick(lst.getAdapter().getView(0, null, lst), 0, 0);
        MemberOrderDetailActivity detail = QrPushStatTest.follow(orders, MemberOrderDetailActivity.class);
        assertEquals("", text(detail, R.id.txt_member_order_status_desc)); // not 支付成功
    }

    // My usable packets, the rules page and the used/expired packets; the "received" popup leads to the list.
    @Test
    public void myRedPacketsRulesAndPopup() throws Exception {
        QrPushStatTest.login("13900007202");
        MyAvailableRedPackageListActivity l = open(MyAvailableRedPackageListActivity.class, null);
        assertEquals(2, rows(l));
        l.findViewById(R.id.title_bar_right_img2).performClick();
        QrPushStatTest.follow(l, RedPackageUsageInstroductionActivity.class);
        // The two title-bar icons lead to different screens: img2 to the rules page, img to used
        // and expired packets.
        l.findViewById(R.id.title_bar_right_img).performClick();
        MyUnavailableRedPackageListActivity u = QrPushStatTest.follow(l, MyUnavailableRedPackageListActivity.class);
        // The unavailable list is counted only after one more idle step.
        Device.idle(1);
        assertEquals(1, rows(u));

        Intent i = new Intent(Device.app(), RedPackageDisplayActivity.class)
                .putExtra(RedPackageDisplayActivity.EXTRA_RED_PACKAGE_AMOUNT, 1250)
                .putExtra(RedPackageDisplayActivity.EXTRA_RED_PACKAGE_TITLE, "新用户红包");
        RedPackageDisplayActivity d = open(RedPackageDisplayActivity.class, i);
        // The amount extra is in hundredths. 1250 shows as 12.5元 in the message and is split into
        // "12" and ".5" across the two labels.
        assertEquals("欢迎来到爱同城!\n12.5元红包已经放入您的账户。", text(d, R.id.txt_welcome_info));
        assertEquals("12", text(d, R.id.txt_red_package_amount));
        assertEquals(".5", text(d, R.id.txt_red_package_fraction_amunt));
        d.findViewById(R.id.txt_view_red_package_detail).performClick();
        QrPushStatTest.follow(d, MyAvailableRedPackageListActivity.class);
    }

    // The login page and the logged-out popup: it opens through the navigator, with no dead title bar; "查看详情" logged out leads to login.
    @Test
    public void loginPageAndLoggedOutPopup() {
        // A bare Activity acts as the caller, so the only activity started is the one openLogin
        // starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.soldador.iwifi.util.ActivityNavigator.openLogin(host);
        LoginActivity login = QrPushStatTest.follow(host, LoginActivity.class);
        assertFalse(login.isFinishing());
        // findViewById gives null when the layout has no such id, so this passes only if the login
        // layout leaves out the title bar.
        assertNull(login.findViewById(R.id.title_bar));
        RedPackageDisplayActivity d = open(RedPackageDisplayActivity.class,
                new Intent(Device.app(), RedPackageDisplayActivity.class).putExtra(RedPackageDisplayActivity.EXTRA_RED_PACKAGE_AMOUNT, 500));
        // 500 is a whole 5, so the integer label shows "5".
        assertEquals("5", text(d, R.id.txt_red_package_amount));
        d.findViewById(R.id.txt_view_red_package_detail).performClick();
        // Logged out, the detail link leads to RegisterActivity instead of the packet list that
        // myRedPacketsRulesAndPopup reaches.
        QrPushStatTest.follow(d, RegisterActivity.class);
    }
}
