/*
 * Keeps user and device state in static fields backed by the "soldador_pref" preference file. This
 * covers login flags, the token and the user id derived from it, a device id, the MAC address,
 * message counters and timestamps, position data and the selected city. It also builds the header
 * sets sent with HTTP requests. Saving a new token derives the user id again and restarts push
 * registration. Saving the token or a changed MAC drops both header caches so the next request
 * rebuilds them. Each header call adds the current location, fetched from the application's stat
 * service.
 */
package com.soldador.iwifi.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lorletec.android.lib.security.LuluyouSecurityUtils;
import com.lorletec.android.lib.security.RSAOperationException;
import com.lorletec.android.lib.utils.Logger;
import com.landatro.android.util.PreferencesUtil;
import com.lorletec.android.lib.utils.StringUtils;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.entity.CityInfoEntity;
import com.soldador.iwifi.event.EventDispatcher;
import com.soldador.iwifi.push.JPushHelper;
import com.soldador.iwifi.service.IWifiServiceCallback;
import com.soldador.iwifi.service.broadcast.BroadcastSender;
import com.soldador.iwifi.util.WifiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Static cache over the "soldador_pref" preferences. Each field is loaded lazily and written back
 * on set. The class has no synchronization, so concurrent callers may each load or build a value.
 */
public final class UserPrefs {
    private static final String TAG = UserPrefs.class.getSimpleName();
    /**
     * Cached values count as not loaded while empty, so an empty stored value is read again on
     * every get.
     */
    private static String token = null;
    private static String phoneId = null;
    private static String phoneNumber = null;
    /**
     * 0 means no id has been derived yet; getUserId tries again whenever this is below 1.
     */
    private static int userId = 0;
    private static String macAddress = null;
    /**
     * -1 marks the count as not loaded. A negative stored total also triggers a reload on the next
     * read.
     */
    private static int msgCountForMore = -1;
    private static String lastNotifiedDate = null;
    private static String lastSubmitLocalPositionDate = null;
    private static String lastLocalPositionMd5 = null;
    private static String lastLocalPositionInfo = null;
    private static CityInfoEntity selectedCity = null;
    /**
     * Held only in memory and never written to preferences, so it resets to false in a new
     * process.
     */
    private static boolean foreground = false;

    /**
     * 0 means not loaded, so a stored 0 is read from preferences again on every call.
     */
    private static long lastMsgCountTime = 0;
    private static long lastMsgContentTime = 0;
    private static long lastMsgRevokeTime = 0;

    /**
     * Built on demand and cleared when the token or MAC address is saved, so the next request
     * rebuilds them.
     */
    private static Map<String, String> headerMap;
    /**
     * List form of the headers. It is cached separately from headerMap, and both are cleared
     * together.
     */
    private static List<Header> baseHeaders;

    public static boolean isForeground() {
        return foreground;
    }

    public static void setForeground(boolean mainActivePage) {
        UserPrefs.foreground = mainActivePage;
    }

    //登陆状态
    public static boolean isLoggedIn(Context context) {
        // Returns false when nothing has been stored.
        return PreferencesUtil.getBoolean(context, "soldador_pref", "soldador_login_status", false);
    }

    public static void setLoggedIn(Context context, boolean value) {
        PreferencesUtil.putValue2(context, "soldador_pref", "soldador_login_status", value);
        // Persists first, then notifies listeners with the new value.
        EventDispatcher.getInstance().loginStatus(value);
    }
    //是否第一次启动app
    public static boolean isFirstLaunch(Context context) {
        return PreferencesUtil.getBoolean(context, "soldador_pref", "soldador_first_launch_app", false);
    }

    public static void setFirstLaunch(Context context, boolean value) {
        PreferencesUtil.putValue2(context, "soldador_pref", "soldador_first_launch_app", value);
        // Notifies listeners with the current login status, not with the first-launch value just
        // written.
        EventDispatcher.getInstance().loginStatus(isLoggedIn(context));
    }
    //是否通知用户手机连接
    public static boolean isNotifyUserConnection(Context context) {
        // Returns true when nothing has been stored.
        return PreferencesUtil.getBoolean(context, "soldador_pref", "soldador_notify_user_connection", true);
    }

    public static void setNotifyUserConnection(Context context, boolean value) {
        PreferencesUtil.putValue2(context, "soldador_pref", "soldador_notify_user_connection", value);
        // Notifies listeners with the login status, as setFirstLaunch does.
        EventDispatcher.getInstance().loginStatus(isLoggedIn(context));
    }


