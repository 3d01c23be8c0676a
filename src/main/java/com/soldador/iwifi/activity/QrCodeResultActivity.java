/*
 * Lets the user authorize a computer's network access after a QR scan. The MAC address arrives in
 * the intent under "mac", and a button sends it to ApiClient.requestWifiPass. An empty MAC or no
 * network stops with a toast before any request is made. The inner callback either shows success
 * and closes the screen or shows failure and stays open.
 */
package com.soldador.iwifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.NetworkUtils;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.util.ToastUtil;

import org.json.JSONObject;

/**
 * 二维码扫描结果后展示的页面
 * 
 * @path com.soldador.iwifi.activity.QrCodeResultActivity
 */
public class QrCodeResultActivity extends LorletecBaseActivity {
    static final String TAG = QrCodeResultActivity.class.getSimpleName();
    /**
     * Intent extra key under which the caller passes the MAC address to authorize.
     */
    public static final String KEY_MAC_NAME = "mac";

    /*
     * 授权电脑上网按钮
     */
    private Button authorizePCAccesaNetwork = null;
    String mac;

    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mac is read only when the button is clicked, so setting it after super.onCreate is
        // enough.
        Intent intent = this.getIntent();
        if (intent != null) {
            mac = intent.getStringExtra(KEY_MAC_NAME);
        }
    }
    
    @Override
    protected String getActivityTitle() {
        return "电脑上网授权";
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_qrcode_scan_result;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initComponents() {
        setTitleControlsInfo();
        authorizePCAccesaNetwork = (Button) findViewById(R.id.btn_authorize_pc_network);
        authorizePCAccesaNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info(TAG, "准备授权电脑上网");
                // A null or empty MAC fails at once without a request, using the same text as a
                // server failure.
                if(TextUtils.isEmpty(mac)){
                    Toast.makeText(QrCodeResultActivity.this, "授权电脑上网失败", Toast.LENGTH_LONG).show();
                    return;
                }
                if (NetworkUtils.isNetworkAvailable(QrCodeResultActivity.this)) {
                    // The response is parsed as a JSONObject, and the result comes back through
                    // AuthorizePCAccessNetworkHandler.
                    ApiClient.requestWifiPass(mac, JSONObject.class, new AuthorizePCAccessNetworkHandler());
                } else {
                    ToastUtil.showToastText(QrCodeResultActivity.this, getResources().getString(R.string.app_no_network_prompt_info_no_reload));
                }
            }
        });
    }
    /**
     * Inner class so the callbacks can show toasts and finish this activity.
     */
    class AuthorizePCAccessNetworkHandler extends BaseCallback{

        @Override
        public void onSuccess(Object data, int statusId) {
            Logger.info(TAG, "请求成功，结果是:" + statusId+",content="+data.toString());
            Toast.makeText(QrCodeResultActivity.this, "授权电脑上网成功", Toast.LENGTH_LONG).show();
            // Only success closes the screen; on failure it stays, so the user can press the
            // button again.
            finish();
        }
        @Override
        public void onFailed(String errMsg, int statusId) {
            Logger.info(TAG, "请求失败，结果是:" + statusId+",msg="+errMsg);
            Toast.makeText(QrCodeResultActivity.this, "授权电脑上网失败", Toast.LENGTH_LONG).show();
        }
    }
}
