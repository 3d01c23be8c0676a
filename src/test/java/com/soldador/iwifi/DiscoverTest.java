/*
 * Robolectric tests for the discovery (MAINPAGE) tab: the city picker, the banner carousel, the
 * category merchant lists with their popup filters, and the follow feed behind login. Most tests
 * begin with openTab, which opens MainActivity with Wi-Fi off, gives a location fix and taps a
 * bottom-bar tab. They then inspect views and read the next started Intent, often through click.
 * forgetCity runs before every test to clear the static selected city. The controller kept in main
 * is what lets the follow-feed test pause and resume the activity, and login drives
 * RegisterActivity with the SMS code read back from the test server.
 */
package com.soldador.iwifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldador.iwifi.activity.CityListActivity;
import com.soldador.iwifi.activity.MainActivity;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.controls.view.BottomBarView.PageItem;
import com.soldador.iwifi.host.AppTestRunner;
import com.soldador.iwifi.host.Device;
import com.soldador.iwifi.activity.LorletecWebViewActivity;
import com.soldador.iwifi.activity.merchant.MerchantActivityDetailActivity;
import com.soldador.iwifi.activity.merchant.MerchantDetailActivity;
import com.soldador.iwifi.activity.merchant.MerchantListActivity;
import com.soldador.iwifi.entity.MainPageRecommendationItem;
import com.soldador.iwifi.fragment.MainPageFragment;
import com.lorletec.android.lib.utils.ConfigCacheUtil;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import android.app.Dialog;
import com.soldador.iwifi.activity.RegisterActivity;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.network.callback.BaseCallback;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import android.view.MotionEvent;
import com.soldador.iwifi.adapter.CityListAdapter;
import com.soldador.iwifi.entity.CityInfoEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class DiscoverTest {
    @Before
    public void forgetCity() throws Exception { // UserPrefs keeps the city in a static beside the (per-test) prefs
        // The field is static, so set() takes a null receiver. Without this reset a city picked in
        // one test would carry into the next, and pickCity's expected id "1" would not hold.
        java.lang.reflect.Field f = UserPrefs.class.getDeclaredField("selectedCity");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Builds a fresh MainActivity each call and overwrites the shared main controller, so a test
     * that calls it twice keeps only the latest controller.
     */
    static MainActivity openTab(PageItem tab) {
        Device.wifiOn(false);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = main.get();
        Device.idle(1);
        // The fix comes after the activity is set up; the tests then expect the located city to be
        // 深圳市 with id "1".
        Device.locate(22.5405, 114.0553);
        // The bottom bar finds each tab button by its PageItem tag, not by id.
        m.findViewById(R.id.bottomBar).findViewWithTag(tab).performClick();
        Device.idle(3);
        return m;
    }

    /**
     * Set only by openTab and read by followFeedAsksLoginThenShowsFollowedStores to cycle the
     * activity through pause and resume.
     */
    static ActivityController<MainActivity> main;

    /**
     * Returns the most recently shown PopupWindow, so it must be called after the filter tap that
     * opens the popup.
     */
    static android.widget.PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Relies on fragments being added with their class's simple name as the tag.
     */
    static Fragment fragment(MainActivity m, Class<?> cls) {
        return m.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName());
    }

    @Test
    public void pickCity() {
        MainActivity m = openTab(PageItem.MAINPAGE);
        TextView city = (TextView) m.findViewById(R.id.txt_city_name);
        assertEquals("深圳市", city.getText().toString());
        assertEquals("1", UserPrefs.getSelectedCity().cityId);
        m.findViewById(R.id.ll_location_info).performClick();
        // getNextStartedActivity hands out each started Intent once, so this Intent is also the
        // request later passed to receiveResult.
        Intent pick = shadowOf(m).getNextStartedActivity();
        assertEquals(CityListActivity.class.getName(), pick.getComponent().getClassName());
        CityListActivity c = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
        Device.idle(1);
        assertEquals("深圳市", ((TextView) c.findViewById(R.id.txt_location_info)).getText().toString());
        ((EditText) c.findViewById(R.id.et_search)).setText("广");
        ListView lv = (ListView) c.findViewById(R.id.lvCity);
        assertEquals(1, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        assertTrue(c.isFinishing());
        // Robolectric does not route a finished activity's result back by itself, so the picker's
        // result Intent is delivered to main against the original request.
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        Device.idle(2);
        assertEquals("广州市", city.getText().toString());
        assertEquals("2", UserPrefs.getSelectedCity().cityId);
        // After the switch to city 2 the prompt shows a 广州 recommendation title, so the banner
        // data is reloaded for the new city.
        assertEquals("珠江书店", ((TextView) m.findViewById(R.id.txt_commendation_prompt_info)).getText().toString());
    }

    /** The section index follows the reading a city name takes (重庆 C, 长沙 C, 厦门 X, 沈阳 S), the bar jumps to a section, search filters. */
    @Test
    public void cityPinyinSectionsPolyphonesAndSearch() {
        // Seven cities in unsorted order with ids "10" to "16"; only their names matter for
        // sectioning.
        java.util.ArrayList<CityInfoEntity> cities = new java.util.ArrayList<CityInfoEntity>();
        String[] names = {"重庆市", "深圳市", "厦门市", "北京市", "长沙市", "沈阳市", "广州市"};
        for (int i = 0; i < names.length; i++) {
            CityInfoEntity c = new CityInfoEntity();
            c.cityId = String.valueOf(i + 10);
            c.cityName = names[i];
            cities.add(c);
        }
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class).putExtra("extra_all_city_list", cities);
        CityListActivity c = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
        ListView lv = (ListView) c.findViewById(R.id.lvCity);
        CityListAdapter adapter = (CityListAdapter) lv.getAdapter();
        // Letters are distinct and sorted: 北京 B, 重庆 and 长沙 C, 广州 G, 深圳 and 沈阳 S, 厦门 X.
        assertEquals(java.util.Arrays.asList("B", "C", "G", "S", "X"), adapter.getSectionLetters());
        assertEquals("厦门市", adapter.getItem(adapter.getPositionForSection("X")).cityName);
        View bar = c.findViewById(R.id.sbCity);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 10000, 0)); // past the last letter: X
        // In the sorted list B(1) C(2) G(1) S(2) X(1), the single X row 厦门 comes last, at index 6
        // of 7.
        assertEquals(6, lv.getSelectedItemPosition());
        ((EditText) c.findViewById(R.id.et_search)).setText("沙");
        // Search matches characters of the name: only 长沙市 contains 沙.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("长沙市", ((CityInfoEntity) lv.getAdapter().getItem(0)).cityName);
        ((EditText) c.findViewById(R.id.et_search)).setText(" ");
        // A search of only a space lists all seven cities again, as an empty search does.
        assertEquals(7, lv.getAdapter().getCount());
    }

    /** Opened with the located city before a fix and before the list: the row names the city, a cleared search keeps the list that arrives, the fix marks it located. */
    @Test
    public void cityPickerBeforeFixAndList() {
        CityInfoEntity here = new CityInfoEntity();
        here.cityId = "1";
        here.cityName = "深圳市";
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class).putExtra("extra_current_city_info_item", here);
        // Only create() runs here, so the search edits below happen before start and resume and
        // before any list or fix exists.
        ActivityController<CityListActivity> picker = Robolectric.buildActivity(CityListActivity.class, pick).create();
        CityListActivity c = picker.get();
        ((EditText) c.findViewById(R.id.et_search)).setText("广");
        ((EditText) c.findViewById(R.id.et_search)).setText("");
        picker.start().resume().visible();
        assertEquals("深圳市", ((TextView) c.findViewById(R.id.txt_location_info)).getText().toString());
        Device.idle(2);
        // The list that arrives has two cities and is shown unfiltered, because the 广 search was
        // cleared to an empty string first.
        assertEquals(2, ((ListView) c.findViewById(R.id.lvCity)).getAdapter().getCount());
        Device.locate(22.5405, 114.0553);
        Device.idle(1);
        // The status row changes only after the fix; before it the location row already showed the
        // passed-in city name.
        assertEquals("GPS已定位", ((TextView) c.findViewById(R.id.txt_gps_status_info)).getText().toString());
    }

    /**
     * Returns null when the click started no activity, so callers that dereference the result fail
     * at that point.
     */
    static Intent click(Activity a, View v) {
        v.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void discoverHome() {
        MainActivity m = openTab(PageItem.MAINPAGE);
        assertEquals(3, ((ViewPager) m.findViewById(R.id.viewPager)).getAdapter().getCount());
        // The cached entry is keyed by the request URL with city_id=1, which shows the
        // recommendation call used the located city.
        assertNotNull(ConfigCacheUtil.getUrlCache(m, "http://api.app.example/v1/recommendation.json?city_id=1",
                ConfigCacheUtil.ConfigCacheModel.CONFIG_CACHE_MODEL_FOREVER));
        // The 美食 tile opens the merchant list with category type 1.
        Intent list = click(m, m.findViewById(R.id.ll_delicacy_container));
        assertEquals(MerchantListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("extra_merchant_category_type", -1));
        ViewGroup newly = (ViewGroup) m.findViewById(R.id.ll_newly_merchant_container);
        assertEquals(3, newly.getChildCount());
        Intent detail = click(m, newly.getChildAt(0));
        assertEquals(MerchantDetailActivity.class.getName(), detail.getComponent().getClassName());
        ViewGroup acts = (ViewGroup) m.findViewById(R.id.ll_activities_container);
        assertTrue(acts.getChildCount() > 0);
        Intent act = click(m, acts.getChildAt(0));
        assertEquals(MerchantActivityDetailActivity.class.getName(), act.getComponent().getClassName());
    }

    @Test
    public void bannerJumpTypesAndRotation() {
        // Each pass records, per jumpType, the screen that the first clicked banner of that type
        // opens, then waits for the carousel to advance.
        MainActivity m = openTab(PageItem.MAINPAGE);
        ViewPager pager = (ViewPager) m.findViewById(R.id.viewPager);
        TextView desc = (TextView) m.findViewById(R.id.txt_commendation_prompt_info);
        String[] expect = {LorletecWebViewActivity.class.getName(), MerchantDetailActivity.class.getName(), MerchantActivityDetailActivity.class.getName()};
        String[] seen = new String[3];
        for (int i = 0; i < 3; i++) {
            int at = pager.getCurrentItem();
            for (int c = 0; c < pager.getChildCount(); c++) {
                MainPageRecommendationItem item = (MainPageRecommendationItem) pager.getChildAt(c).getTag();
                // jumpType runs from 1 to 3 and indexes seen from 0, so type 1 must open the web
                // view, type 2 a merchant detail and type 3 an activity detail.
                if (seen[item.jumpType - 1] == null) seen[item.jumpType - 1] = click(m, pager.getChildAt(c)).getComponent().getClassName();
            }
            Device.idle(3);
            // The carousel advances one page and wraps around: from page 2 it returns to (2 + 1) %
            // 3 = 0.
            assertEquals((at + 1) % 3, pager.getCurrentItem());
            // The prompt text follows the title of the item tagged on the page now showing, taken
            // from the adapter's view list.
            View page = ((MainPageFragment.MyPagerAdapter) pager.getAdapter()).mListViews.get(pager.getCurrentItem());
            assertEquals(((MainPageRecommendationItem) page.getTag()).title, desc.getText().toString());
        }
        assertArrayEquals(expect, seen);
    }

    /** A city without banners empties the carousel that showed another city's. */
    @Test
    public void bannersEmptyForACityWithoutAny() {
        MainActivity m = openTab(PageItem.MAINPAGE);
        ViewPager pager = (ViewPager) m.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        m.findViewById(R.id.ll_location_info).performClick();
        Intent pick = shadowOf(m).getNextStartedActivity();
        CityInfoEntity beijing = new CityInfoEntity(); // no banners for 北京 in the seed
        beijing.cityId = "3";
        beijing.cityName = "北京市";
        // The result Intent is built by hand with the "result_item" extra that the picker would
        // return, so no CityListActivity runs.
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result_item", beijing));
        Device.idle(2);
        assertEquals("3", UserPrefs.getSelectedCity().cityId);
        // Calling requestLayout lets the ViewPager drop the pages it no longer has, so that
        // getChildCount can reach 0.
        pager.requestLayout();
        Device.idle(1);
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(0, pager.getChildCount());
        assertEquals("", ((TextView) m.findViewById(R.id.txt_commendation_prompt_info)).getText().toString());
    }

    @Test
    public void categoryMerchantsByDistanceWithCouponFilter() {
        MainActivity m = openTab(PageItem.MAINPAGE);
        int[] tiles = {R.id.ll_shopping_container, R.id.ll_hotel_container};
        String[] names = {"购物", "酒店"};
        for (int t = 0; t < tiles.length; t++) { // the tiles' categories: no store of them in 深圳
            // Each tile's Intent is fed straight into a new MerchantListActivity.
            MerchantListActivity c = Robolectric.buildActivity(MerchantListActivity.class, click(m, m.findViewById(tiles[t]))).setup().get();
            Device.idle(2);
            assertEquals(names[t], ((TextView) c.findViewById(R.id.txt_merchant_category_tag)).getText().toString());
            assertEquals("", ids((ListView) c.findViewById(R.id.lst_merchant_by_category)));
        }
        Intent intent = click(m, m.findViewById(R.id.ll_more_container));
        MerchantListActivity a = Robolectric.buildActivity(MerchantListActivity.class, intent).setup().get();
        Device.idle(2);
        ListView lv = (ListView) a.findViewById(R.id.lst_merchant_by_category);
        // With no filter the 更多 list shows three stores in the order 101, 103, 102.
        assertEquals("101,103,102", ids(lv));
        a.findViewById(R.id.merchant_filter_container).performClick();
        ListView pop = (ListView) popup().getContentView().findViewById(R.id.listView_select);
        // Popup rows carry their own click handlers, so a freshly built row from getView can be
        // clicked directly.
        pop.getAdapter().getView(1, null, pop).performClick();
        Device.idle(0);
        // Filter position 1 keeps 101 and 102; the category chosen next then shows that none of
        // its stores passes it.
        assertEquals("101,102", ids(lv));
        a.findViewById(R.id.merchant_all_type_container).performClick();
        pop = (ListView) popup().getContentView().findViewById(R.id.listView_select);
        pop.getAdapter().getView(2, null, pop).performClick(); // 休闲娱乐: no store of it has a coupon
        Device.idle(0);
        assertEquals("", ids(lv));
        a.findViewById(R.id.merchant_filter_container).performClick();
        pop = (ListView) popup().getContentView().findViewById(R.id.listView_select);
        pop.getAdapter().getView(0, null, pop).performClick();
        Device.idle(0);
        // Filter position 0 with the 休闲娱乐 category leaves store 103 alone.
        assertEquals("103", ids(lv));
        shadowOf(lv).performItemClick(0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        // The detail Intent carries the whole WifiItem under extra_wifi_item_info.
        assertEquals("103", ((WifiItem) detail.getSerializableExtra("extra_wifi_item_info")).merchantId);
    }

    /**
     * Joins merchant ids with commas in list order; an empty list gives "", which is what the
     * empty-list checks compare.
     */
    static String ids(ListView lv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) b.append(i > 0 ? "," : "").append(((WifiItem) lv.getAdapter().getItem(i)).merchantId);
        return b.toString();
    }

    @Test
    public void followFeedAsksLoginThenShowsFollowedStores() {
        MainActivity m = openTab(PageItem.MAINPAGE);
        m.findViewById(R.id.txt_mainpage_attention).performClick();
        Device.idle(1);
        // While logged out, tapping 关注 shows a dialog whose right button opens RegisterActivity.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        Intent reg = click(m, d.findViewById(R.id.DialogButtonRight));
        assertEquals(RegisterActivity.class.getName(), reg.getComponent().getClassName());
        login(reg);
        // Store 101 is followed through the API directly, with a callback that does nothing.
        ApiClient.updateStoreLike("101", 1, null, new BaseCallback() {});
        Device.idle(1);
        // The pause and resume cycle comes before the check for feed rows.
        main.pause().resume();
        Device.idle(2);
        ListView lv = (ListView) m.findViewById(R.id.lst_user_attention_merchant);
        assertTrue(lv.getAdapter().getCount() >= 2); // an activity row and a new-products row
        View row = lv.getAdapter().getView(0, null, lv);
        // The row's activity area opens the detail of the followed store 101.
        Intent detail = click(m, row.findViewById(R.id.merchant_activity_container));
        assertEquals("101", ((WifiItem) detail.getSerializableExtra("extra_wifi_item_info")).merchantId);
    }

    /** Logs in through the register screen, as the program does: Wi-Fi joined, SMS code from the gateway's outbox. */
    static void login(Intent reg) {
        // Joining the partner hotspot comes before the code request, as the program needs for
        // registration.
        Device.wifiOn(true);
        Device.connect("iwifi-haian", "00:1d:0f:a1:01:01");
        // A 13-digit millisecond count from index 5 gives 8 digits, so the number has 11 digits
        // and changes from run to run.
        String phone = "137" + String.valueOf(System.currentTimeMillis()).substring(5);
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, reg).setup().get();
        ((EditText) r.findViewById(R.id.edt_phone)).setText(phone);
        // The code request must reach the server before the outbox is read below.
        r.findViewById(R.id.txt_get_code).performClick();
        Device.idle(2);
        ((EditText) r.findViewById(R.id.edt_code)).setText(http("http://api.app.example/__sms?phone=" + phone));
        ((android.widget.CheckBox) r.findViewById(R.id.cb_clause)).setChecked(true);
        r.findViewById(R.id.btn_goon).performClick();
        Device.idle(2);
        assertTrue(UserPrefs.isLoggedIn(r));
    }

    /**
     * Returns the whole response body decoded as UTF-8 and trimmed; any IOException becomes an
     * AssertionError, so the test fails rather than declaring a checked exception.
     */
    static String http(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8").trim();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