    //token
    public static String getToken(Context context) {
        if (TextUtils.isEmpty(token)) {
            token = PreferencesUtil.getString(context, "soldador_pref", "soldador_last_token");
        }
        return token;
    }

    public static void saveToken(Context context, String newToken) {
        // Persists the raw token before deriving anything. Resetting userId to 0 means a token
        // that fails to parse leaves no stale id behind.
        PreferencesUtil.putValue2(context, "soldador_pref", "soldador_last_token", newToken);
        token = newToken;
        userId = 0;
        int realUserId = 0;
        if (!TextUtils.isEmpty(token)) {
            try {
                LuluyouSecurityUtils instance = LuluyouSecurityUtils.getInstance(LorletecApplication.getInstance());
                // The AESOperation result must split on tabs into at least two fields, and the
                // first field must be an integer. For example, "1030\tx" parses 1030, and 1030 XOR
                // 0x400 (1024) gives 6. A zero or unparseable first field, or an
                // RSAOperationException, leaves userId at 0.
                String realToken = instance.AESOperation(token, 1);
                Logger.debug(TAG, "解密后的token是-------:");
                if (!TextUtils.isEmpty(realToken)) {
                    String[] tokenTemp = realToken.split("\t");
                    if (tokenTemp != null && tokenTemp.length > 1) {
                        try {
                            realUserId = Integer.parseInt(tokenTemp[0]);
                        } catch (NumberFormatException e) {
                        }
                        if (realUserId != 0) {
                            userId = realUserId ^ 0x400;
                            Logger.debug(TAG, "得到的userid时=" + userId);
                        }
                    }
                }
            } catch (RSAOperationException ex) {
            }
        }
        // Cleared so the next header build picks up the new X-UID.
        headerMap = null;
        baseHeaders = null;
        // Push is restarted with the new id only when one was derived. The 200 ms pause separates
        // stop from init, and an interrupt just ends the pause early.
        if (userId > 0) {
            JPushHelper.stopPush(context);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            Logger.debug("jpush_test", "停止jpush，重新开启");
            JPushHelper.initPush(context,String.valueOf(userId));
        }
    }

    //绑定mac和token的状态
    public static boolean isBindMacTokenDone(Context context) {
        return PreferencesUtil.getBoolean(context, "soldador_pref", "soldador_bind_mac_token_status", false);
    }

    public static void setBindMacTokenStatus(Context context, boolean isDone) {
        PreferencesUtil.putValue2(context, "soldador_pref", "soldador_bind_mac_token_status", isDone);
    }

    //phoneId
    public static String getPhoneId() {
        // Built once per process and not persisted. It joins the IMEI, "&" and the device unique
        // id (or "unknown" when that id is empty), then passes the result through getSign with
        // mode 0.
        if (TextUtils.isEmpty(phoneId)) {
            StringBuilder builder = new StringBuilder();
            builder.append(WifiUtils.getImei(LorletecApplication.getInstance()) + "&");
            String sdcard = LuluyouSecurityUtils.getInstance(LorletecApplication.getInstance()).getDeviceUniqueId();
            Logger.debug(TAG, "sdcradid=" + sdcard);
            builder.append(TextUtils.isEmpty(sdcard) ? "unknown" : sdcard);
            phoneId = LuluyouSecurityUtils.getInstance(LorletecApplication.getInstance()).getSign(builder.toString(), 0);
        }
        Logger.debug("phoneid", "目前的phoneid是：" + phoneId);
        return phoneId;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // Returns "" when versionName is null or empty, and also when the package lookup
            // throws, because versionName is still "" at that point.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            int versionCode = pi.versionCode;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Logger.error("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    //注册手机号
    public static String getRegisteredPhone(Context context) {
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = PreferencesUtil.getString(context, "soldador_pref", "soldador_registered_phone_num");
        }
        return phoneNumber;
    }

    public static void setRegisteredPhone(Context context, String regPhone) {
        PreferencesUtil.putValue2(context, "soldador_pref", "soldador_registered_phone_num",regPhone);
        phoneNumber = regPhone;
    }

