/*
 * Robolectric tests of the messages tab, a one-to-one chat and a message that comes while the home
 * screen is in the background. Messages are fed to logged-in members through AppRun.chatFrom and
 * chatFromAccount, and the outcome is read from the EMChatManager conversations and the on-screen
 * lists. messagesTab waits for the tab's list to reach a given number of rows and returns it. The
 * chat test checks the stored message order and the real-name bar; the last test checks the tab
 * badge and that the notification leads back to the messages tab.
 */
package com.prilavia.date.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.prilavia.date.AppRun;
import com.prilavia.date.R;
import com.prilavia.date.fragments.PrilaviaMsgCenterFragment;
import com.prilavia.date.server.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The messages tab, a one-to-one chat and a message that comes while the user is elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.shared();
    }

    /**
     * Waits up to 15 s for the list to have an adapter and exactly rows children. The list is
     * looked up again and returned even if the wait ran out, so a wrong count shows up in the
     * caller's checks.
     */
    private ListView messagesTab(Activity home, int rows) throws Exception {
        AppRun.idleUntil(() -> {
            ListView list = home.findViewById(R.id.lv_fragment_message_center_contact_container);
            return list != null && list.getAdapter() != null && list.getChildCount() == rows;
        }, 15000);
        return home.findViewById(R.id.lv_fragment_message_center_contact_container);
    }

    @Test
    public void theMessagesTabListsConversationsNewestFirstWithUnreadCountsAndDeletesOne() throws Exception {
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1").putExtra("PushTag", 300));
        // Before any message arrives, the tab shows its empty warning.
        assertTrue(AppRun.idleUntil(() -> home.findViewById(R.id.tv_empty_warning) != null
                && home.findViewById(R.id.tv_empty_warning).isShown(), 15000));
        AppRun.chatFrom(server, "13800000002", "你好");
        AppRun.chatFrom(server, "13800000003", "在吗");
        AppRun.chatFrom(server, "13800000003", "[ee_2]");

        // Three messages from two senders make two rows.
        ListView list = messagesTab(home, 2);
        List<String> newest = AppRun.texts(list.getChildAt(0));
        // The newest row is the sender of the last two messages, showing the last text and 2
        // unread.
        assertTrue(newest.toString(), newest.contains("王芳") && newest.contains("[ee_2]") && newest.contains("2"));
        List<String> older = AppRun.texts(list.getChildAt(1));
        assertTrue(older.toString(), older.contains("李娜") && older.contains("你好") && older.contains("1"));

        // Long-clicking row 1 (the older one) asks to delete it; the dialog's OK confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_alter_ok).performClick();
        messagesTab(home, 1);
        // The deleted row's conversation, keyed "xq10004", must be gone from the chat store as
        // well as the list.
        assertFalse(EMChatManager.getInstance().getAllConversations().containsKey("xq10004"));
    }

    @Test
    public void theMessagesTabNamesTheSecretaryAndTheSystemAccount() throws Exception {
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1").putExtra("PushTag", 300));
        AppRun.chatFromAccount("shark", "欢迎加入相亲");
        AppRun.chatFromAccount("xqsystem", "您已获得一次免费推荐");
        // The two special accounts are shown by fixed display names instead of their account
        // names.
        assertTrue(AppRun.texts(messagesTab(home, 2)).containsAll(Arrays.asList("相亲小秘书", "系统消息")));
    }

    @Test
    public void aChatSendsTextEmojiPictureAndVoiceInOrderBehindTheRealNameBar() throws Exception {
        // External storage reads as mounted for the picture and voice steps that follow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000003", "secret3").putExtra("PushTag", 300));
        AppRun.chatFrom(server, "13800000002", "你好");
        ListView list = messagesTab(home, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ChatActivity chat = (ChatActivity) AppRun.launch(AppRun.nextStarted(5000));
        // This member is not verified, so the chat opens with the real-name bar shown.
        assertTrue(chat.findViewById(R.id.stop_send_msg_ll).isShown());

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("周末好");
        chat.findViewById(R.id.btn_send).performClick();
        // The short waits keep each send apart, so the stored order matches the order of the
        // actions.
        AppRun.idleUntil(() -> false, 100);
        chat.findViewById(R.id.iv_emoticons_normal).performClick();
        AppRun.idleUntil(() -> false, 100);
        GridView emoji = chat.findViewById(R.id.gridview);
        // The first emoji is put into the input and sent as the text "[ee_1]", as checked below.
        emoji.performItemClick(null, 0, 0);
        chat.findViewById(R.id.btn_send).performClick();
        AppRun.idleUntil(() -> false, 100);
        chat.findViewById(R.id.btn_picture).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        // A real 40×30 PNG is written to the cache so the picker result points at a readable
        // image.
        File picture = new File(chat.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the file's URI back as the picker's result, as a gallery would.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppRun.idleUntil(() -> false, 100);
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        View speak = chat.findViewById(R.id.btn_press_to_speak);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The button is held down for 1100 ms before release, so the press records a voice
        // message.
        AppRun.idleUntil(() -> false, 1100);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRun.chatFrom(server, "13800000002", "好呀");
        // A message that arrives while the chat is shown counts as read.
        assertEquals(0, EMChatManager.getInstance().getConversation("xq10004").getUnreadMsgCount()); // shown, so read

        List<String> kept = new ArrayList<>();
        for (EMMessage message : EMChatManager.getInstance().getConversation("xq10004").getAllMessages()) {
            // Each message reads as "direct type status", with the body added for text messages
            // only.
            kept.add(message.direct + " " + message.getType() + " " + message.status
                    + (message.getType() == EMMessage.Type.TXT ? " " + ((TextMessageBody) message.getBody()).getMessage() : ""));
        }
        assertEquals("[RECEIVE TXT SUCCESS 你好, SEND TXT SUCCESS 周末好, SEND TXT SUCCESS [ee_1], SEND IMAGE SUCCESS, "
                + "SEND VOICE SUCCESS, RECEIVE TXT SUCCESS 好呀]", kept.toString());
        // The chat list shows the same six messages.
        assertEquals(6, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());

        chat.findViewById(R.id.stop_send_msg_ll).performClick();
        ShadowActivity.IntentForResult certification = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(DateUserAutonymCertificationActivity.class.getName(), certification.intent.getComponent().getClassName());
        // back verified, the bar is gone; the same chat opened again keeps this screen
        com.prilavia.date.PrilaviaDateApplication.getInstance().getUser_info().getResult().isRealname = true;
        shadowOf(chat).receiveResult(certification.intent, Activity.RESULT_OK, new Intent());
        assertFalse(chat.findViewById(R.id.stop_send_msg_ll).isShown());
        // A new intent for the same chat must keep this screen rather than close it.
        chat.onNewIntent(new Intent(chat.getIntent()));
        assertFalse(chat.isFinishing());
    }

    @Test
    public void aMessageWhileElsewhereLightsTheTabAndItsNotificationOpensTheMessagesTab() throws Exception {
        Intent start = AppRun.startLoggedIn("13800000002", "secret2").putExtra("PushTag", 201);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, start).setup();
        // Waits up to 15 s for the chat connection before a message is sent.
        AppRun.idleUntil(() -> EMChatManager.getInstance().isConnected(), 15000);
        AppRun.chatFrom(server, "13800000001", "在吗？");
        // The tab button's private "alertOpen" field must be true while the new message is unread.
        assertTrue(ReflectionHelpers.<Boolean>getField(home.get().findViewById(R.id.msg_rb), "alertOpen"));

        // Pausing and stopping the screen puts the app in the background, so the next message must
        // raise a notification.
        home.pause().stop();
        AppRun.chatFrom(server, "13800000001", "看到回我哦");
        List<Notification> shown = shadowOf(home.get().getSystemService(NotificationManager.class)).getAllNotifications();
        // The last notification posted is the one for the newest message.
        Notification notification = shown.get(shown.size() - 1);
        // The text is the sender's name, a colon, then the message.
        assertEquals("张伟:看到回我哦", notification.extras.getString(Notification.EXTRA_TEXT));
        notification.contentIntent.send();
        // The notification leads first to an intermediate screen, which is launched so it can go
        // on.
        AppRun.launch(AppRun.nextStarted(5000));
        // Then HomeActivity must be started, waited for up to 20 s, with the messages fragment
        // added.
        HomeActivity opened = (HomeActivity) AppRun.launch(AppRun.nextStarted(20000));
        assertTrue(opened.getSupportFragmentManager().findFragmentByTag(PrilaviaMsgCenterFragment.TAG).isAdded());
    }
}
