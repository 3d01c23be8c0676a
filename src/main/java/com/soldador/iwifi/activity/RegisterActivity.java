/*
 * Phone-number login screen: the user enters a phone number, asks for an SMS or voice verification
 * code, then submits the number, the code and the connected Wi-Fi MAC to log in. onClick and the
 * voice-code span send ApiClient requests, each with a GetPhoneVerifiedCode callback whose type
 * picks the success path. On login success that path saves the phone, the logged-in flag and the
 * token, opens the per-user database, may open the main screen, and finishes. The SMS resend
 * countdown is a Runnable reposted every second on the base-class handler, and it shares
 * resendTimes and registerPhoneNum with the phone text watcher and onClick. Voice requests are
 * throttled by bWaitingVoiceVerifiedCode, which is cleared one minute after a successful request.
 * A receiver registered in initComponents and removed in onDestroy aborts the app's wifi-state
 * broadcast while this screen exists.
 */
package com.soldador.iwifi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.NetworkUtils;
import com.landatro.android.util.ViewUtil;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecApplication;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.service.IWifiServiceCallback;
import com.soldador.iwifi.util.ActivityNavigator;
import com.soldador.iwifi.util.ToastUtil;
import com.soldador.iwifi.util.WifiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends LorletecBaseActivity implements
		android.view.View.OnClickListener {

	static final String TAG = RegisterActivity.class.getSimpleName();

	public static final String EXTRA_GO_MAIN_ACTIVITY_PAGE = "extra_go_main_activity_page";

	/**
	 * Countdown length in ticks; ResendVerificationCode takes one tick per second, so the resend
	 * wait is about 60 seconds.
	 */
	private static final int VERIVICATION_CODE_RESEND_TIME = 60;

	/**
	 * Static, so the value outlives an instance; onDestroy resets it so the next screen starts
	 * from the full count.
	 */
	static int resendTimes = VERIVICATION_CODE_RESEND_TIME;

	// 是否已经阅读了用户使用协议
	private CheckBox readProtocol = null;

	// 电话号码输入框
	EditText phoneNum = null;

	// 验证码输入框
	private EditText verifiedCode = null;

	// 获取验证码按钮
	TextView getVerifiedCode = null;

	// 使用按钮
	private Button useBtn = null;

	// 删除image
	ImageView imgDelete = null;

	// 声音验证码提示
	private TextView txtVoiceVerifyPrompt = null;

	// 是否阅读了用户服务协议与隐私政策
	private boolean bCheckedReadProtocol = true;

	// wifi管理
	private WifiManager mWifiMgr = null;

	/**
	 * Started with zero delay when an SMS code is sent, and removed whenever the countdown must
	 * stop early.
	 */
	Runnable resendVerificationCode = new ResendVerificationCode();

	// 允许重新发送语音验证码
	private ResendVoiceVerifiedCode resendVoiceVerifiedCode = new ResendVoiceVerifiedCode();

	// 监听wifi的状态
	private WifiOpenStatusReceiverForRegister mWifiStateReceiver = null;

	// 用于记录获取的验证码发于的手机号码
	String registerPhoneNum = null;

	// 是否正在等待验证码
	private boolean bWaitingVerifiedCode = false;

	// 是否在register成功后跳转至main界面
	private boolean bGoMainActivityPage = false;

	// 是否用户点击了text（语音验证码提示信息） 此标志主要用来语音验证码点击防止快速重复点击！
	boolean bWaitingVoiceVerifiedCode = false;

	@Override
	protected String getActivityTitle() {
		return "登录";
	}

	@Override
	protected void getSavedDataFromBundle(Bundle bundle) {
		Intent intent = getIntent();
		// Read from the launching intent rather than the saved bundle; it is false when the extra
		// is absent.
		bGoMainActivityPage = intent.getBooleanExtra(
				EXTRA_GO_MAIN_ACTIVITY_PAGE, false);
	}

	private void register() {
		Logger.info(TAG, "register");
		IntentFilter filter = new IntentFilter();
		filter.addAction("soldador.wifi.state.changed");
		// Priority 200 lets this receiver run ahead of lower-priority receivers of the ordered
		// broadcast, so it can abort the broadcast before they get it.
		filter.setPriority(200);

		// Keeps one receiver instance, so unregister removes the same object that was registered.
		if (mWifiStateReceiver == null)
			mWifiStateReceiver = new WifiOpenStatusReceiverForRegister();

		try {
			registerReceiver(mWifiStateReceiver, filter);
		} catch (Exception e) {

		}
	}

	private void unregister() {
		Logger.info(TAG, "unregister");
		if (mWifiStateReceiver != null) {
			try {
				// unregisterReceiver throws when the receiver was never registered, for example if
				// the register step failed; the catch absorbs that.
				unregisterReceiver(mWifiStateReceiver);
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_register;
	}

	/**
	 * wifi 广播过滤
	 */
	private class WifiOpenStatusReceiverForRegister extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("soldador.wifi.state.changed")) {
				// Stops delivery of this ordered broadcast to lower-priority receivers while this
				// screen is registered.
				abortBroadcast();
			}

		}
	}

	/**
	 * ip地址转换成字符串
	 */
	private String intToIp(int i) {

		// WifiInfo gives the IPv4 address with the first octet in the low byte, so bytes are read
		// from low to high. For example, 0x0100A8C0 gives 192.168.0.1. The final & 0xFF drops sign
		// bits left by the arithmetic shift.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
				+ ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	@Override
	protected void finalizeBeforeDestroy() {
		Logger.info("main", "进入主页面");
		// The login success path opens main itself and then clears this flag, so this call covers
		// leaving the screen without logging in.
		if (bGoMainActivityPage) {
			ActivityNavigator.openMain(this, null, false);
		}
	}

	@Override
	protected void initComponents() {
		setTitleControlsInfo();
		// Paired with unregister in onDestroy.
		register();
		// 使用按钮
		ViewUtil.setOnClickListener((Object) this, R.id.btn_goon, (View.OnClickListener) this);
		// app使用相关的协议和隐私政策
		readProtocol = ((CheckBox) super.findViewById(R.id.cb_clause));
		phoneNum = (EditText) super.findViewById(R.id.edt_phone);
		verifiedCode = (EditText) super.findViewById(R.id.edt_code);
		getVerifiedCode = (TextView) super.findViewById(R.id.txt_get_code);
		useBtn = (Button) super.findViewById(R.id.btn_goon);

		getVerifiedCode.setOnClickListener(this);

		txtVoiceVerifyPrompt = (TextView) findViewById(R.id.txt_voice_verify_prompt);
		txtVoiceVerifyPrompt.setText("收不到短信 ？使用");

		SpannableString stVoiceVerifyPrompt = new SpannableString("语音验证码");
		// Makes only the appended word clickable, so a tap on the leading prompt text does
		// nothing.
		stVoiceVerifyPrompt.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// 设置文本的颜色
				ds.setColor(getResources().getColor(R.color.bg_main));
				ds.setUnderlineText(true);// 显示下划线
			}

			@Override
			public void onClick(View widget) {

				// 避免快速反复点击
				if (bWaitingVoiceVerifiedCode)
					ToastUtil.showToastText(RegisterActivity.this, "语音验证码请求已经发送，请等待");
				else {
					Logger.debug(TAG, "onTextClick........");
					// 上报语音验证码
					String registerPhoneNum = phoneNum.getText().toString();
					// This local variable shadows the registerPhoneNum field, so a voice request
					// leaves the SMS countdown state untouched.
					if (TextUtils.isEmpty(registerPhoneNum)) {
						ToastUtil.showToastText(RegisterActivity.this, "请输入您的手机号码");
						return;
					}

					// 手机的mac地址
					String mac = WifiUtils.getConnectedMac(getWifiMgr());
					// Set before the request so repeated taps are refused. It is cleared on
					// failure, on a non-JSON success, or one minute after a successful voice
					// request.
					bWaitingVoiceVerifiedCode = true;
					// The request is sent with the voice flag true, but the callback is typed
					// TYPE_GET_VERIFIED_CODE with isVoice true, so success runs the voice branch
					// of onSuccess.
					ApiClient.requestPhoneNumberV2(registerPhoneNum, mac,
							GetPhoneVerifiedCode.TYPE_VERIFIED_PHONE_NUM, true,
							new GetPhoneVerifiedCode(
									GetPhoneVerifiedCode.TYPE_GET_VERIFIED_CODE,
									registerPhoneNum, true));
				}

			}
		}, 0, "语音验证码".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		txtVoiceVerifyPrompt.append(stVoiceVerifyPrompt);

		// Removes the colored background a ClickableSpan shows while pressed.
		txtVoiceVerifyPrompt.setHighlightColor(Color.TRANSPARENT);
		// Without LinkMovementMethod the TextView does not dispatch touches to the ClickableSpan,
		// and the voice link would not respond.
		txtVoiceVerifyPrompt
				.setMovementMethod(LinkMovementMethod.getInstance());

		useBtn.setOnClickListener(this);

		// 用户服务协议
		ViewUtil.setOnClickListener((Object) this, R.id.txt_agreement, (View.OnClickListener) this);

		// 获取连接的ip地址
		WifiInfo wi = getWifiMgr().getConnectionInfo();
		// getConnectionInfo may return null when Wi-Fi is unavailable; the values are only logged.
		if (wi != null) {
			Logger.info(TAG, "目前的ip地址是:" + intToIp(wi.getIpAddress()));
			Logger.info(TAG, "目前的wlan mac地址是:" + wi.getMacAddress());
		}

		imgDelete = (ImageView) findViewById(R.id.img_delete);
		phoneNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				Logger.info(TAG, "电话输入框文本发生改变");

				imgDelete.setVisibility(s.length() > 0 ? View.VISIBLE
						: View.GONE);

				// 已发送过验证码且输入了完整手机号码时，恢复获取验证码。
				if (!TextUtils.isEmpty(registerPhoneNum)
						&& s.length() >= 11) {
					getHandler().removeCallbacks(resendVerificationCode);
					getVerifiedCode
							.setTextColor(getResources().getColor(
									R.color.bg_main));
					getVerifiedCode.setText("获取验证码");
					// 重新获取一次验证码
					getVerifiedCode.setEnabled(true);
					// 重新设置resendTime
					resendTimes = VERIVICATION_CODE_RESEND_TIME;
					// Clearing the recorded number means the duplicate check in onClick no longer
					// blocks a new request. This runs on any edit that leaves at least 11
					// characters while a code is pending.
					registerPhoneNum = null;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 删除按钮
		imgDelete.setOnClickListener(this);
	}

	/**
	 * Fetched once and then cached in mWifiMgr.
	 */
	final WifiManager getWifiMgr() {
		if (mWifiMgr == null) {
			mWifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		}
		return mWifiMgr;
	}

	@Override
	protected void loadData() {

	}

	/**
	 * One callback class serves both requests. type selects the login branch or the code branch,
	 * isVoice separates voice from SMS codes, and mPhoneNum is the number the request was sent
	 * for, which login success saves.
	 */
	class GetPhoneVerifiedCode extends BaseCallback {

		public static final int TYPE_GET_VERIFIED_CODE = 0; // 获取验证码
		public static final int TYPE_VERIFIED_PHONE_NUM = 1; // 验证手机号码登录

		private String mPhoneNum = null;

		private int type;

		// 标记是否是声音验证码
		private boolean isVoice = false;

		public GetPhoneVerifiedCode(int type, String phoneNum, boolean voice) {
			this.type = type;
			this.mPhoneNum = phoneNum;
			this.isVoice = voice;
		}

		@Override
		public void onSuccess(Object content, int resultCode) {
			Logger.info(TAG, "success,resultCode=" + resultCode + "content="
					+ content.toString() + "++++++type=" + type);
			// 上报电话号码成功
			if (TYPE_VERIFIED_PHONE_NUM == type) {
				Logger.info(TAG, "上报手机号码成功");
				JSONObject jsonobj = null;
				// Only a JSONObject with a token logs the user in. Any other content skips
				// straight to re-enabling the button.
				if (content instanceof JSONObject) {
					jsonobj = (JSONObject) content;
					if (jsonobj.has("token")) {
						try {
							// 获取token
							String token = jsonobj.getString("token");

							UserPrefs.setRegisteredPhone(RegisterActivity.this,
									mPhoneNum);

							// 登录成功!
							UserPrefs.setLoggedIn(RegisterActivity.this, true);
							// 保存
							UserPrefs.saveToken(RegisterActivity.this, token);
							Logger.info("userid", "开始获取userid........");
							int userId = UserPrefs
									.getUserId(LorletecApplication.getInstance());

							Logger.info("userid", "userid=" + userId);

							// 这边重新创建数据库
							Logger.info(TAG, "创建新的数据库");
							// The database is opened for the user id read after the token was
							// saved, so each user gets their own data.
							LorletecApplication.getInstance().openDatabase(userId);

							if (bGoMainActivityPage) {
								// 跳转到主界面
								ActivityNavigator.openMain(
										RegisterActivity.this, null, false);
								// finalizeBeforeDestroy must not open it a second time
								bGoMainActivityPage = false;
							}

							// Result code 601 tells the caller that login succeeded. finish only
							// schedules closing, so the service notification below still runs.
							setResult(601);
							finish();

							// 通知服务登录成功
							IWifiServiceCallback statService = LorletecApplication
									.getInstance().getStatService();
							// The service may not be bound; in that case the notification is
							// skipped.
							if (statService != null) {
								try {
									statService.notifyConnection(true, token);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}

						} catch (JSONException e) {

						}
					}
				}

				// Re-enabled whatever the content, because onClick disabled it before sending the
				// login request.
				useBtn.setEnabled(true);
			} else if (type == TYPE_GET_VERIFIED_CODE) {
				// 获取声音验证码
				if (isVoice) {
					// With non-JSON content the throttle is released at once, so the user can tap
					// again without waiting the minute.
					if (content != null && content instanceof JSONObject) {
						String message = "电话拨打中，请留意来电";
						JSONObject jObj = (JSONObject) content;
						// The server's data.message replaces the default toast text when present;
						// a parse error keeps the default.
						if (jObj.has("data")) {
							try {
								jObj = jObj.getJSONObject("data");
								if (jObj.has("message"))
									message = jObj.getString("message");
							} catch (JSONException e) {
							}
						}

						// 提示
						ToastUtil.showToastText(RegisterActivity.this, message);
						// 发送声音验证码成功，1分钟后可以重新发送

						getHandler().postDelayed(resendVoiceVerifiedCode,
								1000 * 60);
					} else
						bWaitingVoiceVerifiedCode = false;
				} else {

					ToastUtil.showToastText(RegisterActivity.this, "验证码已发送，请注意查收");
					// Resets the count, drops any pending tick, and starts a fresh countdown at
					// once; the first tick shows 60.
					resendTimes = VERIVICATION_CODE_RESEND_TIME;
					getHandler().removeCallbacks(resendVerificationCode);
					getHandler().postDelayed(resendVerificationCode, 0);
					verifiedCode.requestFocus();
					// Records the number so onClick refuses a second request for it until the
					// countdown ends or the phone field changes.
					registerPhoneNum = phoneNum.getText().toString();
				}

			}

		}

		/**
		 * resultCode == 1 失败，获取提示信息
		 */
		@Override
		public void onFailed(String msg, int resultCode) {
			Logger.info(TAG, "failed,resultCode=" + resultCode + "msg=" + msg
					+ "++++++++++++type=" + type);
			String onFailMsg = getResources().getString(
					R.string.app_no_network_prompt_info_no_reload);
			// The server message is shown only when resultCode is 1 and the message is non-empty;
			// every other failure shows the generic no-network text.
			if (1 == resultCode && !TextUtils.isEmpty(msg)) {
				onFailMsg = msg;
			}

			ToastUtil.showToastText(RegisterActivity.this, onFailMsg);

			// Restores whichever control or flag blocked a repeat request while this one was in
			// flight.
			if (TYPE_VERIFIED_PHONE_NUM == type) {
				useBtn.setEnabled(true);
			} else if (type == TYPE_GET_VERIFIED_CODE) {
				if (isVoice) {
					bWaitingVoiceVerifiedCode = false;
				} else
					getVerifiedCode.setEnabled(true);
			}

		}

	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		switch (clickId) {
		case R.id.img_delete:
			Logger.info(TAG, "处理到delete事件");
			phoneNum.setText("");
			break;
		case R.id.txt_get_code:
			// 获取验证码
			String registerPhoneNum = phoneNum.getText().toString();
			if (TextUtils.isEmpty(registerPhoneNum)) {
				ToastUtil.showToastText(RegisterActivity.this, "请输入您的手机号码");
				return;
			}

			// Compares against the field, not the local variable, so a request is refused only for
			// the same number while its countdown runs.
			if (!TextUtils.isEmpty(this.registerPhoneNum)
					&& this.registerPhoneNum.equals(registerPhoneNum)) {
				ToastUtil.showToastText(RegisterActivity.this, "验证码已经发送，请等待");
				return;
			}

			// The button stays disabled until the callback re-enables it on failure, or until the
			// countdown ends.
			if (NetworkUtils.isNetworkAvailable(this)) {
				// 获取验证码
				getVerifiedCode.setEnabled(false);

				// 获取mac地址
				String mac = WifiUtils.getConnectedMac(getWifiMgr());
				ApiClient.requestPhoneNumberV2(registerPhoneNum,
						mac,
						GetPhoneVerifiedCode.TYPE_VERIFIED_PHONE_NUM,
						false,
						new GetPhoneVerifiedCode(
								GetPhoneVerifiedCode.TYPE_GET_VERIFIED_CODE,
								registerPhoneNum, false));
			} else {
				ToastUtil.showToast(this,
						R.string.app_no_network_prompt_info_no_reload);
			}

			break;
		// 用户协议
		case R.id.txt_agreement:
			ActivityNavigator.openAgreement(this);
			break;
		case R.id.btn_goon:
			// Checked first, so neither empty field is reported until the agreement box is ticked.
			if (!readProtocol.isChecked()) {
				ToastUtil.showToastText(this, "请先阅读并同意《用户服务协议和隐私政策》");
				break;
			}
			String phn = phoneNum.getText().toString();
			String verified = verifiedCode.getText().toString();
			if (TextUtils.isEmpty(phn)) {
				ToastUtil.showToastText(this, "请输入您的手机号码");
			}

			else if (TextUtils.isEmpty(verified)) {
				ToastUtil.showToastText(this, "请输入验证码");
			}

			else {

				if (NetworkUtils.isNetworkAvailable(this)) {

					// 获取mac地址
					String mac = WifiUtils.getConnectedMac(getWifiMgr());

					// Login is sent only with a non-empty MAC; the button stays disabled until the
					// callback returns.
					if (!TextUtils.isEmpty(mac)) {
						// 马上等待
						useBtn.setEnabled(false);
						ApiClient.requestUserLogin(phn, mac, verified,
								new GetPhoneVerifiedCode(
										GetPhoneVerifiedCode.TYPE_VERIFIED_PHONE_NUM,
										phn, false));
					} else {
						ToastUtil.showToastText(this, "无法获取本机的MAC地址");
					}

				} else {
					ToastUtil
							.showToast(this,
									R.string.app_no_network_prompt_info_no_reload);
				}

			}
			break;
		default:
			break;
		}

	}

	private void getVerifyingCode(String registerPhoneNum) {
		ApiClient.requestPhoneNumberV2(
				registerPhoneNum,
				WifiUtils.getConnectedMac(getWifiMgr()),
				GetPhoneVerifiedCode.TYPE_VERIFIED_PHONE_NUM,
				false,
				new GetPhoneVerifiedCode(
						GetPhoneVerifiedCode.TYPE_GET_VERIFIED_CODE,
						registerPhoneNum, false));
		// 改变颜色
		getVerifiedCode.setTextColor(Color.parseColor("#808080"));
	}

	/**
	 * 验证码重发倒计时
	 */
	private class ResendVerificationCode implements Runnable {

		/**
		 * Each tick shows the current count and then decrements it. With 60, ticks show 60, 59, …
		 * 1, and the tick at 0 restores the button, so the wait is about 60 seconds.
		 */
		@Override
		public void run() {
			// setEnable (true)
			if (resendTimes == 0) {
				getVerifiedCode.setTextColor(getResources().getColor(
						R.color.bg_main));
				getVerifiedCode.setText("获取验证码");

				getVerifiedCode.setEnabled(true);

				resendTimes = VERIVICATION_CODE_RESEND_TIME;

				// Clears the recorded number so the same number can request a code again.
				registerPhoneNum = null;
			}
			// 1分钟后显示重新发送按钮
			else {
				// Reposts before updating the text; the post-decrement in the argument shows the
				// current value and lowers it for the next tick.
				getHandler().postDelayed(this, 1 * 1000);

				getVerifiedCode
						.setText(Html.fromHtml(getString(
								R.string.verifying_code_resend_verification_code_prompt,
								String.valueOf(resendTimes--))));
			}

		}
	}

	/**
	 * 允许重新发送语音验证码
	 */
	private class ResendVoiceVerifiedCode implements Runnable {

		@Override
		public void run() {
			// Posted one minute after a successful voice request, this lets the user ask for a
			// voice code again.
			bWaitingVoiceVerifiedCode = false;
		}
	}

	@Override
	public void finish() {
		super.finish();

		// Applied after every finish, including the one on login success, so the screen always
		// slides out to the bottom.
		overridePendingTransition(R.anim.anim_nochange,
				R.anim.anim_out_to_bottom);
	}

	@Override
	protected void onDestroy() {

		// 取消接收
		unregister();

		try {
			// Pending runnables would otherwise touch this screen's views after it is destroyed.
			super.getHandler().removeCallbacks(resendVerificationCode);
			getHandler().removeCallbacks(resendVoiceVerifiedCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The counter is static, so it is reset here for the next instance.
		resendTimes = VERIVICATION_CODE_RESEND_TIME;

		super.onDestroy();
	}
}
