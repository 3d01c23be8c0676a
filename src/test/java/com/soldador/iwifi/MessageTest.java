/*
 * Checks the message centre against local storage. Entities and merchant records are stored first
 * as if kept from earlier loads. Opening the centre then loads messages from the server and merges
 * them by id, drops ids the server has revoked, and recomputes each merchant's last message and
 * unread count. A separate test runs the background count task against the badge on the 更多 tab and
 * checks that it adds each count only once. Login and membership go through MoreTabTest's helpers,
 * so the server has messages for the user.
 */
package com.soldador.iwifi;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldador.iwifi.activity.MainActivity;
import com.soldador.iwifi.activity.MessageActivity;
import com.soldador.iwifi.common.UserPrefs;
import com.soldador.iwifi.data.ApiClient;
import com.soldador.iwifi.data.MessageDao.ActionDao;
import com.soldador.iwifi.data.MessageDao.MerchantDao;
import com.soldador.iwifi.data.MessageDao.MessageInfoDao;
import com.soldador.iwifi.entity.MerchantInfoEntity;
import com.soldador.iwifi.entity.SystemMessageEntity;
import com.soldador.iwifi.entity.SystemMsgDisplayItem;
import com.soldador.iwifi.host.AppTestRunner;
import com.soldador.iwifi.host.Device;
import com.soldador.iwifi.service.network.NetworkFactory;
import com.soldador.iwifi.service.task.FreeHotspotCountTask;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the message centre rests on: merging by id, revoked ids, unread counts and the count badge. */
@RunWith(AppTestRunner.class)
public class MessageTest {

    /**
     * Builds a message with only the fields the merge reads: id, owning merchant, title and send
     * time.
     */
    static SystemMessageEntity message(int id, long merchantId, String title, long sendTime) {
        SystemMessageEntity m = new SystemMessageEntity();
        m.id = id;
        m.merchantId = merchantId;
        m.title = title;
        m.sendTime = sendTime;
        return m;
    }

    /**
     * Builds a merchant record with its last message id and unread count, so the stored state can
     * be set before a load.
     */
    static MerchantInfoEntity merchant(long id, String name, long lastMsgId, int unread) {
        MerchantInfoEntity m = new MerchantInfoEntity();
        m.id = id;
        m.name = name;
        m.lastMsgId = lastMsgId;
        m.unreadMsgCount = unread;
        return m;
    }

