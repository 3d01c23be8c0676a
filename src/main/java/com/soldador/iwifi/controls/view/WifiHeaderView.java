/*
 * Header panel for the Wi-Fi page that shows a title (SSID or merchant name), a status line,
 * either a signal icon or a merchant logo, and one of four lower areas. showMode is the main
 * entry: it stores the mode in currentMode, sets or clears the whole-header click handler, fills
 * the texts and icon, then calls switchPanel to pick the lower area. currentMode and statusText
 * are shared with ReauthClickListener, which handles taps on the login prompt. loadedThumbPath is
 * shared with ThumbLoadListener so the same logo is not loaded twice. The view must be built with
 * an Activity, whose resources supply most strings.
 */
package com.soldador.iwifi.controls.view;

import android.app.Activity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletec.android.lib.ui.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.entity.WifiItem;
import com.soldador.iwifi.service.IWifiServiceCallback;
import com.soldador.iwifi.service.connector.WifiConnectState;
import com.soldador.iwifi.util.ActivityNavigator;
import com.soldador.iwifi.util.DisplayOptions;
import com.soldador.iwifi.util.WifiUtils;

public class WifiHeaderView extends FrameLayout {
    public static final String TAG = WifiHeaderView.class.getSimpleName();

    /**
     * ReauthClickListener resets currentMode to this value after every tap, so the prompt does
     * nothing until showMode runs again.
     */
    public static final int MODE_UNSET = -1;// 默认模式

    public static final int MODE_NOT_CONNECTED = 0; // 没有连接任何WIFI

    public static final int MODE_CONNECTED_OTHER = 1; // 已连接其他wiFi

    public static final int MODE_CONNECTED_PLAIN = 2; // 已连接

    public static final int MODE_VERIFY_PHONE = 3; // 验证手机
    public static final int MODE_RETRY_VERIFY = 4; // 重新验证

    public static final int MODE_VERIFY_SUCCESS = 5; // 上网成功

    public static final int MODE_CHOOSE_HOTSPOT = 6; // 选择热点

    public static final int MODE_CONNECTING = 7; // 正在连接

    public static final int MODE_AUTHENTICATING = 8; // 正在验证身份

    public static final int MODE_OBTAINING_IP = 9; // 正在获取IP地址

    public static final int MODE_AUTHORIZING = 10; // 正在认证用户

    /**
     * MODE_EXTRA_11 and MODE_EXTRA_12 have no case in showMode, so passing them only updates
     * currentMode and leaves the display as it was.
     */
    public static final int MODE_EXTRA_11 = 11;

    public static final int MODE_EXTRA_12 = 12;

    private View rootView = null;

    private ImageView signalView; // 信号图标

    private ImageView logoView; // WIFI图标

    private TextView ssidText; // WIFISSID或者商户名称

    /**
     * Package-private so ReauthClickListener can write it directly when a retry starts.
     */
    TextView statusText; // WIFI连接状态或是商户简介

    private LinearLayout merchantInfoLayout; // 商户详细信息布局

    // 以下三个值表示商家陈列数,点赞数,关注数
    private TextView exhibitionCountText, thumbUpCountText, attentionCountText;

    private TextView loginPromptText, reauthPromptText; // 重新验证或重新认证

    private View paddingView; // 占位View

    private DisplayImageOptions displayOptions = null;// 图片加载选项

    /**
     * ThumbLoadListener sets this on success and clears it on failure or cancel, and
     * setWifiItem(null) also clears it.
     */
    String loadedThumbPath = null;// 记录已加载Thumb

    /**
     * Last mode passed to showMode; ReauthClickListener reads it and resets it.
     */
    int currentMode = MODE_UNSET;

    private int wifiStatus = 3;

    /**
     * Five icons indexed 0 to 4 by setSignal, which clamps the signal level into that range.
     */
    private static final int[] SIGNAL_ICONS = new int[] {
            R.drawable.ic_wifi_signal1, R.drawable.ic_wifi_signal2, R.drawable.ic_wifi_signal3,
            R.drawable.ic_wifi_signal4, R.drawable.ic_wifi_signal5
    };

    private Activity activity = null;

    public WifiHeaderView(Activity context) {
        super(context);
        bindViews(context);
    }

