package com.soldador.iwifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.soldador.iwifi.activity.MainActivity;
import com.soldador.iwifi.activity.WelcomeActivity;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.host.AppTestRunner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class StartTest {
    @Test
    public void welcomeRoutesToMain() {
        LorletecApplication app = (LorletecApplication) RuntimeEnvironment.getApplication();
        com.soldador.iwifi.host.Device.wifiOn(false);
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull("service bound", app.getStatService());
        c.get().findViewById(R.id.open_city_network).performClick();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class, next).setup();
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(m.get().getSupportFragmentManager().getFragments().isEmpty());
    }
}