    @Test
    public void loadMergesByIdDropsRevokedAndCountsUnread() throws Exception {
        // Sets the content watermark back to zero so that the load fetches every message again and
        // is not limited to messages newer than an earlier test's load.
        UserPrefs.setLastMsgContentTime(0);
        MainActivity main = MoreTabTest.more();
        MoreTabTest.login(main);
        // Membership of store 101 is what makes the server send that store's messages to this
        // user.
        MoreTabTest.call(cb -> ApiClient.applyMember("101", String.class, cb));
        // Kept from earlier loads: 101's first message under an old title, and 102's messages 3 and 4,
        // where 4 (its last) has since been revoked by the server.
        assertTrue(MerchantDao.saveMerchants(Arrays.asList(merchant(101, "海岸咖啡", 1, 1), merchant(102, "老码头火锅", 4, 2))));
        // Message 1 keeps an old title on purpose. After the load it must carry the server's
        // title, which shows that the same id is replaced and not stored twice.
        assertTrue(MessageInfoDao.saveMessages(Arrays.asList(message(1, 101, "旧标题", 1796000000L),
                message(3, 102, "新品上架", 1796100000L), message(4, 102, "已撤回的消息", 1796200000L))));

        main.findViewById(R.id.siv_message).performClick();
        MessageActivity a = MoreTabTest.follow(main, MessageActivity.class);

        List<SystemMsgDisplayItem> rows = MerchantDao.getMerchantsWithLastMessage();
        assertEquals(2, rows.size());
        // The order of the rows is not fixed, so each merchant is picked out by id.
        SystemMsgDisplayItem coffee = rows.get(0).id == 101 ? rows.get(0) : rows.get(1), hotpot = rows.get(0).id == 102 ? rows.get(0) : rows.get(1);
        assertEquals(2, coffee.lastMsgId);
        // Store 101 has messages 1 and 2 after the merge. Its unread count becomes 2, its last
        // message id becomes 2, and the list holds exactly two entries, with the server's title on
        // message 1.
        assertEquals(2, coffee.unreadMsgCount);
        List<SystemMsgDisplayItem> coffeeMsgs = MessageInfoDao.getMessagesByMerchant(101);
        assertEquals(2, coffeeMsgs.size());
        assertEquals("欢迎使用", coffeeMsgs.get(1).title);
        assertEquals(3, hotpot.lastMsgId); // falls back to the merchant's latest remaining message
        // Revoked message 4 is deleted, so only message 3 is left for store 102.
        assertEquals(1, MessageInfoDao.getMessagesByMerchant(102).size());

        // Opening a merchant clears its unread count, marks its messages read and records read actions.
        ListView lst = a.findViewById(R.id.lst_message);
        // Finds the coffee row by the name it shows, because the adapter's order is not assumed.
        int pos = ((TextView) lst.getAdapter().getView(0, null, lst).findViewById(R.id.txt_name)).getText().toString().equals("海岸咖啡") ? 0 : 1;
        lst.performItemClick(lst.getAdapter().getView(pos, null, lst), pos, pos);
        // Only store 101's messages are marked read. Store 102 keeps its one unread id, and two
        // read actions are recorded, one for each message that was opened.
        assertEquals(0, MessageInfoDao.getUnreadIds(101).size());
        assertEquals(1, MessageInfoDao.getUnreadIds(102).size());
        assertEquals(2, ActionDao.getActions().size());
        // Store 101's unread count becomes 0, while store 102 keeps the 2 it was stored with,
        // since opening store 101 does not touch any other merchant.
        for (SystemMsgDisplayItem r : MerchantDao.getMerchantsWithLastMessage()) assertEquals(r.id == 101 ? 0 : 2, r.unreadMsgCount);
    }

    @Test
    public void countTaskFeedsTheBadgeOnceAndTheCentreClearsIt() throws Exception {
        // Sets the count watermark back to zero and the stored count to nothing, so that the first
        // request counts every message the server has for this user.
        UserPrefs.setLastMsgCountTime(0);
        UserPrefs.resetMsgCount(Device.app(), false, false);
        MainActivity main = MoreTabTest.more();
        MoreTabTest.login(main);
        MoreTabTest.call(cb -> ApiClient.applyMember("101", String.class, cb));
        // The badge is the third child of the message row. The test reads it from the main screen,
        // which stays alive while the task runs.
        TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.siv_message)).getChildAt(2);

        FreeHotspotCountTask task = new FreeHotspotCountTask("get", null, 0);
        // Drives the task's request directly, with the helper the app uses, instead of waiting for
        // it to be scheduled; 0 is the result for a request that succeeded.
        assertEquals(0, task.doRequest(NetworkFactory.createJsonHelper()));
        Device.idle(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The server has two messages for a member of store 101, so the badge shows 2.
        assertEquals("2", badge.getText().toString());
        // The second request moves no watermark and adds nothing, so the badge still shows 2 and
        // not 4.
        assertEquals(0, task.doRequest(NetworkFactory.createJsonHelper())); // nothing newer than the watermark
        Device.idle(1);
        assertEquals("2", badge.getText().toString());

        // Sets the content watermark back to zero so that opening the centre loads the messages
        // again and clears the count.
        UserPrefs.setLastMsgContentTime(0);
        main.findViewById(R.id.siv_message).performClick();
        MoreTabTest.follow(main, MessageActivity.class);
        assertEquals(0, UserPrefs.getMsgCountForMore(main));
        assertEquals(View.GONE, badge.getVisibility());
    }
}
