/*
 * Reports the client position to the server at an interval that comes from a server-supplied
 * schedule. For a logged-in user, doRequest first calls fetchReportControl, which downloads the
 * clientXYReportControl settings when TimeUtils.isBeforeDate accepts the stored date and saves any
 * changed configuration with its MD5 in UserPrefs. getSubmitInterval then reads the stored
 * configuration: it uses submitInterval while the current time lies inside the start and end
 * window, and one hour otherwise. The report is sent only when no submit time is recorded or more
 * than that interval has passed. A success stores the new time both in the field and in UserPrefs.
 */
package com.soldador.iwifi.service.task;

import android.content.Context;
import android.text.TextUtils;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.TimeUtils;
import com.lorletec.android.lib.utils.StorageUtils;
import com.alibaba.fastjson.JSON;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.data.ApiUrls;
import com.soldador.iwifi.entity.SubmitLocalPositionConfigurationEntity;
import com.soldador.iwifi.service.network.JsonClientHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class LocationReportTask extends NetworkTask {
	private static final String TAG = LocationReportTask.class.getSimpleName();

	// 每隔一分钟更新一次
	private static final long REFRESH_INTERVAL_MS = 60 * 1000;

	/**
	 * Fallback interval in seconds (3600, one hour), compared with second-based timestamps in
	 * doRequest.
	 */
	private static final long DEFAULT_INTERVAL_SEC = 60 * 60;

	/**
	 * Produces the yyyy-MM-dd string saved as the last configuration date.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	// 上一次提交的时间，单位是:秒
	private long lastSubmitTime = 0;

	public LocationReportTask(String name, String url, int type) {
		super(name, url, type);
		// Seeds the field from UserPrefs; a value of 0 or less means no submission is recorded,
		// and doRequest treats that as due.
		lastSubmitTime = UserPrefs.getLastSubmitClientPositionTime();
	}

	/**
	 * 根据本地保存的配置，计算当前的提交间隔
	 */
	private long getSubmitInterval(final long currentTime) {
		// startTime, endTime and currentTime are all epoch seconds. For example, with start 1000,
		// end 5000, submitInterval 600 and current 3000 the result is 600; with current 6000 it
		// falls back to 3600.
		long interval = DEFAULT_INTERVAL_SEC;
		String lastStoredData = UserPrefs.getLastLocalPositionInfo(LorletecApplication.getInstance());
		if (!TextUtils.isEmpty(lastStoredData)) {
			SubmitLocalPositionConfigurationEntity entity = SubmitLocalPositionConfigurationEntity
					.ObjectFromString(lastStoredData);
			// The entity is logged before the null check; a null entity is logged as "null".
			Logger.log(TAG, "转化的数据是:" + entity);
			if (null != entity) {
				Logger.log(TAG, "目前的时间戳是:" + currentTime);
				// Both bounds are inclusive, so a time equal to startTime or endTime still uses
				// the configured interval.
				if (currentTime >= entity.startTime && currentTime <= entity.endTime) {
					Logger.log(TAG, "时间落在指定的范围内，返回目前的提交间隔--" + entity.submitInterval);
					interval = entity.submitInterval;
				}
			}
		}
		return interval;
	}

	@Override
	public int doRequest(JsonClientHelper dispatcher) {
		// Not being logged in still returns STATUS_OK, so NetworkTask clears firstRun.
		int code = STATUS_OK;
		if (!UserPrefs.isLoggedIn(LorletecApplication.getInstance())) {
			Logger.log(TAG, "用户还没有登录，无法进行相关的操作");
		} else {
			// Runs first so the interval below can use a configuration refreshed in this same
			// call. Its return value is ignored, so a failure here does not block the report.
			fetchReportControl(dispatcher);
			// Re-reads the stored time in case another component saved one after this task was
			// constructed.
			if (lastSubmitTime <= 0) {
				lastSubmitTime = UserPrefs.getLastSubmitClientPositionTime();
			}
			// Seconds, to match lastSubmitTime and the configured window.
			long currentTime = System.currentTimeMillis() / 1000;
			long submitInterval = getSubmitInterval(currentTime);
			// Strictly greater than: with lastSubmitTime 10000 and interval 3600, current 13600
			// waits and 13601 submits.
			if (lastSubmitTime <= 0 || currentTime - lastSubmitTime > submitInterval) {
				try {
					String baseUrl = ApiClient.buildLocationReportUrl();
					if (TextUtils.isEmpty(baseUrl)) {
						return STATUS_ERROR;
					}
					Logger.log(TAG, "请求的地址是: " + baseUrl);
					dispatcher.setBaseUrl(baseUrl);
					String response = dispatcher.getAsString(getParams());
					Logger.log(TAG, "目前请求的结果是:" + response);
					// A response that is not JSON throws here, and the outer catch turns that into
					// STATUS_ERROR.
					JSONObject jsonObject = new JSONObject(response);
					// A missing errCode becomes -1 and is treated as an error.
					int errCode = jsonObject.has("errCode") ? jsonObject
							.getInt("errCode") : -1;
					if (errCode == STATUS_OK) {
						// 保存提交时间时出错仍视为提交成功
						try {
							Logger.log(TAG, "提交成功，更新本地保存的数据");
							// Persisting the time lets a newly constructed task pick it up through
							// the constructor.
							UserPrefs.setLastSubmitClientPositionTime(currentTime);
							lastSubmitTime = currentTime;
						} catch (Exception e) {
							Logger.log(TAG, "请求发生错误，错误信息是:" + e.getMessage(), e);
						}
					} else {
						code = STATUS_ERROR;
					}
				} catch (Exception e) {
					Logger.log(TAG, "请求发生错误，错误信息是:" + e.getMessage(), e);
					code = STATUS_ERROR;
				}
			} else {
				Logger.log(TAG, "条件不满足");
			}
		}
		return code;
	}

	/**
	 * 从服务器上获取当前的提交频率
	 */
	private int fetchReportControl(JsonClientHelper dispatcher) {
		// Starts as an error, so a skipped date check or a failed request returns STATUS_ERROR.
		int result = STATUS_ERROR;
		Date now = new Date();
		String date = UserPrefs.getLastSubmitLocalPositionDate(LorletecApplication.getInstance());
		boolean satisfy = TimeUtils.isBeforeDate(date, now);
		if (satisfy) {
			try {
				StringBuilder sb = new StringBuilder(ApiUrls.apiBaseUrl);
				sb.append("/v1").append("/").append("clientXYReportControl");
				Logger.log(TAG, "请求的url地址是:" + sb.toString());
				if (!TextUtils.isEmpty(sb)) {
					dispatcher.setBaseUrl(sb.toString());
					// Sent through the same dispatcher, and with the method execute set, that
					// doRequest reuses straight afterwards for the report URL.
					String response = dispatcher.getAsString(getParams());
					Logger.log(TAG, "目前请求的结果是:" + response);
					JSONObject jsonObject = new JSONObject(response);
					int errCode = jsonObject.has("errCode") ? jsonObject
							.getInt("errCode") : -1;
					if (errCode == STATUS_OK) {
						result = STATUS_OK;
						if (jsonObject.has("data")) {
							JSONObject dataJson = jsonObject.getJSONObject("data");
							// fastjson maps data onto the entity. toCustomizedString produces the
							// text that is hashed here and parsed back by ObjectFromString in
							// getSubmitInterval.
							SubmitLocalPositionConfigurationEntity entity = JSON.parseObject(dataJson.toString(),
									SubmitLocalPositionConfigurationEntity.class);
							String temp = entity.toCustomizedString();
							Logger.log(TAG, "得到的数据是:" + temp);
							String oldMd5Data = UserPrefs.getLastLocalPositionMd5(LorletecApplication.getInstance());
							String md5Data = StorageUtils.getMd5(temp);
							// Only a first-seen or changed MD5 rewrites the stored date,
							// configuration and hash; an identical configuration leaves all three
							// as they were, including the date checked above.
							if (TextUtils.isEmpty(oldMd5Data) || !oldMd5Data.equals(md5Data)) {
								Logger.log(TAG, "更新本地sharedpreferences中的数据");
								UserPrefs.setLastSubmitLocalPositionDate(LorletecApplication.getInstance(), DATE_FORMAT.format(now));
								UserPrefs.setLastLocalPositionInfo(LorletecApplication.getInstance(), temp);
								UserPrefs.setLastLocalPositionMd5(LorletecApplication.getInstance(),
										StorageUtils.getMd5(temp));
							}
						}
						Logger.log(TAG, "提交成功，更新本地保存的数据");
						result = STATUS_OK;
					}
				}
			} catch (Exception e) {
				Logger.log(TAG, "请求发生错误，错误信息是:" + e.getMessage(), e);
			}
		} else {
			Logger.log(TAG, "时间条件不满足，暂时不获取数据");
		}
		return result;
	}

	@Override
	public boolean needsRun() {
		// A 60000 ms gate between queue runs after the first success; actual report pacing comes
		// from the second-based interval in doRequest.
		return firstRun || System.currentTimeMillis() - lastRunTime > REFRESH_INTERVAL_MS;
	}

	@Override
	protected Map<String, String> getParams() {
		return null;
	}

	@Override
	public void onResultCode(int code) {
	}

	@Override
	protected Context getContext() {
		return LorletecApplication.getInstance();
	}

	@Override
	public void onExtraInfo(Map<String, Object> map) {
	}

}
