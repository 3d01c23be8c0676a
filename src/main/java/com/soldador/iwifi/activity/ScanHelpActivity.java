/*
 * Help screen for scan-to-authorize. It shows a colored instruction step, and its OK button opens
 * the code scanner and closes this screen.
 */
package com.soldador.iwifi.activity;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.landatro.android.util.ViewUtil;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.util.ActivityNavigator;

public class ScanHelpActivity extends LorletecBaseActivity implements
		View.OnClickListener {

	private static final String TAG = ScanHelpActivity.class.getSimpleName();

	@Override
	protected String getActivityTitle() {
		return "扫码快速上网";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_scan_help;
	}

	@Override
	protected void initComponents() {
		setTitleControlsInfo();

		ViewUtil.setOnClickListener((Object) this, R.id.txt_ok, (View.OnClickListener) this);

		TextView txtAuthPc = (TextView) findViewById(R.id.textView3);
		// The font tags color the step text dark gray and the bracketed action orange.
		txtAuthPc.setText(Html
				.fromHtml("<font color=#202020>3.确认</font><font color=#fb6300>【授权电脑上网】</font>"
						+ "<font color=#202020>，等待授权完成，电脑即可无限时免费上网啦</font>~"));
	}

	@Override
	protected void loadData() {

	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		switch (clickId) {
		case R.id.txt_ok:
			// 返回扫描界面
			ActivityNavigator.openCapture(this);
			// Finishing after opening the scanner keeps this help screen off the back stack.
			this.finish();
			break;
		default:
			break;
		}
	}
}
