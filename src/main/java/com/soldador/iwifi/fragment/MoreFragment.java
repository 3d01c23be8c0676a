/*
 * Shows the "more" tab. A header shows the registered phone number or a login prompt, and below it
 * sits a list of setting items. Each tap goes through onClick, which sends six of the items to
 * registration when the user is not logged in. The message item shows a count badge: the stored
 * count is used first, then SystemMessageCountReceiver or updateShowRedPointsTxt updates it. The
 * fragment is a login listener from onPreInitUI until onDestroyView, and each login change redraws
 * the header from stored preferences.
 */
package com.soldador.iwifi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorletec.android.lib.utils.Logger;
import com.landatro.android.util.ViewUtil;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseFragment;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.controls.dialog.AppShareFriendsDialog;
import com.soldador.iwifi.controls.view.SettingItemView;
import com.soldador.iwifi.event.EventDispatcher;
import com.soldador.iwifi.event.LoginStateListener;
import com.soldador.iwifi.util.ActivityNavigator;

/**
 * 类描述：        我的（更多）
 */
public class MoreFragment extends LorletecBaseFragment implements View.OnClickListener,LoginStateListener {
    /**
     * Log tag used by the broadcast receiver.
     */
    private static final String TAG = MoreFragment.class.getSimpleName();
    private Button btnLogin = null;
    private TextView mRegisterTip = null;
    /**
     * Created on the first invite tap and kept, so later taps reuse the same dialog instead of
     * building a new one.
     */
    AppShareFriendsDialog shareDlg = null;
    /**
     * The filter and the receiver are built once in registerReceiver and reused on every later
     * registration, so unRegisterReceiver removes the same receiver instance.
     */
    private IntentFilter mFilter = null;
    private SystemMessageCountReceiver mSysMsgCountReceiver = null;
    private SettingItemView sivMessage = null;
    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void initComponents(View layoutRoot) {
        super.initComponents(layoutRoot);
        // sivMessage must be set before any badge update, because the receiver and
        // updateShowRedPointsTxt use it without a null check.
        sivMessage = (SettingItemView)layoutRoot.findViewById(R.id.siv_message);
        // A stored count above zero shows as its number, so 3 becomes "3". Zero or a negative
        // value passes null, which shows no number.
        int iMsgCount = UserPrefs.getMsgCountForMore(getFragmentActivity());
        if(iMsgCount > 0){
            sivMessage.setShowRedPointTxt(String.valueOf(iMsgCount));
        }else {
            sivMessage.setShowRedPointTxt(null);
        }
        ViewUtil.setOnClickListener((Object) layoutRoot, R.id.siv_merchant_member, (View.OnClickListener) this);
        ViewUtil.setOnClickListener((Object) layoutRoot, R.id.siv_order, (View.OnClickListener) this);
        ViewUtil.setOnClickListener((Object) layoutRoot, R.id.siv_message, (View.OnClickListener) this);
        ViewUtil.setOnClickListener((Object) layoutRoot, R.id.siv_attention, (View.OnClickListener) this);
        ViewUtil.setOnClickListener((Object) layoutRoot, R.id.siv_record, (View.OnClickListener) this);
        ViewUtil.setOnClickListener((Object) layoutRoot, R.id.siv_invite_friend, (View.OnClickListener) this);
        ViewUtil.setOnClickListener((Object) layoutRoot, R.id.siv_feedback, (View.OnClickListener) this);
        ViewUtil.setOnClickListener((Object) layoutRoot, R.id.siv_setting, (View.OnClickListener) this);
        ViewUtil.setOnClickListener((Object) layoutRoot, R.id.btn_login, (View.OnClickListener) this);
        // The header views are looked up before updateHeaderDisplay, which writes to both of them.
        btnLogin = (Button)layoutRoot.findViewById(R.id.btn_login);
        mRegisterTip = (TextView)layoutRoot.findViewById(R.id.txt_register_tip);
        updateHeaderDisplay();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Priority 102 places this receiver among the earlier ones when the action is sent as an
     * ordered broadcast. Any registration exception is printed and not rethrown.
     */
    public void registerReceiver() {
        if(mFilter == null){
            mFilter = new IntentFilter();
            mFilter.addAction("soldador.iwifi.system_message.count");
            mFilter.setPriority(102);
        }

        if(mSysMsgCountReceiver == null){
            mSysMsgCountReceiver = new SystemMessageCountReceiver();
        }
        try {
            getFragmentActivity().registerReceiver(mSysMsgCountReceiver, mFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering a receiver that is not registered throws in Android. That exception is
     * swallowed here, so calling this twice, or without a prior registration, does not crash.
     */
    public void unRegisterReceiver() {
        if (mSysMsgCountReceiver != null) {
            try {
                getFragmentActivity().unregisterReceiver(mSysMsgCountReceiver);
            }catch(Exception ex){

            }
        }
    }

    @Override
    protected void onPreInitUI(View layoutRoot) {
        super.onPreInitUI(layoutRoot);
        // The listener added here is removed in onDestroyView, so login events stop reaching this
        // fragment once its views are gone.
        EventDispatcher.getInstance().addLoginListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventDispatcher.getInstance().removeLoginListener(this);
    }

    /**
     * When logged in, the header shows the stored phone number, or a fixed placeholder when none
     * is stored. The login button is made INVISIBLE rather than GONE, so it keeps its space in the
     * layout.
     */
    private void updateHeaderDisplay(){
        if(UserPrefs.isLoggedIn(getFragmentActivity())){
            String szName = UserPrefs.getRegisteredPhone(getFragmentActivity());
            mRegisterTip.setText(TextUtils.isEmpty(szName) ? "无手机号码" : szName);
            btnLogin.setVisibility(View.INVISIBLE);
        }else {
            mRegisterTip.setText("验证手机，享受无限时上网");
            btnLogin.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View view) {
        // Every login-gated item opens registration with the same false flag that btn_login uses.
        switch (view.getId()) {
            case R.id.siv_merchant_member:
                if(!UserPrefs.isLoggedIn(getFragmentActivity())){
                    ActivityNavigator.openRegister((Context) getFragmentActivity(), false);
                }else {
                    ActivityNavigator.openJoinedMerchants(getFragmentActivity());
                }
                break;
            case R.id.siv_order:
                if(!UserPrefs.isLoggedIn(getFragmentActivity())){
                    ActivityNavigator.openRegister((Context) getFragmentActivity(), false);
                }else {
                    ActivityNavigator.openMemberOrders(getFragmentActivity());
                }
                break;
            case R.id.siv_message:
                if(!UserPrefs.isLoggedIn(getFragmentActivity())){
                    ActivityNavigator.openRegister((Context) getFragmentActivity(), false);
                }else {
                    ActivityNavigator.openMessage(getFragmentActivity());
                }
                break;
            case R.id.siv_attention:
                if(!UserPrefs.isLoggedIn(getFragmentActivity())){
                    ActivityNavigator.openRegister((Context) getFragmentActivity(), false);
                }else {
                    ActivityNavigator.openFavorites((Context) getFragmentActivity());
                }
                break;
            case R.id.siv_record:
                if(!UserPrefs.isLoggedIn(getFragmentActivity())){
                    ActivityNavigator.openRegister((Context) getFragmentActivity(), false);
                }else {
                    ActivityNavigator.openNetRecord(getFragmentActivity());
                }
                break;
            case R.id.siv_invite_friend:
                if(!UserPrefs.isLoggedIn(getFragmentActivity())){
                    ActivityNavigator.openRegister((Context) getFragmentActivity(), false);
                }else {
                    // The isShowing check stops a second show call while the dialog is already on
                    // screen.
                    if (shareDlg == null) {
                        shareDlg = new AppShareFriendsDialog(getFragmentActivity());
                    }
                    if (!shareDlg.isShowing()) {
                        shareDlg.show();
                    }
                }
                break;
            // Feedback and settings open without any login check.
            case R.id.siv_feedback:
                ActivityNavigator.openFeedback((Context) getFragmentActivity());
                break;
            case R.id.siv_setting:
                ActivityNavigator.openSetting(getFragmentActivity());
                break;
            case R.id.btn_login:
                ActivityNavigator.openRegister((Context) getFragmentActivity(), false);
                break;
            default:
                break;
        }
    }

    @Override
    public void loginStatus(boolean login) {

        updateHeaderDisplay();
    }

    @Override
    public void loginUserPhone(String phone) {

    }

    /**
     * Handles only the message-count action. A missing count extra defaults to 0, which clears the
     * badge. abortBroadcast is never called, so lower-priority receivers of an ordered broadcast
     * still receive it.
     */
    private class SystemMessageCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("soldador.iwifi.system_message.count")){
                int iCount = intent.getIntExtra("soldador_iwifi_system_message_count", 0);
                if (iCount > 0) {
                    sivMessage.setShowRedPointTxt(String.valueOf(iCount));
                } else {
                    sivMessage.setShowRedPointTxt(null);
                }

                    Logger.log(TAG, "不中断后面的广播");
            }
        }
    }
    /**
     * 更新消息数量
     * @param iCount 消息数量
     */
    public void updateShowRedPointsTxt(int iCount){
        // Uses the same rule as the stored count in initComponents: above zero shows the number,
        // otherwise null.
        if (iCount > 0) {
            sivMessage.setShowRedPointTxt(String.valueOf(iCount));
        } else {
            sivMessage.setShowRedPointTxt(null);
        }
    }
}
