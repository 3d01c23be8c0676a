/*
 * initComponents builds the list adapter with no items and attaches an empty view. loadData shows
 * a progress dialog, requests the history and fills the adapter on success. When the request fails
 * or returns nothing, the list stays empty and the empty view is shown.
 */
package com.soldador.iwifi.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.soldador.iwifi.R;
import com.soldador.iwifi.adapter.ListBaseAdapter;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.network.callback.BaseCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 上网历史: lists the user's past connections from /v1/phone_history.json. Each record is read as
 * {ssid, name (merchant), time (seconds)}.
 */
public class NetRecordActivity extends LorletecBaseActivity {
	private static final String TAG = NetRecordActivity.class.getSimpleName();

	private ListBaseAdapter<JSONObject> adapter;

	@Override
	protected String getActivityTitle() {
		return "上网历史";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_net_record;
	}

	@Override
	protected void initComponents() {
		setTitleControlsInfo();
		ListView lst = (ListView) findViewById(R.id.lst_net_record);
		lst.setEmptyView(findViewById(R.id.txt_net_record_empty));
		// The adapter starts with null items and is filled only by loadData's callback.
		adapter = new ListBaseAdapter<JSONObject>(this, null) {
			// One formatter per adapter, used only from getView.
			private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					// A row reuses the recycled view when one is given and otherwise inflates the
					// framework's two-line item layout.
					view = getInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
				}
				JSONObject item = getItem(position);
				// The first line shows the merchant name with the SSID in parentheses, or just the
				// SSID when the name is missing or empty; the second line multiplies the seconds
				// in time by 1000 because Date takes milliseconds.
				String name = item.getString("name");
				((TextView) view.findViewById(android.R.id.text1)).setText(name == null || name.length() == 0 ? item.getString("ssid") : name + " (" + item.getString("ssid") + ")");
				((TextView) view.findViewById(android.R.id.text2)).setText(format.format(new Date(item.getLongValue("time") * 1000L)));
				return view;
			}
		};
		lst.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
		showProgressDialog("", "数据加载中，请等待...");
		ApiClient.requestPhoneHistory(JSONObject.class, new BaseCallback() {
			@Override
			public void onSuccess(List<Object> values, int pageNo, int totalSize) {
				dismissProgressDialog();
				List<JSONObject> items = new ArrayList<JSONObject>();
				// A null list is treated as empty, and entries that are not JSONObject are
				// skipped, so the adapter only ever holds JSON objects.
				for (Object item : values == null ? new ArrayList<Object>() : values) {
					if (item instanceof JSONObject) {
						items.add((JSONObject) item);
					}
				}
				adapter.setItems(items);
				// The list redraws with the new items and shows or hides the empty view to match.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onSuccess(Object obj, int tag) {
				// The single-object and failure callbacks only close the dialog, leaving whatever
				// the list already shows.
				dismissProgressDialog();
			}

			@Override
			public void onFailed(String failedErrorMsg, int tag) {
				dismissProgressDialog();
			}
		});
	}
}