    public WifiHeaderView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    public WifiHeaderView(Activity context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindViews(context);
    }

    private IWifiServiceCallback serviceCallback = null;

    /**
     * The callback is fetched lazily from the application. If the application returns null, the
     * lookup repeats on the next call, so callers must still check for null.
     */
    final IWifiServiceCallback getIWifiServiceCallback() {
        if (serviceCallback == null) {
            serviceCallback = LorletecApplication.getInstance().getStatService();
        }
        return serviceCallback;
    }

    private void bindViews(Activity context) {
        activity = context;
        // With attachToRoot true the layout is added to this view and the returned root is this
        // view itself, so a click listener on rootView covers the whole header.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_wifi_header, this, true);
        signalView = (ImageView) rootView.findViewById(R.id.img_wifi_header_signal);
        logoView = (CircleImageView) rootView.findViewById(R.id.img_merchant_logo);
        ssidText = (TextView) rootView.findViewById(R.id.txt_ssid_or_merchant_name);
        statusText = (TextView) rootView.findViewById(R.id.txt_status);

        merchantInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_merchant_detailed_info);
        exhibitionCountText = (TextView) rootView.findViewById(R.id.txt_shop_exhibition_count);
        thumbUpCountText = (TextView) rootView.findViewById(R.id.txt_merchant_thumbup_count);
        attentionCountText = (TextView) rootView.findViewById(R.id.txt_merchant_attention_count);

        loginPromptText = (TextView) rootView.findViewById(R.id.txt_login_reauth_prompt);
        reauthPromptText = (TextView) rootView.findViewById(R.id.txt_reauthorizing_prompt);

        paddingView = rootView.findViewById(R.id.view_empty_or_padding);

