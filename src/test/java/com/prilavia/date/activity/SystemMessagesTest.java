/*
 * Checks the chat screens of the system accounts: the secretary conversation, the system message
 * list with its clickable links, message menu, delete and pull-to-load-older, and the new-message
 * marks on the sliding home. loggedIn logs an account in and waits for the chat client to connect,
 * after which messages from a named account are delivered through AppRun.chatFromAccount. Screens
 * are built with Robolectric.buildActivity instead of being started by the app. Child counts of
 * the lists are then polled with idleUntil until the messages show.
 */
package com.prilavia.date.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.prilavia.date.AppRun;
import com.prilavia.date.PrilaviaDateHomeActivity;
import com.prilavia.date.R;
import com.prilavia.date.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The secretary's conversation, the system message list with its links and message menu, the older screens' badges. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessagesTest {

    private static Activity loggedIn() throws Exception {
        ReplacementServer.shared();
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000002", "secret2"));
        // Waits up to 15000 for the chat client to report a connection before any message is sent.
        AppRun.idleUntil(() -> EMChatManager.getInstance().isConnected(), 15000);
        return home;
    }

    @Test
    public void theSecretaryConversationListsItsMessagesAndTakesNewOnesFromTheOthers() throws Exception {
        Activity home = loggedIn();
        // One message arrives before the screen is built and one after, so the list must show
        // stored history and also take live messages.
        AppRun.chatFromAccount("shark", "欢迎加入相亲");
        Activity secretary = Robolectric.buildActivity(SecretaryChatActivity.class, new Intent(home, SecretaryChatActivity.class)).setup().get();
        AppRun.chatFromAccount("shark", "您的资料已通过审核");
        ListView list = secretary.findViewById(R.id.lv_chat_content);
        AppRun.idleUntil(() -> list.getChildCount() == 2, 3000);
        assertTrue(AppRun.texts(list.getChildAt(1)).contains("您的资料已通过审核"));
        assertTrue(AppRun.texts(secretary.getWindow().getDecorView()).contains("相亲小秘书"));
    }

    private static void open(Activity list, int row, int span) throws Exception {
        RecyclerView rows = list.findViewById(R.id.message_list_rv);
        // Clicks the span-th ClickableSpan in the row's content text, then confirms in the dialog
        // it opens; the caller reads the intent that follows.
        TextView content = rows.getChildAt(row).findViewById(R.id.content_tv);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[span].onClick(content);
        ShadowDialog.getLatestDialog().findViewById(R.id.open_tv).performClick();
    }

    @Test
    public void theSystemListLinksAddressesAndNumbersAndItsMenuDeletesAMessage() throws Exception {
        Activity home = loggedIn();
        // The first message carries a web address and a number, giving row 0 two spans; the second
        // is a mail address, row 1's only span.
        AppRun.chatFromAccount("xqsystem", "夏日活动详情见 www.prilavia.com/summer 报名电话 4008001234");
        AppRun.chatFromAccount("xqsystem", "help@prilavia.com");
        Intent intent = new Intent(home, PrilaviaXQSysmenMessageListActivity.class).putExtra("UserName", "xqsystem").putExtra("NickName", "系统消息");
        Activity list = Robolectric.buildActivity(PrilaviaXQSysmenMessageListActivity.class, intent).setup().get();
        AppRun.chatFromAccount("xqsystem", "您已获得一次免费推荐");
        RecyclerView rows = list.findViewById(R.id.message_list_rv);
        AppRun.idleUntil(() -> rows.getChildCount() == 3, 3000);
        assertTrue(AppRun.texts(rows.getChildAt(2)).toString(), AppRun.texts(rows.getChildAt(2)).contains("您已获得一次免费推荐"));
        assertEquals(0, EMChatManager.getInstance().getConversation("xqsystem").getUnreadMsgCount()); // shown, so read

        open(list, 0, 0);
        // A web address opens an app screen with the address in LOCAL_URL, while numbers and mail
        // go to tel and mailto uris.
        assertEquals("www.prilavia.com/summer", AppRun.nextStarted(1000).getStringExtra("LOCAL_URL"));
        open(list, 0, 1);
        assertEquals("tel:4008001234", AppRun.nextStarted(1000).getDataString());
        open(list, 1, 0);
        assertEquals("mailto:help@prilavia.com", AppRun.nextStarted(1000).getDataString());

        // A long press starts MsgManageMenu for a result; the test builds it, clicks its second
        // item and returns its result to the list.
        rows.getChildAt(1).findViewById(R.id.item_parent_ll).performLongClick();
        ShadowActivity.IntentForResult menu = shadowOf(list).getNextStartedActivityForResult();
        Activity menuScreen = Robolectric.buildActivity(MsgManageMenu.class, menu.intent).setup().get();
        List<String> items = AppRun.texts(menuScreen.getWindow().getDecorView());
        assertEquals("[复制, 删除]", items.toString());
        ((android.view.ViewGroup) ((android.view.ViewGroup) menuScreen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(list).receiveResult(menu.intent, shadowOf(menuScreen).getResultCode(), shadowOf(menuScreen).getResultIntent());
        AppRun.idleUntil(() -> rows.getChildCount() == 2, 3000);
        // Three messages less the deleted one leaves 2 in the conversation.
        assertEquals(2, EMChatManager.getInstance().getConversation("xqsystem").getAllMsgCount());
    }

    /** Opens the system list. */
    private static Activity systemList(Activity home) {
        Intent intent = new Intent(home, PrilaviaXQSysmenMessageListActivity.class).putExtra("UserName", "xqsystem").putExtra("NickName", "系统消息");
        return Robolectric.buildActivity(PrilaviaXQSysmenMessageListActivity.class, intent).setup().get();
    }

    /** Pulls the list down, as the user does for older messages. */
    private static void pull(Activity list) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection so onRefresh can be called
        // just as a pull gesture would.
        java.lang.reflect.Field pull = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        RecyclerView.Adapter<?> rows = ((RecyclerView) list.findViewById(R.id.message_list_rv)).getAdapter();
        int shown = rows.getItemCount();
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) pull.get(list.findViewById(R.id.message_list_srl))).onRefresh();
        // Gives any background loading time to run before the count is checked.
        Thread.sleep(300);
        assertEquals(shown, rows.getItemCount()); // the messages change only on the main thread, which reads them
        // Idles the main looper so the loaded messages are applied to the list.
        AppRun.idleUntil(() -> false, 500);
    }

    @Test
    public void theSystemListPullsOlderMessagesInFrontOfTheOnesInMemory() throws Exception {
        loggedIn();
        EMChatManager.getInstance().clearConversation("xqsystem"); // none left from another test
        // 65 messages, more than the app keeps in memory, so the pulls have older messages to
        // load.
        for (int i = 1; i <= 65; i++) {
            AppRun.chatFromAccount("xqsystem", "消息" + i);
        }
        EMChatManager.getInstance().logout();
        Activity home = loggedIn(); // the chat's new login keeps the latest 20 in memory
        pull(systemList(home)); // 40 in memory
        Activity list = systemList(home);
        RecyclerView rows = list.findViewById(R.id.message_list_rv);
        List<Integer> inserted = new java.util.ArrayList<>(); // start and count of each insertion the list is told of
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
                inserted.add(count);
            }
        });
        // a new one comes after the 40, then the pull brings 20 in front of them
        AppRun.chatFromAccount("xqsystem", "消息66");
        // The 40 in memory plus the new message.
        AppRun.idleUntil(() -> rows.getAdapter().getItemCount() == 41, 3000);
        pull(list);
        // Insertions as start-count pairs: the new message at 40, count 1, then 20 older ones at
        // 0.
        assertEquals("[40, 1, 0, 20]", inserted.toString());
        // one deleted, bound before the pull: it goes, and the pull brings the last 5
        CharSequence pressed = ((TextView) rows.getChildAt(1).findViewById(R.id.content_tv)).getText();
        rows.getChildAt(1).findViewById(R.id.item_parent_ll).performLongClick();
        ShadowActivity.IntentForResult menu = shadowOf(list).getNextStartedActivityForResult();
        shadowOf(list).receiveResult(menu.intent, 2, menu.intent); // 删除, for the row pressed
        assertTrue(EMChatManager.getInstance().getConversation("xqsystem").getAllMessages().stream()
                .noneMatch(message -> pressed.toString().equals(((com.easemob.chat.TextMessageBody) message.getBody()).getMessage())));
        inserted.clear();
        pull(list);
        // 66 messages exist and 61 are shown after the first pull; the deletion leaves 65 stored
        // and 60 shown, so this pull inserts the last 5 at 0.
        assertEquals("[0, 5]", inserted.toString());
        // The list ends up holding every stored message.
        assertEquals(EMChatManager.getInstance().getConversation("xqsystem").getAllMsgCount(), rows.getAdapter().getItemCount());
    }

    @Test
    public void aNewMessageLightsTheSlidingHomesMenuAndItsPagesMenuButton() throws Exception {
        Activity home = loggedIn();
        // A message from a regular account must light the new-message marks.
        AppRun.chatFrom(ReplacementServer.shared(), "13800000003", "周末有空吗");
        Activity sliding = AppRun.launch(new Intent(home, PrilaviaDateHomeActivity.class));
        assertTrue(sliding.findViewById(R.id.iv_new_msg_center).isShown());
        sliding.findViewById(R.id.love_trace).performClick();
        // The title's left button exists only after the love_trace page has opened, so the test
        // waits for it.
        AppRun.idleUntil(() -> sliding.findViewById(R.id.iv_common_title_left_button) != null, 3000);
        // Compares the resource the background was created from, since the drawable objects
        // themselves cannot be matched to an id.
        assertEquals(R.drawable.selector_common_menu_bt_bg_have,
                shadowOf(sliding.findViewById(R.id.iv_common_title_left_button).getBackground()).getCreatedFromResId());
    }
}
