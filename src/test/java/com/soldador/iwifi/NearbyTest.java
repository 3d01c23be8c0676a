/*
 * Drives the nearby tab of the main screen under Robolectric, checking its merchant list and map
 * together: list order, the toggle to the map, marker taps, the filter popup, refresh, a city
 * change, and the hand-off from the list to a store's detail and location screens. openNearby
 * fills the static fields m and root, and every test and helper after it reads them, so each test
 * must call it first. The tests move between screens by taking the next started intent from an
 * activity's shadow and building the target activity with it. tap, marker and toast read the map's
 * projection and marker list and the toast shadow.
 */
package com.soldador.iwifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.soldador.iwifi.activity.CityListActivity;
import com.soldador.iwifi.activity.MainActivity;
import com.soldador.iwifi.activity.merchant.MerchantDetailActivity;
import com.soldador.iwifi.activity.merchant.MerchantLocationActivity;
import com.soldador.iwifi.controls.view.BottomBarView.PageItem;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.fragment.LocationFragment;
import com.soldador.iwifi.host.AppTestRunner;
import com.soldador.iwifi.host.Device;
import com.soldador.iwifi.util.ActivityNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class NearbyTest {
    @Before
    public void forgetCity() throws Exception {
        // Runs DiscoverTest's own setup step on a fresh instance, so every test here starts from
        // the state those tests use, with 深圳市 as the expected title.
        new DiscoverTest().forgetCity();
    }

    /**
     * Static, so helpers and tests share them without passing them around. Only openNearby assigns
     * them, and they keep the previous test's activity until it is called again.
     */
    static MainActivity m;
    static View root;

    static MainActivity openNearby() {
        // openTab builds the main screen and switches to the location page. The fragment's view
        // becomes root, the place all later lookups for the list, map and title bar start from.
        m = DiscoverTest.openTab(PageItem.LOCATION);
        root = DiscoverTest.fragment(m, LocationFragment.class).getView();

        return m;
    }

    /** Taps the map where the marker stands, as a finger would. */
    static void tap(MapView map, Marker marker) {
        // Projects the marker's map position into screen pixels under the current camera, so the
        // touch lands where the marker is drawn.
        Point p = map.getMap().getProjection().toScreenLocation(marker.getPosition());
        // A DOWN followed by an UP at the same point makes a tap. Without the UP the map would see
        // only a press. idle then lets the map's click handling run before the caller checks the
        // info window.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
        Device.idle(1);
    }

    static String toast() {
        // Assumes a toast has been shown and that its view is a TextView; otherwise this throws
        // rather than returning a string.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    static Marker marker(MapView map, String merchantId) {
        // Only markers that carry a WifiItem count, which skips any marker with no attached item.
        // When no id matches, the result is null, as the test expects once 103 has been filtered
        // out.
        for (Marker mk : map.getMap().getMapScreenMarkers())
            if (mk.getObject() instanceof WifiItem && merchantId.equals(((WifiItem) mk.getObject()).merchantId)) return mk;
        return null;
    }

    @Test
    public void nearbyMapAndList() {
        openNearby();
        ListView lv = (ListView) root.findViewById(R.id.lst_nearby);
        // The list keeps the order 101, 103, 102, not id order.
        assertEquals("101,103,102", DiscoverTest.ids(lv));
        assertEquals("深圳市", ((TextView) root.findViewById(R.id.title_bar_new_tilte)).getText().toString());
        root.findViewById(R.id.title_bar_left_layout).performClick(); // list -> map
        assertEquals(View.GONE, root.findViewById(R.id.wifi_list_container).getVisibility());
        MapView map = (MapView) root.findViewById(R.id.bmapView);
        // Tapping store 103's marker opens its info window inside the map, so the name is looked
        // up under map, not root.
        tap(map, marker(map, "103"));
        assertEquals("星光KTV", ((TextView) map.findViewById(R.id.txt_merchant_name)).getText().toString());
        View window = map.findViewById(R.id.marker_pop);
        while (window.getParent() != map) window = (View) window.getParent();
        window.performClick();
        Intent detail = shadowOf(m).getNextStartedActivity();
        assertEquals(MerchantDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", ((WifiItem) detail.getSerializableExtra("extra_wifi_item_info")).merchantId);
        root.findViewById(R.id.merchant_filter_container).performClick();
        ListView pop = (ListView) DiscoverTest.popup().getContentView().findViewById(R.id.listView_select);
        // Builds row 1 of the popup's list from its adapter and clicks it. After the reload, 103
        // is gone from both the list (101,102) and the map markers.
        pop.getAdapter().getView(1, null, pop).performClick();
        Device.idle(2);
        assertEquals("101,102", DiscoverTest.ids(lv));
        assertNull(marker(map, "103"));
        // Two refresh taps in a row, before any queued work runs. idle(0) shows only the toast
        // raised by the taps, which says a fetch is under way. The later check shows the filter
        // still holds after the refresh.
        root.findViewById(R.id.title_bar_right_layout).performClick(); // refresh
        root.findViewById(R.id.title_bar_right_layout).performClick();
        Device.idle(0);
        assertEquals("正在获取附近的商户信息", toast());
        Device.idle(2);
        assertEquals("101,102", DiscoverTest.ids(lv));
        root.findViewById(R.id.ll_new_title_container).performClick(); // another city from the title
        Intent pick = shadowOf(m).getNextStartedActivity();
        // The picker is built from the very intent the title tap started. Typing 广 narrows the
        // list so its row 0 is the city picked, and receiveResult sends that result back under the
        // same intent. The list then reloads to 201 and the title reads 广州市.
        CityListActivity c = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
        ((EditText) c.findViewById(R.id.et_search)).setText("广");
        shadowOf((ListView) c.findViewById(R.id.lvCity)).performItemClick(0);
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        Device.idle(2);
        assertEquals("201", DiscoverTest.ids(lv));
        assertEquals("广州市", ((TextView) root.findViewById(R.id.title_bar_new_tilte)).getText().toString());
    }

    @Test
    public void routeToMerchantThroughBaiduOrToast() {
        openNearby();
        ListView lv = (ListView) root.findViewById(R.id.lst_nearby);
        // Row 0 is store 101, whose detail and location screens show 海岸咖啡.
        shadowOf(lv).performItemClick(0);
        Intent di = shadowOf(m).getNextStartedActivity();
        MerchantDetailActivity d = Robolectric.buildActivity(MerchantDetailActivity.class, di).setup().get();
        Device.idle(2);
        d.findViewById(R.id.rl_merchant_address_container).performClick();
        Intent li = shadowOf(d).getNextStartedActivity();
        MerchantLocationActivity loc = Robolectric.buildActivity(MerchantLocationActivity.class, li).setup().get();
        Device.idle(2);
        MapView map = (MapView) loc.findViewById(R.id.merchant_map_view);
        // With a location fix, the store map draws exactly one route line from here to the store.
        assertEquals(1, map.getMap().getPolylines().size()); // the drive route from here to 海岸咖啡
        assertEquals("海岸咖啡", ((TextView) map.findViewById(R.id.txt_merchant_name)).getText().toString());
        map.findViewById(R.id.img_nav).performClick();
        Device.idle(0);
        // Without the navigation app's package installed, the nav button only raises this toast.
        assertEquals("请下载并且安装百度地图客户端或将版本更新到最新!", toast());
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Registering a package under that name is enough for the nav button to start an intent
        // aimed at it. Re-tapping 101's marker keeps a single route line and does not add a second
        // one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
        tap(map, marker(map, "101"));
        assertEquals(1, map.getMap().getPolylines().size());
        map.findViewById(R.id.img_nav).performClick();
        Intent nav = shadowOf(loc).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", nav.getPackage());
        assertTrue(nav.getDataString().startsWith("bdapp://map/direction?origin=latlng:"));
        // the same hand-off from the 附近 map's info window
        root.findViewById(R.id.title_bar_left_layout).performClick();
        MapView nearby = (MapView) root.findViewById(R.id.bmapView);
        tap(nearby, marker(nearby, "101"));
        nearby.findViewById(R.id.img_nav).performClick();
        assertEquals("com.baidu.BaiduMap", shadowOf(m).getNextStartedActivity().getPackage());
    }

    /** The store's map opened before any location fix: no route, and the centre marker can be tapped. */
    @Test
    public void merchantMapBeforeAnyLocationFix() {
        // Only the id is set on the item. The name asserted later is the one the detail and
        // location screens show for 101.
        WifiItem w = new WifiItem();
        w.merchantId = "101";
        w.merchantName = "";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openMerchantDetail(host, w);
        MerchantDetailActivity d = Robolectric.buildActivity(MerchantDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Device.idle(2);
        d.findViewById(R.id.rl_merchant_address_container).performClick();
        MerchantLocationActivity loc = Robolectric.buildActivity(MerchantLocationActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        // No fix exists, so the camera centres on the store and opens its window, and the route
        // count is 0.
        Device.idle(2); // the camera lands on the store with no fix yet: its window, no route
        MapView map = (MapView) loc.findViewById(R.id.merchant_map_view);
        assertEquals("海岸咖啡", ((TextView) map.findViewById(R.id.txt_merchant_name)).getText().toString());
        assertEquals(0, map.getMap().getPolylines().size());
        Marker centre = null;
        // The centre marker is recognised as the one with no attached object. If several match,
        // the last one wins; if none match, centre stays null and tap fails.
        for (Marker mk : map.getMap().getMapScreenMarkers()) if (mk.getObject() == null) centre = mk;
        tap(map, centre); // the centre marker has a title and no store
        // Tapping the centre marker leaves no store window, so the name view is no longer under
        // the map.
        assertNull(map.findViewById(R.id.txt_merchant_name));
    }
}