        // The Activity serves as both Context and Activity. Only the login prompt gets this
        // listener, so it fires only while switchPanel type 1 shows that prompt.
        loginPromptText.setOnClickListener(new ReauthClickListener(this, context, context));
    }

    // 当前连接的SSID
    public void setCurrentConnectedSSID(String ssid) {
        // A null or empty SSID shows the fixed not-connected text instead of going through
        // stripQuotes.
        if (!TextUtils.isEmpty(ssid)) {
            ssidText.setText(WifiUtils.stripQuotes(ssid));
        } else {
            ssidText.setText("未连接WiFi");
        }
    }

    /**
     * @param promptType 1正在验证，2认证成功,3 验证失败 6已连接
     */
    public void setConnectionPromptInfo(int promptType) {
        // Types 4, 5 and any other unlisted value clear the status line.
        switch (promptType) {
            case 1:
                statusText.setText("正在验证，请稍后...");
                break;
            case 2:
                statusText.setText("已连接，可以上网");
                break;
            case 3:
                statusText.setText("验证失败，请重试");
                break;
            case 6:
                statusText.setText("已连接");
                break;
            default:
                statusText.setText(null);
                break;
        }
    }

    private WifiItem wifiItem;// 当前商户信息

    /**
     * The stored item is the fallback showMode uses in merchant modes when it is passed null.
     */
    public void setWifiItem(WifiItem item) {
        wifiItem = item;
        // Clearing loadedThumbPath forces the next loadThumb to reload even an identical path; a
        // non-null item leaves it as is.
        if (item == null) {
            loadedThumbPath = null;
        }
    }

    public String getConnectStateText(WifiConnectState state) {
        String stateStr = "";
        // A null state, or any state without a case here, yields the empty string; SUSPENDED
        // reuses the CONNECTING text.
        if (state != null) {
            switch (state) {
                case CONNECTING:
                    stateStr = "正在连接";
                    break;
                case AUTHENTICATING:
                    stateStr = "正在进行身份验证…";
                    break;
                case SUSPENDED:
                    stateStr = "正在连接";
                    break;
                case CONNECTED:
                    stateStr = "连接成功";
                    break;
                case DISCONNECTING:
                    stateStr = "正在断开连接";
                    break;
                case DISCONNECTED:
                    stateStr = "连接断开";
                    break;
                case FAILED:
                    stateStr = "连接失败";
                    break;
                case BLOCKED:
                    stateStr = "已阻止";
                    break;
                case OBTAINING_IPADDR:
                    stateStr = "正在获取IP地址…";
                    break;
                case AUTHENTICATERROR:
                    stateStr = "授权失败，密码错误";
                    break;
                case CONNECTTIMEOUT:
                    stateStr = "连接超时";
                    break;
            }
        }
        return stateStr;
    }

    public int getCurrentWifiStatus() {
        return wifiStatus;
    }

    /**
     * @param type 0上网，1去验证，2重新验证, 3默认(只显示头布局)
     */
    final void switchPanel(int type, String prompt, WifiItem item) {
        // Exactly one of the four lower areas ends up visible: the merchant counters for 0, the
        // login prompt for 1, the reauth prompt for 2, and the padding view for 3 or any other
        // value. prompt is read only by types 1 and 2, and item only by type 0.
        switch (type) {
            case 0:
                merchantInfoLayout.setVisibility(View.VISIBLE);// 显示商铺信息
                // With a null item the counters keep whatever text they showed before.
                if (item != null) {
                    exhibitionCountText.setText(item.nProductNumber + "");
                    thumbUpCountText.setText(item.nPraiseNumber + "");
                    attentionCountText.setText(item.nCollectionCount + "");
                }
                loginPromptText.setVisibility(View.GONE);
                reauthPromptText.setVisibility(View.GONE);
                paddingView.setVisibility(View.GONE);
                break;
            case 1:
                merchantInfoLayout.setVisibility(View.GONE);
                loginPromptText.setVisibility(View.VISIBLE);// 显示验证手机
                loginPromptText.setText(prompt);
                reauthPromptText.setVisibility(View.GONE);
                paddingView.setVisibility(View.GONE);
                break;
            case 2:
                merchantInfoLayout.setVisibility(View.GONE);
                loginPromptText.setVisibility(View.GONE);
                reauthPromptText.setVisibility(View.VISIBLE);// 显示重新验证
                reauthPromptText.setText(prompt);
                paddingView.setVisibility(View.GONE);
                break;
            case 3:
                merchantInfoLayout.setVisibility(View.GONE);
                loginPromptText.setVisibility(View.GONE);
                reauthPromptText.setVisibility(View.GONE);
                paddingView.setVisibility(View.VISIBLE);
                break;
            default:
                merchantInfoLayout.setVisibility(View.GONE);
                loginPromptText.setVisibility(View.GONE);
                reauthPromptText.setVisibility(View.GONE);
                paddingView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Created on first use and then reused, with its item replaced each time a merchant mode is
     * shown.
     */
    private MerchantClickListener itemClickListener = null;

    /**
     * clearAll removes the whole-header click. Otherwise the single shared listener is installed,
     * carrying the given item.
     */
    private void updateItemClick(WifiItem item, boolean clearAll) {
        if (clearAll) {
            rootView.setOnClickListener(null);
        } else {
            if (itemClickListener == null) {
                itemClickListener = new MerchantClickListener(item);
            } else {
                itemClickListener.setItem(item);
            }
            rootView.setOnClickListener(itemClickListener);

        }
    }

    /**
     * Opens the merchant detail screen for its current item through the host activity. A null item
     * makes the tap do nothing.
     */
    private class MerchantClickListener implements OnClickListener {
        private WifiItem item = null;

        public MerchantClickListener(WifiItem item) {
            this.item = item;
        }

        public void setItem(WifiItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (item != null) {
                ActivityNavigator.openMerchantDetail(activity, item);
            }
        }
    }

    public void showMode(WifiItem item, int mode) {
        // Stored before the switch, so even an unhandled mode changes what ReauthClickListener
        // does on its next tap.
        currentMode = mode;
        switch (mode) {
            // Modes 0 and 6 show fixed resource texts, drop the header click and keep only the
            // padding area.
            case MODE_NOT_CONNECTED: // 0 没有连接任何WiFi
                // 没有连接WiFi时 取消点击事件
                updateItemClick(null, true);
                ssidText.setText(activity.getResources().getString(R.string.wifi_page_prompt_not_connected_any_wifi));
                statusText.setText(activity.getResources().getString(R.string.wifi_page_prompt_find_iwifi_hotpot_by_nearby));
                switchPanel(3, null, null);
                break;
            // Modes 1 and 2 are handled the same way. The status text depends on
            // WifiUtils.matchesSsidRule, and a null item or an SSID that fails the rule gets the
            // fixed non-matching text. With a null item the title and signal icon keep their
            // earlier values.
            case MODE_CONNECTED_OTHER: // 1 已连接其它WiFi
                updateItemClick(null, true);
                if (item != null) {
                    ssidText.setText(item.ssid);
                    setSignal(item.mRssi);
                }

                if (item != null && WifiUtils.matchesSsidRule(item.ssid)) {
                    statusText.setText(activity.getResources().getString(R.string.wifi_page_prompt_auto_clearance_success_desc));
                } else {
                    statusText.setText("网络已连接，非iWiFi爱同城热点");
                }
                switchPanel(3, null, null);
                break;
            case MODE_CONNECTED_PLAIN: // 2 已连接
                updateItemClick(null, true);
                if (item != null) {
                    ssidText.setText(item.ssid);
                    setSignal(item.mRssi);
                }

                if (item != null && WifiUtils.matchesSsidRule(item.ssid)) {
                    statusText.setText(activity.getResources().getString(R.string.wifi_page_prompt_auto_clearance_success_desc));
                } else {
                    statusText.setText("网络已连接，非iWiFi爱同城热点");
                }
                switchPanel(3, null, null);
                break;
            // Merchant modes 3, 4, 5 and 10 prefer the passed item and fall back to the stored
            // wifiItem. E.g. showMode(null, MODE_RETRY_VERIFY) after setWifiItem(w) shows w's
            // name, description and logo and makes the header open w's details. It also shows the
            // login prompt, whose tap then takes ReauthClickListener's retry branch. With neither
            // item, a mode-specific resource text replaces the status.
            case MODE_VERIFY_PHONE: // 3 验证手机
                updateItemClick(((item == null) ? wifiItem : item), false);
                if (item != null) {
                    ssidText.setText(item.merchantName);
                    statusText.setText(item.merchantDesc);
                    loadThumb(item.merchantThumbPath);
                } else if (wifiItem != null) {
                    ssidText.setText(wifiItem.merchantName);
                    statusText.setText(wifiItem.merchantDesc);
                    loadThumb(wifiItem.merchantThumbPath);
                } else {
                    statusText.setText(activity.getResources().getString(R.string.wifi_page_prompt_verify_phone_num));
                }
                switchPanel(1, "验证手机，无限时上网", null);
                break;
            case MODE_RETRY_VERIFY: // 4 重新验证
                updateItemClick(((item == null) ? wifiItem : item), false);
                if (item != null) {
                    ssidText.setText(item.merchantName);
                    statusText.setText(item.merchantDesc);
                    loadThumb(item.merchantThumbPath);
                } else if (wifiItem != null) {
                    ssidText.setText(wifiItem.merchantName);
                    statusText.setText(wifiItem.merchantDesc);
                    loadThumb(wifiItem.merchantThumbPath);
                } else {
                    statusText.setText(activity.getResources().getString(R.string.wifi_page_prompt_auto_clearance_failed));
                }
                switchPanel(1, "重新验证", null);
                break;
            case MODE_VERIFY_SUCCESS: // 5 验证成功
                updateItemClick(((item == null) ? wifiItem : item), false);
                if (item != null) {
                    ssidText.setText(item.merchantName);
                    statusText.setText(item.merchantDesc);
                    loadThumb(item.merchantThumbPath);
                } else if (wifiItem != null) {
                    ssidText.setText(wifiItem.merchantName);
                    statusText.setText(wifiItem.merchantDesc);
                    loadThumb(wifiItem.merchantThumbPath);
                } else {
                    statusText.setText(activity.getResources().getString(R.string.wifi_page_prompt_auto_clearance_success));
                }
                // Only this mode shows the merchant counters, filled from the same item chosen for
                // the click handler.
                switchPanel(0, null, (item == null) ? wifiItem : item);
                break;
            case MODE_CHOOSE_HOTSPOT: // 6 选择热点
                updateItemClick(null, true);
                ssidText.setText(activity.getResources().getString(R.string.wifi_page_prompt_not_connected_any_wifi));
                statusText.setText(activity.getResources().getString(R.string.wifi_page_prompt_please_choose_iwifi_hotpot));
                switchPanel(3, null, null);
                break;
            // Modes 7, 8 and 9 share one in-progress status text; only the title and signal icon
            // change with the item.
            case MODE_CONNECTING: // 7 正在连接
                updateItemClick(null, true);
                if (item != null) {
                    ssidText.setText(item.ssid);
                    setSignal(item.mRssi);
                }
                statusText.setText(activity.getResources().getString(R.string.wifi_page_prompt_connection_in_process));
                switchPanel(3, null, null);
                break;
            case MODE_AUTHENTICATING: // 8 正在验证身份
                updateItemClick(null, true);
                if (item != null) {
                    ssidText.setText(item.ssid);
                    setSignal(item.mRssi);
                }
                statusText.setText(activity.getResources().getString(R.string.wifi_page_prompt_connection_in_process));
                switchPanel(3, null, null);
                break;
            case MODE_OBTAINING_IP: // 9 正在获取IP地址
                updateItemClick(null, true);
                if (item != null) {
                    ssidText.setText(item.ssid);
                    setSignal(item.mRssi);
                }
                statusText.setText(activity.getResources().getString(R.string.wifi_page_prompt_connection_in_process));
                switchPanel(3, null, null);
                break;
            // Unlike the other merchant modes, the status is always the authorizing text, and the
            // title is not touched when both items are null. ReauthClickListener writes the same
            // text when a retry starts.
            case MODE_AUTHORIZING: // 10 正在授权用户
                updateItemClick(((item == null) ? wifiItem : item), false);
                if (item != null) {
                    ssidText.setText(item.merchantName);
                    loadThumb(item.merchantThumbPath);
                } else if (wifiItem != null) {
                    ssidText.setText(wifiItem.merchantName);
                    loadThumb(wifiItem.merchantThumbPath);
                }
                statusText.setText(activity.getResources().getString(R.string.wifi_page_prompt_iwifi_hotpot_authorize_in_process));
                switchPanel(3, null, null);
                break;
            default:
                break;
        }
    }

    public void setSignal(int mRssi) {
        int index = WifiUtils.getSignalLevel(mRssi);
        // Clamps the level into the icon table: e.g. a level of 7 becomes 4 (last icon) and -1
        // becomes 0 (first icon). The signal icon then replaces the logo.
        index = index < 0 ? 0 : (index > 4 ? 4 : index);
        logoView.setVisibility(View.GONE);
        signalView.setVisibility(View.VISIBLE);
        signalView.setImageResource(SIGNAL_ICONS[index]);
    }

    public void loadThumb(String thumbPath) {
        // An empty path, or the path that last loaded successfully, starts no load and changes no
        // visibility.
        if (!TextUtils.isEmpty(thumbPath)) {
            if (!thumbPath.equals(loadedThumbPath)) {
                // Default image options are fetched once and kept for later loads.
                if (displayOptions == null) {
                    displayOptions = DisplayOptions.getDefaultOptions();
                }
                logoView.setVisibility(View.VISIBLE);
                signalView.setVisibility(View.GONE);
                // Each request gets its own ThumbLoadListener, which records whether this path
                // loaded and so decides whether the next call with it reloads.
                ImageLoader.getInstance().displayImage(thumbPath, logoView, displayOptions,
                        new ThumbLoadListener(this, thumbPath));
            }
        }
    }

    /**
     * Picks the lower area from login state and firstLoginFailed without touching currentMode, so
     * a tap on the login prompt still follows the mode showMode last set. Logged in and not failed
     * gives the reauth prompt with the success description. Logged in and failed, or not logged
     * in, gives the login prompt with the retry or verify-phone text.
     */
    public void showAuthPrompt(boolean firstLoginFailed) {
        if (UserPrefs.isLoggedIn(activity)) {
            // 已经验证过手机的用户
            if (!firstLoginFailed) {
                switchPanel(2, activity.getResources().getString(
                        R.string.wifi_page_prompt_auto_clearance_success_desc), null);
            } else {
                // 验证失败,需要重新验证
                switchPanel(1, "重新验证", null);
            }
        } else {
            // 没有验证过手机
            switchPanel(1, "验证手机，无限时上网", null);
        }
    }

}
