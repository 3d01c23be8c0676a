/*
 * Runs the settings screen. It reads the connection-notification preference into bNotifyUser and
 * wires click handling for the notification, help, upgrade, about and exit rows. The preference is
 * written back only when the activity is torn down. Logging out is a chain: the confirmation
 * dialog calls logout(), which sends either a gateway or a web-server request.
 * UserLogoutResultHandler either falls back from gateway to web on failure or, on success, calls
 * resumeLocalStatus() to wipe local session state and close the screen. Upgrade checks report
 * their outcome back through setCheckUpgradeTag().
 */
package com.soldador.iwifi.activity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.NetworkUtils;
import com.landatro.android.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.controls.dialog.LorletecDialog;
import com.soldador.iwifi.controls.view.SettingItemView;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.data.UpgradeManager;
import com.soldador.iwifi.data.UpgradeManager2;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.push.JPushHelper;
import com.soldador.iwifi.service.notification.NotificationHelper;
import com.soldador.iwifi.util.ActivityNavigator;
import com.soldador.iwifi.util.ToastUtil;
import com.soldador.iwifi.util.WifiUtils;

import java.util.List;

/**
 * 设置页面的Activity
 * 
 * 
 */
public class SettingActivity extends LorletecBaseActivity implements View.OnClickListener, UpgradeManager.CheckUpgradeListener {

  final static String              TAG         = SettingActivity.class.getSimpleName();

  /**
   * Built on the first exit tap and reused afterwards, so the phone number in its message is the
   * one read when it was first built.
   */
  private LorletecDialog              dialog      = null;
  /**
   * Disabled while a logout request is in flight and re-enabled only when the chain ends, in a
   * final failure or the local reset, so repeated taps cannot send duplicate logout requests.
   */
  private Button                   logout      = null;
  /** 升级确认 */
  private SettingItemView          upgradeItem = null;
  /** 通知确认选项View */
  private SettingItemView          notifyItem  = null;
  /** 是否允许在连接WiFi时弹出通知 */
  boolean                          bNotifyUser = false;

  @Override
  protected String getActivityTitle() {
    return "设置";
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.activity_setting;
  }

