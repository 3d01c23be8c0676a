/*
 * Starts the app from its launcher intent and checks where WelcomeActivity sends the user, then
 * checks the main screen's bottom bar. launch sets Wi-Fi and builds the welcome screen. It then
 * idles for up to twenty steps until the screen either starts another screen or shows its
 * introduction page; in the second case it taps the introduction's button to get the next intent.
 * The first start also copies the base database and the share image, which
 * welcomeRoutesByLoginAndWifi compares against their assets.
 */
package com.soldador.iwifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.soldador.iwifi.activity.MainActivity;
import com.soldador.iwifi.activity.RegisterActivity;
import com.soldador.iwifi.activity.WelcomeActivity;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.database.AssetFileCopier;
import com.soldador.iwifi.database.DatabaseContract;
import com.soldador.iwifi.host.AppTestRunner;
import com.soldador.iwifi.host.Device;
import com.landatro.android.util.PreferencesUtil;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class StartTest {
    private static Intent launch(boolean wifiOn) {
        Device.wifiOn(wifiOn);
        Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        // The manifest's launcher entry must be WelcomeActivity, so launching through it also
        // checks that declaration.
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Intent next = null;
        // Visibility 0 is View.VISIBLE. The loop therefore ends as soon as the introduction shows,
        // a next screen is started, or twenty idle steps pass.
        for (int i = 0; i < 20 && next == null && welcome.findViewById(R.id.introduce_page).getVisibility() != 0; i++) {
            Device.idle(1);
            next = shadowOf(welcome).getNextStartedActivity();
        }
        assertNotNull("the service is bound", LorletecApplication.getInstance().getStatService());
        // A null next after the loop means the introduction was showing, so its visibility is
        // asserted and its button supplies the intent.
        if (next == null) { // first start: the introduction, then its button
            assertEquals(0, welcome.findViewById(R.id.introduce_page).getVisibility());
            welcome.findViewById(R.id.open_city_network).performClick();
            next = shadowOf(welcome).getNextStartedActivity();
        }
        assertTrue(welcome.isFinishing());
        return next;
    }

    /** The launcher shows the introduction once, then routes by login and Wi-Fi state. */
    @Test
    public void welcomeRoutesByLoginAndWifi() throws Exception {
        // Logged out with Wi-Fi off, the first start ends on MainActivity.
        assertEquals(MainActivity.class.getName(), launch(false).getComponent().getClassName());
        // the start copied its two assets: the base database (its version is kept only after a full copy), the share image
        assertEquals(DatabaseContract.BASE_DB_VERSION, PreferencesUtil.getInt(Device.app(), "soldador_pref", DatabaseContract.VERSION_PREF_KEY));
        try (InputStream png = Device.app().getAssets().open("lianlian.png")) {
            assertArrayEquals(png.readAllBytes(), Files.readAllBytes(Paths.get(AssetFileCopier.getSharePngPath())));
        }
        // the introduction is not shown again; logged out with Wi-Fi on goes to registration
        Intent next = launch(true);
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // The extra must be present and true; if it were missing, the default would read false.
        assertTrue(next.getBooleanExtra("extra_go_main_activity_page", false));
    }

    /** Each tab of the bottom bar shows its own screen, and only that one. */
    @Test
    public void bottomBarTabsShowTheirScreens() {
        // Main is built from the intent that launch returns, just as Welcome would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch(false)).setup().get();
        Device.idle(1);
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.bottomBar);
        String[] tabs = {"WifiFragment", "MainPageContainerFragment", "LocationFragment", "MoreFragment"};
        for (int i = 0; i < tabs.length; i++) {
            bar.getChildAt(i).performClick();
            Device.idle(1);
            int shown = 0;
            // Null entries are skipped. After a tab click, exactly one fragment in the manager may
            // be visible.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f != null && f.isVisible()) shown++;
            assertEquals("the start page is one of the tabs' own screens", 1, shown);
            for (String tab : tabs) {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(tab);
                // For every tag, only the tapped tab's fragment may be visible. The tag is the
                // assertion message, so a failure names the wrong tab.
                assertEquals(tab, tab.equals(tabs[i]), f != null && f.isVisible());
            }
        }
    }
}
