/*
 * Collects user feedback and posts it with ApiClient.requestFeedback. The feedback is one choice
 * from three radio groups that act as a single group, a required comment and an optional phone
 * number. The submit button in the title bar checks the choice, the comment and the network, then
 * stays disabled until the callback answers. Success closes the screen; failure shows a toast.
 */
package com.soldador.iwifi.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.NetworkUtils;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.util.ToastUtil;

import org.json.JSONObject;

public class FeedbackActivity extends LorletecBaseActivity {
	static final String TAG = FeedbackActivity.class.getSimpleName();

	private RadioGroup radioGroupOne;
	private RadioGroup radioGroupTwo;
	private RadioGroup radioGroupThree;
	/**
	 * Set while one group's listener clears the other groups, because each clearCheck fires that
	 * group's own listener; the flag makes those nested calls do nothing.
	 */
	boolean bNeedChangGroup = false;
	EditText editOptions = null;
	EditText editPhone = null;
	
	FrameLayout rightBarLayout = null;

	@Override
	protected String getActivityTitle() {
		return "意见反馈";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void initComponents() {
		setTitleControlsInfo();
		
		TextView txtTitleRight = (TextView) findViewById(R.id.title_bar_right_txt);
		rightBarLayout = (FrameLayout) findViewById(R.id.title_bar_right_layout);
		String submitTitle = "提交";
		txtTitleRight.setText(submitTitle);
		// The checks run in order and stop at the first problem: no choice, then an empty comment,
		// then no network. The phone number is sent as typed, even when empty.
		rightBarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.debug(TAG, "提交信息反馈");
				String strFeedback = editOptions.getText().toString();
				String strTel = editPhone.getText().toString();
				int nSelection = getSelectionFromRadioGroup();
				if(-1 == nSelection) {
					ToastUtil.showToastText(FeedbackActivity.this, "请选择一项");
				}else if(TextUtils.isEmpty(strFeedback)) {
					ToastUtil.showToastText(FeedbackActivity.this, "您还没有填写反馈意见");
					editOptions.requestFocus();
				}else {
					if(!NetworkUtils.isNetworkAvailable(FeedbackActivity.this)) {
						ToastUtil.showToastText(FeedbackActivity.this, getResources().getString(R.string.app_no_network_prompt_info_no_reload));
						return;
					}

					//请求的服务
					rightBarLayout.setEnabled(false);
					ApiClient.requestFeedback(nSelection, strFeedback, strTel, JSONObject.class, new SubmitUserExperienceFeedback());
				}
			}
		});
		
		editOptions = (EditText) findViewById(R.id.edt_opinion);
		editPhone = (EditText) findViewById(R.id.edt_phone);
		radioGroupOne = (RadioGroup) findViewById(R.id.radio_group_one);
		// cb_1 is checked before the listeners are attached, so this default does not clear the
		// other groups.
		radioGroupOne.check(R.id.cb_1);
		radioGroupTwo = (RadioGroup) findViewById(R.id.radio_group_two);
		radioGroupThree = (RadioGroup) findViewById(R.id.radio_group_three);
		radioGroupOne.setOnCheckedChangeListener(new MyRadioGroupOnCheckedChangedListener());
		radioGroupTwo.setOnCheckedChangeListener(new MyRadioGroupOnCheckedChangedListener());
		radioGroupThree.setOnCheckedChangeListener(new MyRadioGroupOnCheckedChangedListener());
	}
	
	private class MyRadioGroupOnCheckedChangedListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(!bNeedChangGroup) {
				bNeedChangGroup = true;
				if(group == radioGroupOne) {
					radioGroupTwo.clearCheck();
					radioGroupThree.clearCheck();
				}else if(group == radioGroupTwo) {
					radioGroupOne.clearCheck();
					radioGroupThree.clearCheck();
				}else if(group == radioGroupThree) {
					radioGroupOne.clearCheck();
					radioGroupTwo.clearCheck();
				}
				
				bNeedChangGroup = false;
			}
		}
	}
	
	/**
	 * Returns the code of the checked button, reading groups one, two and three in turn. The codes
	 * do not follow button order: cb_2 gives 5 and cb_5 gives 3. With nothing checked or an
	 * unknown id it returns -1, which blocks submission.
	 */
	final int getSelectionFromRadioGroup() {
		int nResult = -1;
		int id = radioGroupOne.getCheckedRadioButtonId();
		if(-1 == id) {
			id = radioGroupTwo.getCheckedRadioButtonId();
		}
		
		if(-1 == id) {
			id = radioGroupThree.getCheckedRadioButtonId();
		}
		
		switch(id) {
		case R.id.cb_1:
			nResult = 1;
			Logger.debug(TAG, "很好用,非常喜欢");
			break;
		case R.id.cb_2:
			nResult = 5;
			Logger.debug(TAG, "不知道如何使用");
			break;
			
		case R.id.cb_3:
			nResult = 2;
			Logger.debug(TAG, "还可以");
			break;
			
		case R.id.cb_4:
			nResult = 4;
			Logger.debug(TAG, "无法上网");
			break;
			
		case R.id.cb_5:
			nResult = 3;
			Logger.debug(TAG, "经常掉线");
			break;
		}
		
		return nResult;
	}
	
	@Override
	protected void loadData() {

	}
	
	class SubmitUserExperienceFeedback extends BaseCallback {
		@Override
		public void onSuccess(Object msg, int resultCode) {
			Logger.debug(TAG, "提交反馈成功，结果是:" + msg.toString());
			rightBarLayout.setEnabled(true);
			finish();
		}
		
		@Override
		public void onFailed(String strMsg, int failCode) {
			String tip = "提交反馈信息失败";
			rightBarLayout.setEnabled(true);
			
			// The server's message is shown only for fail code 1 with non-empty text; any other
			// failure shows the generic tip.
			if(failCode == 1 && !TextUtils.isEmpty(strMsg)) {
				tip = strMsg;
			}
			ToastUtil.showToastText(FeedbackActivity.this, tip);
			Logger.debug(TAG, "提交反馈失败，失败信息是:" + strMsg + ",结果码是:" + failCode);
		}
	}
}