  @Override
  protected void initComponents() {
    setTitleControlsInfo();
    // Seeds the in-memory flag from prefs; the switch listener below changes only this field, and
    // finalizeBeforeDestroy() writes it back.
    bNotifyUser = UserPrefs.isNotifyUserConnection(this);
    ViewUtil.setOnClickListener((Object) this, R.id.siv_horn, (View.OnClickListener) this);
    ViewUtil.setOnClickListener((Object) this, R.id.siv_wifi_help, (View.OnClickListener) this);
    ViewUtil.setOnClickListener((Object) this, R.id.siv_upgrade, (View.OnClickListener) this);
    ViewUtil.setOnClickListener((Object) this, R.id.siv_about, (View.OnClickListener) this);
    ViewUtil.setOnClickListener((Object) this, R.id.btn_exit, (View.OnClickListener) this);
    logout = (Button) findViewById(R.id.btn_exit);
    // INVISIBLE rather than GONE keeps the button's space in the layout for logged-out users.
    if (!UserPrefs.isLoggedIn(this)) {
      logout.setVisibility(View.INVISIBLE);
    } else {
      logout.setVisibility(View.VISIBLE);
    }
    upgradeItem = (SettingItemView) findViewById(R.id.siv_upgrade);
    notifyItem = (SettingItemView) findViewById(R.id.siv_horn);

    notifyItem.setChecked(bNotifyUser);
    notifyItem.setOnCheckedChangeListener(new SettingItemView.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(SettingItemView button, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          Logger.info(TAG, "选择");
        } else {
          Logger.info(TAG, "取消选择");
        }
        bNotifyUser = isChecked;
        if (!bNotifyUser) { // 关闭消息通知时,移除当前显示的通知

          NotificationHelper.getInstance().cancelNotification();
        }
      }
    });

    upgradeItem.setSubLabel("当前版本 " + UserPrefs.getAppVersionName(LorletecApplication.getInstance()));

  }

  @Override
  protected void finalizeBeforeDestroy() {
    super.finalizeBeforeDestroy();
    // This is the only place the toggle is saved, so prefs keep the old notification setting until
    // this activity is destroyed.
    UserPrefs.setNotifyUserConnection(this, bNotifyUser);
  }

  @Override
  protected void loadData() {

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.siv_wifi_help: {
      ActivityNavigator.openHelp((Context) this);
      break;
    }
    case R.id.siv_upgrade: {
      MobclickAgent.onEvent(this, "ClickCheckUpdateButton");
      switch (2) {
      case 1:
        new UpgradeManager(this).checkUpgrade(this, false, false);
        break;
      case 2:
        new UpgradeManager2(this).checkUpgrade(this, false, false);
        break;
      default:
        new UpgradeManager(this).checkUpgrade(this, false, false);
      }
      break;
    }
    case R.id.siv_about:
      ActivityNavigator.openAbout(this);
      break;
    case R.id.btn_exit:
      Logger.info(TAG, "执行退出登录");

      if (dialog == null) {

        String phone = UserPrefs.getRegisteredPhone(this);
        dialog = new LorletecDialog(this);

        dialog.setMessageText("当前绑定手机:" + phone + "\n退出后将无法享受无限时免费上网");
        dialog.setLeftButton("退出登录", new View.OnClickListener() {

          @Override
          public void onClick(View v) {

            logout();
          }
        });
        dialog.setRightButtonText("取消");
      }
      // The isShowing() check keeps a second tap from calling show() on a dialog that is already
      // visible.
      if (!dialog.isShowing()) {

        dialog.show();
      }

      break;
    default:
      break;
    }
  }

  /** 退出方法 */
  final void logout() {
    // Without a network no request is sent and the button stays enabled; only a toast is shown.
    if (NetworkUtils.isNetworkAvailable(this)) {
      logout.setEnabled(false);
      // A non-empty gateway address selects the gateway logout, whose handler falls back to the
      // web-server logout on failure; an empty one goes straight to the web server.
      String token = WifiUtils.getGatewayAddress((WifiManager) null);
      if (!TextUtils.isEmpty(token)) {
        ApiClient.requestWifidogLogout(token, 2060, String.class,
            new UserLogoutResultHandler(UserLogoutResultHandler.TYPE_LOGOUT_GATEWAY));
      } else {
        ApiClient.requestLogout(String.class, new UserLogoutResultHandler(UserLogoutResultHandler.TYPE_LOGOUT_WEB_SERVER));
      }
    } else {
      ToastUtil.showToast(this, R.string.app_no_network_prompt_info_no_reload);
    }
  }

  /**
   * logoutType decides what a failure does: a gateway failure starts a new web-server logout,
   * while a web-server failure ends the chain with a toast. Both success overloads lead to
   * resumeLocalStatus().
   */
  class UserLogoutResultHandler extends BaseCallback {

    public static final int TYPE_LOGOUT_GATEWAY    = 0;
    public static final int TYPE_LOGOUT_WEB_SERVER = 1;

    private int             logoutType             = TYPE_LOGOUT_GATEWAY;

    public UserLogoutResultHandler(int logoutType) {
      this.logoutType = logoutType;
    }

    @Override
    public void onSuccess(List<Object> list, int resultCode, int totalPage) {
      if (logoutType == TYPE_LOGOUT_GATEWAY) {

        Logger.info(TAG, "从网关登出成功，内容是：" + list.toString());
      } else {

        Logger.info(TAG, "从web登出成功，内容是：" + list.toString());
      }
      resumeLocalStatus();
    }

    @Override
    public void onSuccess(Object result, int resultCode) {
      if (logoutType == TYPE_LOGOUT_GATEWAY) {

        Logger.info(TAG, "从网关登出成功，内容是：" + result.toString());
      } else {
        Logger.info(TAG, "从web登出成功，内容是：" + result.toString());
      }
      resumeLocalStatus();
    }

    @Override
    public void onFailed(String message, int responseCode) {
      if (logoutType == TYPE_LOGOUT_GATEWAY) {

        Logger.info(TAG, "从网关登出失败，内容是：" + message);
        Logger.info(TAG, "从web执行登出操作");
        // Posted to the activity's handler, so the web-server retry starts on that handler's
        // thread rather than inside this callback.
        getHandler().post(new Runnable() {

          @Override
          public void run() {
            ApiClient.requestLogout(String.class, new UserLogoutResultHandler(UserLogoutResultHandler.TYPE_LOGOUT_WEB_SERVER));
          }
        });
      } else {

        Logger.info(TAG, "从web登出失败，内容是：" + message);
        ToastUtil.showToastText(SettingActivity.this, "登出失败,请稍后重试...");
        // Re-enabling here lets the user try again; the gateway branch above leaves the button
        // disabled because its web-server request is still pending.
        logout.setEnabled(true);
      }
    }

  }

  /** 恢复系统到未登录的状态 */
  private void resumeLocalStatus() {
    // The order matters: login flag, MAC-binding status and token are cleared, and the database is
    // closed, before finish() ends the screen.
    UserPrefs.setLoggedIn(this, false);

    UserPrefs.setBindMacTokenStatus(this, false);

    UserPrefs.saveToken(this, null);

    LorletecApplication.getInstance().closeDatabase();
    NotificationHelper.getInstance().cancelNotification();

    // resetMsgCount is skipped when the counter is already zero or below.
    if (UserPrefs.getMsgCountForMore(this) > 0) {

      UserPrefs.resetMsgCount(SettingActivity.this, true, false);
    }
    // 停止推送消息
    JPushHelper.stopPush(LorletecApplication.getInstance());

    logout.setEnabled(true);
    finish();
  }

  @Override
  public void setCheckUpgradeTag(int status) {
    // Statuses 0, 1 and 5 all show the same no-network text (0 and 1 through a resolved string, 5
    // through the resource id). Status 2 shows the up-to-date message, and any other status shows
    // nothing.
    switch (status) {
    case 0:
    case 1:
      ToastUtil.showToastText(this, getResources().getString(R.string.app_no_network_prompt_info_no_reload));
      break;
    case 2:
      ToastUtil.showToastText(this, "已经是最新版本");
      break;
    case 5:
      ToastUtil.showToast(this, R.string.app_no_network_prompt_info_no_reload);
      break;
    default:
      break;
    }
  }

}