    /**
     * Uses the same derivation as saveToken, but only while userId is below 1. When derivation
     * fails it returns 0, and the next call tries again.
     */
    public static int getUserId(Context context) {
        int realUserId = 0;
        if (userId < 1) {
            String token = UserPrefs.getToken(context);
            if (!TextUtils.isEmpty(token)) {
                try {
                    LuluyouSecurityUtils instance = LuluyouSecurityUtils.getInstance(LorletecApplication.getInstance());
                    String realToken = instance.AESOperation(token, 1);
                    Logger.debug(TAG, "解密后的token是-------:");
                    if (!TextUtils.isEmpty(realToken)) {
                        String[] tokenTemp = realToken.split("\t");
                        if (tokenTemp != null && tokenTemp.length > 1) {
                            try {
                                realUserId = Integer.parseInt(tokenTemp[0]);
                            } catch (NumberFormatException e) {
                            }
                            if (realUserId != 0) {
                                userId = realUserId ^ 0x400;
                                Logger.debug(TAG, "得到的userid时=" + userId);
                            }
                        }
                    }
                } catch (RSAOperationException ex) {
                }
            }
        }
        return userId;
    }

    //mac
    public static String getLocalMacAddress(Context context) {
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = PreferencesUtil.getString(context, "soldador_pref", "soldador_local_mac_address");
        }
        return macAddress;
    }

    public static void setLocalMacAddress(Context context, String macAddr) {
        // An empty address is ignored. An address equal to the stored one changes nothing, so the
        // header caches stay valid.
        if (!TextUtils.isEmpty(macAddr)) {
            if (macAddr.equals(getLocalMacAddress(context))) {
                Logger.debug(TAG, "传入的mac和旧的相同，不做任何的操作");
            } else {
                PreferencesUtil.putValue2(context, "soldador_pref", "soldador_local_mac_address", macAddr);
                macAddress = macAddr;
                // A new MAC changes the X-Mac header, so both header caches are dropped.
                headerMap = null;
                baseHeaders = null;
            }
        }
    }

    public static int getMsgCountForMore(Context context) {
        if (msgCountForMore < 0) {
            msgCountForMore = PreferencesUtil.getInt(context, "soldador_pref", "soldador_msg_count_for_more");
        }
        return msgCountForMore;
    }

    /**
     * Adds addCount to the stored count and stores the total. The broadcast happens only for
     * manual refreshes and only when the count is not negative.
     */
    public static void addMsgCount(Context context, int addCount, boolean isManualRefresh, boolean force) {
        // A negative addCount lowers the total, and the new total is stored whether or not a
        // broadcast follows. For example, a stored 3 plus -5 stores -2 and sends nothing.
        msgCountForMore = getMsgCountForMore(context) + addCount;
        PreferencesUtil.putValue2(context, "soldador_pref", "soldador_msg_count_for_more", msgCountForMore);
        if (isManualRefresh && msgCountForMore >= 0) {
            BroadcastSender.broadcastSystemMessageCount(msgCountForMore, force);
        }
    }

    public static void resetMsgCount(Context context, boolean isManualRefresh, boolean force) {
        // Stores 0 and, on a manual refresh, broadcasts the zero count.
        PreferencesUtil.putValue2(context, "soldador_pref", "soldador_msg_count_for_more", 0);
        msgCountForMore = 0;
        if (isManualRefresh && msgCountForMore >= 0) {
            BroadcastSender.broadcastSystemMessageCount(msgCountForMore, force);
        }
    }

    public static String getLastNotifiedDate(Context context) {
        if (StringUtils.isEmpty(lastNotifiedDate)) {
            lastNotifiedDate = PreferencesUtil.getString(context, "soldador_pref", "soldador_last_notified_date");
        }

        return lastNotifiedDate;
    }

    public static void setLastNotifiedDate(Context context, String notifiedDate) {
        PreferencesUtil.putValue2(context, "soldador_pref", "soldador_last_notified_date", notifiedDate);
        lastNotifiedDate = notifiedDate;
    }

    /**
     * Gathers the headers that do not change between requests. X-Mac becomes "" when no MAC is
     * known and X-UID becomes "" when no user id can be derived. Calling getUserId here may run
     * the token derivation.
     */
    private static Map<String, String> buildHeaderMap() {
        Map<String, String> headerMap = new HashMap<String, String>();
        //平台
        headerMap.put("X-Platform", UserPrefs.getPlatform());
        //版本
        headerMap.put("X-OSVersion", UserPrefs.getOsVersion());
        //app version name
        headerMap.put("X-Version", UserPrefs.getAppVersionName(LorletecApplication.getInstance()));
        //channel 渠道
        headerMap.put("X-Channel", LorletecApplication.getMetaData(LorletecApplication.getInstance(), "UMENG_CHANNEL"));
        //设备名称
        headerMap.put("X-DeviceName", UserPrefs.getDeviceModel());
        //包名
        headerMap.put("X-PackageName", "com.soldador.iwifi");
        headerMap.put("X-CGuid", UserPrefs.getPhoneId());
        String macAddr = UserPrefs.getLocalMacAddress(LorletecApplication.getInstance());
        macAddr = TextUtils.isEmpty(macAddr) ? "" : macAddr;
        headerMap.put("X-Mac", macAddr);
        int userId = UserPrefs.getUserId(LorletecApplication.getInstance());
        userId = userId < 1 ? 0 : userId;
        headerMap.put("X-UID", userId == 0 ? "" : String.valueOf(userId));
        return headerMap;
    }

    public static final String getPlatform() {
        return "Android";
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static Map<String, String> getHeadersWithLocation() {
        // The cached map is copied so that adding location headers never changes the cache.
        Map<String, String> cachedMap = headerMap;
        if (cachedMap == null) {
            cachedMap = buildHeaderMap();
            headerMap = cachedMap;
        }
        Map<String, String> retMap = new HashMap<String, String>(cachedMap);
        // Longitude and latitude stay "" when the stat service is missing, has no location, or
        // throws RemoteException.
        String longitude = "";
        String latitude = "";
        IWifiServiceCallback statService = LorletecApplication.getInstance().getStatService();
        if (statService != null) {

            Location location = null;
            try {
                location = statService.getLocation();
                if (location != null) {
                    longitude = String.valueOf(location.getLongitude());
                    latitude = String.valueOf(location.getLatitude());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        retMap.put("X-Longitude", longitude);
        retMap.put("X-Latitude", latitude);
        return retMap;
    }

    private static List<Header> toHeaderList(Map<String, String> headerMap) {
        List<Header> retList = new ArrayList<Header>();
        // A null or empty map gives an empty list. Values go through String.valueOf, so a null
        // value becomes the text "null".
        if (headerMap != null && headerMap.size() > 0) {
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                retList.add(new BasicHeader(entry.getKey(), String.valueOf(entry.getValue())));
            }
        }
        return retList;
    }

    public static List<Header> getHeaderList() {
        // Builds its own cache from a fresh buildHeaderMap, independent of headerMap, so the two
        // cached forms can be built separately.
        List<Header> cachedHeaders = baseHeaders;
        if (cachedHeaders == null) {
            cachedHeaders = toHeaderList(buildHeaderMap());
            baseHeaders = cachedHeaders;
        }
        List<Header> result = new ArrayList<Header>(cachedHeaders);
        String longitude = "";
        String latitude = "";
        IWifiServiceCallback statService = LorletecApplication.getInstance().getStatService();
        if (statService != null){
            try {
                Location location = statService.getLocation();
                if (location != null){
                    longitude = String.valueOf(location.getLongitude());
                    latitude = String.valueOf(location.getLatitude());
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        // Location headers are added at the end of the copied list, with "" when no location is
        // available.
        result.add(new BasicHeader("X-Longitude", longitude));
        result.add(new BasicHeader("X-Latitude", latitude));
        return result;
    }

    public static long getLastSubmitClientPositionTime() {
        // Not cached in memory; the preference is read on every call.
        return PreferencesUtil.getLong(LorletecApplication.getInstance(), "soldador_pref", "soldador_last_submit_client_position_time");
    }

    public static void setLastSubmitClientPositionTime(long millis) {
        PreferencesUtil.putValue2(LorletecApplication.getInstance(), "soldador_pref", "soldador_last_submit_client_position_time", millis);
    }

    public static String getLastSubmitLocalPositionDate(Context context) {
        if (StringUtils.isEmpty(lastSubmitLocalPositionDate)) {
            lastSubmitLocalPositionDate = PreferencesUtil.getString(context, "soldador_pref", "soldador_last_submit_local_position_date");
        }
        return lastSubmitLocalPositionDate;
    }

    public static void setLastSubmitLocalPositionDate(Context context, String currentDate) {
        PreferencesUtil.putValue2(context, "soldador_pref", "soldador_last_submit_local_position_date", currentDate);
        lastSubmitLocalPositionDate = currentDate;
    }

    public static String getLastLocalPositionMd5(Context context) {
        if (StringUtils.isEmpty(lastLocalPositionMd5)) {
            lastLocalPositionMd5 = PreferencesUtil.getString(context, "soldador_pref", "soldador_last_get_local_position_info_md5");
        }
        return lastLocalPositionMd5;
    }

    public static void setLastLocalPositionMd5(Context context, String md5) {
        PreferencesUtil.putValue2(context, "soldador_pref", "soldador_last_get_local_position_info_md5", md5);
        lastLocalPositionMd5 = md5;
    }

    public static String getLastLocalPositionInfo(Context context) {
        if (StringUtils.isEmpty(lastLocalPositionInfo)) {
            lastLocalPositionInfo = PreferencesUtil.getString(context, "soldador_pref", "soldador_last_get_local_position_info");
        }
        return lastLocalPositionInfo;
    }

    public static void setLastLocalPositionInfo(Context context, String currentPostionInfo) {
        PreferencesUtil.putValue2(context, "soldador_pref", "soldador_last_get_local_position_info", currentPostionInfo);
        lastLocalPositionInfo = currentPostionInfo;
    }

    public static CityInfoEntity getSelectedCity() {
        if (selectedCity == null) {
            // Stored as the id and name joined by "^^&&^^". The split pattern escapes the carets,
            // so "101^^&&^^Springfield" gives id "101" and name "Springfield". A stored value that
            // yields fewer than two parts leaves the result null.
            String selectedCityString = PreferencesUtil.getString(LorletecApplication.getInstance(), "soldador_pref", "soldador_last_selected_city_info");
            if (StringUtils.isNotEmpty(selectedCityString)) {
                String[] cityAttrs = selectedCityString.split("\\^\\^&&\\^\\^");
                if (cityAttrs != null && cityAttrs.length > 1) {
                    selectedCity = new CityInfoEntity();
                    selectedCity.cityId = cityAttrs[0];
                    selectedCity.cityName = cityAttrs[1];
                }
            }
        }
        return selectedCity;
    }

    public static void setSelectedCity(CityInfoEntity currentSelectedCity) {
        // A null argument is ignored. A city with the same id but a different name is not saved,
        // because only a change of id triggers the write.
        boolean cityChanged = currentSelectedCity != null
                && (selectedCity == null || !selectedCity.cityId.equals(currentSelectedCity.cityId));
        if (cityChanged) {
            String selectedCityString = currentSelectedCity.cityId + "^^&&^^" + currentSelectedCity.cityName;
            PreferencesUtil.putValue2(LorletecApplication.getInstance(), "soldador_pref", "soldador_last_selected_city_info", selectedCityString);
            selectedCity = currentSelectedCity;
        }
    }


    /**
     * 获取上一次获取消息未读数的时间
     */
    public static long getLastMsgCountTime() {
        if (0 == lastMsgCountTime)
            lastMsgCountTime = PreferencesUtil.getLong(LorletecApplication.getInstance(), "soldador_pref", "soldador_last_get_msg_count_time");
        return lastMsgCountTime;
    }

    /**
     * 设置上一次获取消息未读数的时间
     */
    public static void setLastMsgCountTime(long times) {
        // Skips the write when the value equals the cached one. The comparison is against memory,
        // which may still be the unloaded 0.
        if (times != lastMsgCountTime) {
            PreferencesUtil.putValue2(LorletecApplication.getInstance(), "soldador_pref", "soldador_last_get_msg_count_time", times);
            lastMsgCountTime = times;
        }
    }

    /**
     * 获取上一次获取消息内容的时间
     */
    public static long getLastMsgContentTime() {
        if (0 == lastMsgContentTime)
            lastMsgContentTime = PreferencesUtil.getLong(LorletecApplication.getInstance(), "soldador_pref", "soldador_last_get_msg_content_time");
        return lastMsgContentTime;
    }

    /**
     * 设置上一依次获取消息内容的时间
     */
    public static void setLastMsgContentTime(long times) {
        // Same rule as setLastMsgCountTime: the value is written only when it differs from the
        // cached one.
        if (times != lastMsgContentTime) {
            PreferencesUtil.putValue2(LorletecApplication.getInstance(), "soldador_pref", "soldador_last_get_msg_content_time", times);
            lastMsgContentTime = times;
        }
    }

    /**
     * 获取上一次获取撤销消息的时间
     */
    public static long getLastMsgRevokeTime() {
        if (0 == lastMsgRevokeTime)
            lastMsgRevokeTime = PreferencesUtil.getLong(LorletecApplication.getInstance(), "soldador_pref", "soldador_last_get_msg_revoke_time");
        return lastMsgRevokeTime;
    }

    /**
     * 设置上一次获取撤销消息的时间
     */
    public static void setLastMsgRevokeTime(long times) {
        // Same rule as the other time setters: the value is written only when it differs from the
        // cached one.
        if (times != lastMsgRevokeTime) {
            PreferencesUtil.putValue2(LorletecApplication.getInstance(), "soldador_pref", "soldador_last_get_msg_revoke_time", times);
            lastMsgRevokeTime = times;
        }
    }


}
