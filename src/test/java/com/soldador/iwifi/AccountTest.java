/*
 * Robolectric tests of the account flow run through the real screens: SMS-code login from the
 * welcome and register screens, request headers after login, the agreement page, logout from
 * settings and the login gate on the more tab, and the upgrade check with signature-checked
 * install and resumed download. Each test starts logged out on an operator hotspot. The static
 * helpers drive the UI and then wait with Device.idle so that queued callbacks and network replies
 * finish before asserting. Test server endpoints provide the SMS code and the served APK.
 */
package com.soldador.iwifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soldador.iwifi.activity.AgreementActivity;
import com.soldador.iwifi.activity.MainActivity;
import com.soldador.iwifi.activity.RegisterActivity;
import com.soldador.iwifi.activity.SettingActivity;
import com.soldador.iwifi.activity.WelcomeActivity;
import com.soldador.iwifi.base.AppConstants;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.controls.view.BottomBarView.PageItem;
import com.soldador.iwifi.host.AppTestRunner;
import com.soldador.iwifi.host.Device;
import com.soldador.iwifi.util.HttpUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AccountTest {
    /**
     * The application instance is read once per test object and used for prefs and database paths.
     */
    private final LorletecApplication app = (LorletecApplication) Device.app();

    @Before
    public void loggedOut() {
        // Login flag, token and open database are cleared, so no test inherits a session from
        // another.
        UserPrefs.setLoggedIn(app, false);
        UserPrefs.saveToken(app, null);
        app.closeDatabase();
        Device.wifiOn(true);
        // The quoted SSID starts with "iwifi", so the app sees itself on an operator hotspot.
        Device.connect("\"iwifi-acct\"", "0a:00:00:00:00:61");
    }

    // ------------------------------------------------------------------ helpers

    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Reads the text of the most recent toast, so it must be called after the step that raised it.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns. The target is asserted and then built
     * from that same intent, so its extras reach the new screen.
     */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup();
    }

    /**
     * One idle step after the click lets posted handlers run before the caller checks state.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Device.idle(1);
    }

    /** Asks for a code, reads it from the SMS outbox, agrees and logs in, all on the register screen. */
    static void login(RegisterActivity r, String phone) throws Exception {
        ((EditText) r.findViewById(R.id.edt_phone)).setText(phone);
        // The short idle after the click and the two further steps give the code request time to
        // reach the server before its toast is read.
        click(r, R.id.txt_get_code);
        Device.idle(2);
        assertEquals("验证码已发送，请注意查收", toast());
        ((EditText) r.findViewById(R.id.edt_code)).setText(new String(get("http://api.app.example/__sms?phone=" + phone), StandardCharsets.UTF_8));
        ((android.widget.CheckBox) r.findViewById(R.id.cb_clause)).setChecked(true);
        // With phone, code and agreement box filled in, the continue button submits the login;
        // three idle steps let the reply arrive and the screen finish.
        click(r, R.id.btn_goon);
        Device.idle(3);
    }

    static ActivityController<MainActivity> moreTab() {
        // The more tab is opened through the bottom bar button tagged PageItem.MORE, the same way
        // a user opens it.
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) m.get().findViewById(R.id.bottomBar)).findViewWithTag(PageItem.MORE).performClick();
        Device.idle(1);
        return m;
    }

    // ------------------------------------------------------------------ login, and the main screen opens once

    @Test
    public void welcomeRegisterLogsInAndOpensMainOnce() throws Exception {
        ActivityController<WelcomeActivity> w = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Device.idle(4);
        // The city network entry on the welcome screen leads to the register screen.
        click(w.get(), R.id.open_city_network);
        ActivityController<RegisterActivity> c = follow(w.get(), RegisterActivity.class);
        RegisterActivity r = c.get();
        ((android.widget.CheckBox) r.findViewById(R.id.cb_clause)).setChecked(true);
        // Submitting with the agreement checked but no phone gives the phone prompt; submitting
        // with a phone but no code gives the code prompt.
        click(r, R.id.btn_goon);
        assertEquals("请输入您的手机号码", toast());
        ((EditText) r.findViewById(R.id.edt_phone)).setText("13900006101");
        click(r, R.id.btn_goon);
        assertEquals("请输入验证码", toast());

        TextView voice = (TextView) r.findViewById(R.id.txt_voice_verify_prompt);
        ((android.text.Spanned) voice.getText()).getSpans(0, voice.length(), android.text.style.ClickableSpan.class)[0].onClick(voice);
        Device.idle(2);
        assertEquals("电话拨打中，请留意来电", toast());

        login(r, "13900006101");
        assertTrue(UserPrefs.isLoggedIn(app));
        assertEquals("13900006101", UserPrefs.getRegisteredPhone(app));
        int uid = UserPrefs.getUserId(app);
        // The user id comes from the token, so a positive value shows the token was stored and
        // read.
        assertTrue("uid from token", uid > 0);
        // Each user gets a database file named after the uid.
        assertTrue(app.getDatabasePath("lorletec_business_" + uid + ".db").exists());
        assertTrue(r.isFinishing());
        // 601 is the result code the register screen sets when it finishes after a login.
        assertEquals(601, shadowOf(r).getResultCode());
        c.destroy();
        // getNextStartedActivity removes each start as it is read, so a null on the second read
        // shows MainActivity was started once and only once.
        assertEquals(MainActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        assertNull("main opened once", shadowOf(r).getNextStartedActivity());
    }

    // After a login the app's requests name the new user, though it made requests logged out before
    @Test
    public void requestsAfterLoginNameTheUser() throws Exception {
        // The main screen makes its requests logged out first; the header then has to change to
        // the new user's id after login.
        Robolectric.buildActivity(MainActivity.class).setup();
        Device.idle(3);
        QrPushStatTest.login("13900006103");
        String uid = null;
        // The last X-UID header in the list wins if more than one is present.
        for (Header h : UserPrefs.getHeaderList()) if (h.getName().equals("X-UID")) uid = h.getValue();
        assertEquals(String.valueOf(UserPrefs.getUserId(app)), uid);
    }

    // ------------------------------------------------------------------ the agreement

    @Test
    public void agreementOpensFromRegister() {
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
        click(c.get(), R.id.txt_agreement);
        AgreementActivity a = follow(c.get(), AgreementActivity.class).get();
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        // The agreement text is found by searching the whole window for one phrase, which must
        // appear exactly once.
        a.getWindow().getDecorView().findViewsWithText(found, "继续使用即表示您已阅读并同意本协议", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    // ------------------------------------------------------------------ logout and the login gate

    @Test
    public void logoutFromSettingsClearsStateAndGatesMore() throws Exception {
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
        login(c.get(), "13900006102");
        assertTrue(UserPrefs.isLoggedIn(app));
        ActivityController<MainActivity> m = moreTab();
        TextView tip = (TextView) m.get().findViewById(R.id.txt_register_tip);
        // Logged in, the more tab shows the phone number in place of the register prompt.
        assertEquals("13900006102", tip.getText().toString());

        click(m.get(), R.id.siv_setting);
        SettingActivity s = follow(m.get(), SettingActivity.class).get();
        click(s, R.id.btn_exit);
        // The left dialog button confirms the logout here.
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogButtonLeft).performClick();
        Device.idle(3);
        assertTrue(s.isFinishing());
        assertFalse(UserPrefs.isLoggedIn(app));
        // After logout the uid is 0 and the token is empty, and the more tab shows the prompt and
        // login button again.
        assertEquals(0, UserPrefs.getUserId(app));
        assertTrue(android.text.TextUtils.isEmpty(UserPrefs.getToken(app)));
        assertEquals("验证手机，享受无限时上网", tip.getText().toString());
        assertEquals(View.VISIBLE, m.get().findViewById(R.id.btn_login).getVisibility());

        // Logged out, the order entry goes to the register screen instead of the orders page.
        click(m.get(), R.id.siv_order);
        follow(m.get(), RegisterActivity.class);
    }

    // ------------------------------------------------------------------ the upgrade

    @Test
    public void upgradeCheckFromSettings() throws Exception {
        PackageManager pm = app.getPackageManager();
        PackageInfo self = shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName());
        String installed = self.versionName;
        // A local version of 99.0 is above what the server offers, so the check reports that the
        // app is up to date.
        self.versionName = "99.0";
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        click(c.get(), R.id.siv_upgrade);
        Device.idle(2);
        assertEquals("已经是最新版本", toast());

        // With the real version restored, the server's package is newer and the update dialog
        // appears.
        self.versionName = installed;
        click(c.get(), R.id.siv_upgrade);
        Device.idle(2);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("软件更新", ((TextView) d.findViewById(R.id.DialogTitle)).getText().toString());
    }

    /** The device's package parser: the served APK read as the package it names, signed by its certificate. */
    static Signature[] parse(String path) throws Exception {
        File f = File.createTempFile("served", ".apk");
        // The served APK is saved to a temp file so JarFile can open it with verification on.
        Files.write(f.toPath(), get("http://my.app.example/android/iwifi.apk"));
        try (JarFile j = new JarFile(f, true)) {
            JarEntry e = j.getJarEntry("AndroidManifest.xml");
            // JarEntry.getCertificates returns the signer only after the entry's stream has been
            // read to the end, so the manifest is read before its certificate is taken.
            j.getInputStream(e).readAllBytes();
            PackageInfo archive = new PackageInfo();
            archive.packageName = "com.soldador.iwifi";
            archive.signatures = new Signature[] { new Signature(e.getCertificates()[0].getEncoded()) };
            // Registers the parsed package info at the path where the app will save its download,
            // so the app's archive lookup sees the served certificate.
            shadowOf(Device.app().getPackageManager()).setPackageArchiveInfo(path, archive);
            return archive.signatures;
        }
    }

    @Test
    public void downloadedApkInstallsOnlyWithOwnSignature() throws Exception {
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The installed app is given a signature that differs from the served one, so the first
        // download has to be rejected.
        self.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
        Signature[] served = parse(new File(AppConstants.StoragePaths.UPGRADE_DIR, "iwifi2.1.0.apk").getAbsolutePath());
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(s, R.id.siv_upgrade);
        Device.idle(2);
        // The right dialog button starts the download.
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogButtonRight).performClick();
        Device.idle(4);
        // With no install intent started, the app instead shows the retry dialog with the network
        // message.
        assertNull("foreign signature: no install", shadowOf(s).getNextStartedActivity());
        android.app.Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals("由于网络原因，下载中断,请打开网络重试！", ((TextView) retry.findViewById(R.id.DialogMessage)).getText().toString());

        // Once the installed signature matches the served one, the retry must lead to a package
        // install intent for a file that exists.
        self.signatures = served;
        retry.findViewById(R.id.DialogButtonRight).performClick();
        Device.idle(4);
        Intent install = shadowOf(s).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).isFile());
    }

    // UpgradeManager's resumable download (its part file kept): a server that ignores the range sends the whole package, which replaces the part
    @Test
    public void resumedDownloadGetsWholePackageOnFullReply() throws Exception {
        byte[] served = get("http://my.app.example/android/iwifi.apk");
        File apk = new File(AppConstants.StoragePaths.UPGRADE_DIR, "iwifi2.1.0.apk");
        apk.getParentFile().mkdirs();
        apk.delete(); // no finished package yet
        // A 1000-byte part file is left in place for the download to resume from.
        Files.write(new File(apk.getPath() + ".tmp").toPath(), java.util.Arrays.copyOf(served, 1000));
        assertEquals(HttpUtil.DownloadResult.SUCCESS, HttpUtil.getInstance().downloadWithProgress("http://my.app.example/android/iwifi.apk", apk, true, null));
        // The finished file must equal the whole served package byte for byte, which shows the
        // full reply replaced the part file and was not added after it.
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
    }
}
