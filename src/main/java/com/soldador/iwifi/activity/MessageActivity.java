/*
 * Shows one row per merchant with its latest message, read from the local database through
 * MerchantDao, and refreshes the rows from the server. loadData sends a request when the network
 * is up. SystemMessageResultHandler stores the returned merchants and messages, deletes revoked
 * messages, then reloads the rows from the database into the same list the adapter holds. A count
 * broadcast received while the screen is registered triggers that load. Tapping a row clears its
 * unread mark before opening that merchant's messages.
 */
package com.soldador.iwifi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletec.android.lib.utils.Logger;
import com.lorletec.android.lib.utils.NetworkUtils;
import com.lorletec.android.lib.utils.TimeUtils;
import com.landatro.android.adapter.QuickAdapter;
import com.landatro.android.util.BaseUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.data.MessageDao.ActionDao;
import com.soldador.iwifi.data.MessageDao.MerchantDao;
import com.soldador.iwifi.data.MessageDao.MessageInfoDao;
import com.soldador.iwifi.entity.MerchantInfoEntity;
import com.soldador.iwifi.entity.SystemMessageDataEntity;
import com.soldador.iwifi.entity.SystemMessageEntity;
import com.soldador.iwifi.entity.SystemMessageWrapperEntity;
import com.soldador.iwifi.entity.SystemMsgDisplayItem;
import com.soldador.iwifi.network.callback.BaseCallback;
import com.soldador.iwifi.util.ActivityNavigator;
import com.soldador.iwifi.util.DisplayOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends LorletecBaseActivity
        implements AdapterView.OnItemClickListener {

    private static final String TAG = MessageActivity.class.getSimpleName();

    public static final String EXTRA_MSG_DISPLAY_ITEM = "extra_msg_dislay_item";

    private ListView lstMessage;
    private QuickAdapter<SystemMsgDisplayItem> adapter;
    /**
     * Backing list of the adapter. It is refreshed in place with clear and addAll, and onItemClick
     * indexes it by list position.
     */
    private List<SystemMsgDisplayItem> messageEntities;

    // 用于创建显示的选项
    DisplayImageOptions options = null;

    @Override
    protected String getActivityTitle() {
        return "消息中心";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected boolean IsReloadData() {
        return true;
    }

    public void registerReceiver() {
        if (mFilter == null) {
            mFilter = new IntentFilter();
            mFilter.addAction("soldador.iwifi.system_message.count");

            // When the broadcast is ordered, priority 104 puts this receiver ahead of
            // MainActivity's, at 100, so its abortBroadcast can keep the count from reaching
            // MainActivity.
            int mPriority = 104;
            mFilter.setPriority(mPriority);
        }

        if (mSysMsgCountReceiver == null) {
            mSysMsgCountReceiver = new SystemMessageCountReceiver();
        }

        // Registration errors are printed rather than thrown, so initComponents carries on.
        try {
            this.registerReceiver(mSysMsgCountReceiver, mFilter);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.debug(TAG, "获取数据");
        // The reload on every later resume comes from IsReloadData (the first load is onCreate's),
        // so returning from a merchant's messages shows fresh counts.

    }

    public void unRegisterReceiver() {
        if (mSysMsgCountReceiver != null) {
            try{
                // Exceptions are swallowed, including the IllegalArgumentException Android throws
                // for a receiver that is not registered, so teardown goes on.
                this.unregisterReceiver(mSysMsgCountReceiver);
            } catch(Exception e) {
            }
        }
    }

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private SystemMessageCountReceiver mSysMsgCountReceiver = null;
    private IntentFilter mFilter = null;

    private class SystemMessageCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("soldador.iwifi.system_message.count")) {
                int iCount = intent.getIntExtra("soldador_iwifi_system_message_count", 0);

                // Broadcasts flagged with soldador_iwifi_system_message_omit_request are neither
                // loaded nor aborted, so they pass on to lower-priority receivers.
                boolean bProactive = intent.getBooleanExtra("soldador_iwifi_system_message_omit_request", false);

                // Example: a count of 3 without the flag loads and aborts, while a count of 0
                // without the flag only aborts, so lower-priority receivers such as MainActivity's
                // miss it.
                if (!bProactive && iCount > 0) {
                    Logger.debug(TAG, "接收到广播，准备从网络获取数据");

                    loadData();
                }

                if (!bProactive) {
                    this.abortBroadcast();
                }
            }
        }
    }

    @Override
    protected void initComponents() {
        // 设置标题信息
        setTitleControlsInfo();

        lstMessage = (ListView) findViewById(R.id.lst_message);
        // Initial rows come from the database; server data arrives later through loadData and the
        // result handler.
        messageEntities = MerchantDao.getMerchantsWithLastMessage();
        if (messageEntities == null) {
            messageEntities = new ArrayList<SystemMsgDisplayItem>();
        }

        // The adapter gets messageEntities itself, so later refreshes must change that list rather
        // than swap in another.
        adapter = new QuickAdapter<SystemMsgDisplayItem>(this, R.layout.lv_item_message, messageEntities) {

            @Override
            public void fillView(ViewGroup parent, View view, SystemMsgDisplayItem msi, int position) {
                ImageView imgView;
                TextView txtUnreadMsgCount;
                BaseUtil.setText(view, R.id.txt_name, msi.name);
                // sendTime is treated as seconds. 1000L makes the product a long, so for example
                // 1500000000 becomes 1500000000000 ms without int overflow.
                BaseUtil.setText(view, R.id.txt_time, TimeUtils.getRelativeTimeLabel(msi.sendTime * 1000L));
                imgView = (ImageView)view.findViewById(R.id.img_record);

                try {
                    // Options are built once, on the first row drawn, and shared by all rows.
                    if (MessageActivity.this.options == null) {
                        MessageActivity.this.options = DisplayOptions.getDefaultOptions();
                    }
                    ImageLoader.getInstance().displayImage(msi.thumbIcon, imgView, MessageActivity.this.options);
                } catch (NumberFormatException nfe) {
                    // On NumberFormatException from the loader, thumbIcon is given to the
                    // ImageView as a URI instead.
                    imgView.setImageURI(Uri.parse(msi.thumbIcon));
                }

                BaseUtil.setText(view, R.id.txt_content, msi.title);

                txtUnreadMsgCount = (TextView)view.findViewById(R.id.unread_msg_count);

                // Only the badge's visibility depends on the count; its text is not set here.
                if (msi.unreadMsgCount > 0) {
                    txtUnreadMsgCount.setVisibility(View.VISIBLE);
                } else {
                    txtUnreadMsgCount.setVisibility(View.GONE);
                }
            }
        };
        lstMessage.setAdapter(adapter);
        lstMessage.setOnItemClickListener(this);

        // 创建空视图
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view_with_one_text, null);
        // loadData and the result handler write the prompt through this field and dereference it,
        // so it must be set before any load runs.
        mTxtEmptyInfo = (TextView)emptyView.findViewById(R.id.txt_empty_info);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup)lstMessage.getParent()).addView(emptyView);
        // The empty view was added to the list's parent so that setEmptyView can show it in place
        // of the list when the adapter has no rows.
        lstMessage.setEmptyView(emptyView);

        // 注册广播(需要在finalize函数中进行调用取消注册)
        registerReceiver();
    }

    @Override
    protected void finalizeBeforeDestroy() {
        // Unregisters the receiver that initComponents registered.
        super.finalizeBeforeDestroy();

        // 取消注册广播
        unRegisterReceiver();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position maps straight into messageEntities because the adapter shows that same list.
        SystemMsgDisplayItem msi = messageEntities.get(position);

        if (msi != null) {
            // 消除小数字
            if (msi.unreadMsgCount > 0) {
                // The row is zeroed and redrawn only if the database clear succeeds. The action
                // status update to 2 runs whenever the row had unread messages, whatever the clear
                // returned, using the stored user id.
                if (MerchantDao.clearUnreadCount(msi.id)) {
                    msi.unreadMsgCount = 0;
                    adapter.notifyDataSetChanged();
                }

                // 更新对应的动作表格的消息的状态
                ActionDao.updateActionStatus(msi.id, UserPrefs.getUserId(this), 2);
            }

            // Opened for every non-null row, whether it was read or unread.
            ActivityNavigator.openMerchantMessage(this, msi);
        }
    }

    /** 是否实时监听网络状态 */
    @Override
    protected boolean isMonitorNetworkStatus() {
        return true;
    }

    /** 处理网络状态变更的情况 */
    @Override
    protected void handleNetworkStatus(boolean bNetAb) {
        if (messageEntities != null) {
            if (messageEntities.size() == 0) {

            }
        }
    }

    TextView mTxtEmptyInfo = null;

    private class SystemMessageResultHandler extends BaseCallback {
        @Override
        public void onSuccess(List<Object> data, int status, int page) {
            // The list form of the callback carries nothing used here; it only closes the dialog
            // and sets the empty prompt.
            dismissProgressDialog();
            mTxtEmptyInfo.setText(getResources().getString(R.string.app_list_empty_view_prompt_info));
        }

        @Override
        public void onSuccess(Object result, int status) {
            Logger.debug(TAG, "处理成功，返回码是:" + status + "，返回的结果是q:"
                    + result);

            dismissProgressDialog();

            if (result != null && result instanceof SystemMessageDataEntity) {
                final SystemMessageDataEntity smwe = (SystemMessageDataEntity) result;
                // Counts are reset, and both last-message times are set from the response's own
                // sendTime, before the merchant list is checked.
                UserPrefs.resetMsgCount(MessageActivity.this, true, true);

                UserPrefs.setLastMsgContentTime(smwe.sendTime);
                UserPrefs.setLastMsgCountTime(smwe.sendTime);

                Logger.debug(TAG, "数据获取成功");
                if (smwe.msgWrapperEntities != null) {
                    // 存储数据，并在对应的位置显示数据
                    List<MerchantInfoEntity> msgInfoList = new ArrayList<MerchantInfoEntity>();
                    List<SystemMessageEntity> smeList = new ArrayList<SystemMessageEntity>();

                    // For each wrapper, the merchant's unread count is its message count, each
                    // message gets that merchant's id, and the largest message id becomes
                    // lastMsgId. Example: ids 7, 12 and 9 give unreadMsgCount 3 and lastMsgId 12.
                    // A wrapper without merchantInfo still adds its messages, but with no
                    // merchantId set.
                    for (SystemMessageWrapperEntity smwe2 : smwe.msgWrapperEntities) {
                        if (smwe2.merchantInfo != null) {
                            if (smwe2.messageList != null && smwe2.messageList.size() > 0) {
                                smwe2.merchantInfo.unreadMsgCount = smwe2.messageList.size();
                            } else {
                                smwe2.merchantInfo.unreadMsgCount = 0;
                            }
                            msgInfoList.add(smwe2.merchantInfo);
                        }
                        if (smwe2.messageList != null && smwe2.messageList.size() > 0) {
                            int iMsgId = 0;

                            for (SystemMessageEntity sme : smwe2.messageList) {
                                if (sme.id > iMsgId) {
                                    iMsgId = sme.id;
                                }

                                if (smwe2.merchantInfo != null) {
                                    sme.merchantId = smwe2.merchantInfo.id;
                                }

                                smeList.add(sme);
                            }

                            // 设置最近一条消息的ID
                            if (iMsgId > 0 && smwe2.merchantInfo != null) {
                                // If every id is 0 or below, lastMsgId keeps its prior value.
                                smwe2.merchantInfo.lastMsgId = iMsgId;
                            }
                        }
                    }

                    // 只有当商户的信息写入数据成功之后，才将下面的信息写入数据库
                    boolean bSuccess = false;
                    // Messages are written only after the merchants are saved; an empty merchant
                    // list gives false, so no message write happens.
                    bSuccess = (msgInfoList != null && msgInfoList.size() > 0) ? MerchantDao.saveMerchants(msgInfoList) : false;

                    if (bSuccess) {
                        Logger.debug(TAG, "更新商户信息数据库成功");
                        // With no messages, bSuccess stays true, so only a failed message write
                        // logs the failure.
                        bSuccess = (smeList != null && smeList.size() > 0) ? MessageInfoDao.saveMessages(smeList) : bSuccess;

                        if (bSuccess) {
                            Logger.debug(TAG, "更新系统信息表数据成功");
                        } else {
                            Logger.debug(TAG, "更新系统信息表数据失败");
                        }

                    } else {
                        Logger.debug(TAG, "商户信息没有正确的插入到数据库中");
                    }

                    // 删除撤销的消息
                    MessageInfoDao.deleteMessages(smwe.revokeIDList);

                    // 更新已经存储在内存中的信息表，为此通知适配器更新显示数据
                    if (messageEntities == null) {
                        messageEntities = new ArrayList<SystemMsgDisplayItem>();
                    } else {
                        messageEntities.clear();
                    }
                    // 从数据库里面取出最新的数据
                    List<SystemMsgDisplayItem> merchantsWithLastMessage = MerchantDao.getMerchantsWithLastMessage();
                    // The rows are rebuilt from the database, after revoked messages are deleted
                    // whether or not the saves succeeded, so the list reflects stored data rather
                    // than the raw response.
                    if (merchantsWithLastMessage != null && merchantsWithLastMessage.size() > 0) {
                        messageEntities.addAll(merchantsWithLastMessage);
                    }

                    mTxtEmptyInfo.setText(getResources().getString(R.string.app_list_empty_view_prompt_info));

                    // The adapter's list was changed in place above, so this redraw shows the new
                    // rows.
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFailed(String rawResult, int status) {
            // A failed request leaves the rows as they were; it only closes the dialog and resets
            // the prompt.
            Logger.debug(TAG, "处理失败，返回码是:" + status + "，返回的结果是:" + rawResult);
            dismissProgressDialog();
            mTxtEmptyInfo.setText(getResources()
                    .getString(R.string.app_list_empty_view_prompt_info));
        }
    }

    @Override
    protected void loadData() {
	    // Offline, no request is made and no dialog is shown; only the prompt changes to the
	    // no-network text. Online, the dialog opened here is closed by whichever
	    // SystemMessageResultHandler callback runs.
	    if (NetworkUtils.isNetworkAvailable(this)) {
		    super.showProgressDialog("友情提示", "正在加载数据，请等待...");
	        ApiClient.requestMessagesV2(0, false, SystemMessageDataEntity.class, new SystemMessageResultHandler());
		    mTxtEmptyInfo.setText(getResources().getString(R.string.app_list_empty_view_prompt_info));
	    } else {
		    mTxtEmptyInfo.setText(getResources().getString(R.string.app_no_network_prompt_info));
	    }
    }
}
