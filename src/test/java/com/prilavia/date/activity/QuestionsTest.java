/*
 * Tests the question and answer screens reached from the me tab's my-answers row, against the
 * shared replacement server. myAnswers logs in with a PushTag extra of 500, taps the row and
 * launches the screen it starts. pickCategory opens the category wheel dialog, waits for it to
 * show, then chooses a row and confirms. Tests follow the question text or the answer list, then
 * hand the answer screen's result back to the list with receiveResult and check that the list took
 * it.
 */
package com.prilavia.date.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilavia.date.AppRun;
import com.prilavia.date.R;
import com.prilavia.date.been.discover.MyQuestionInfo;
import com.prilavia.date.pullrefresh.view.PullToRefreshListView;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.widgets.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Questions and answers, from the "my answers" row of the me tab. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    @Before
    public void startServer() throws Exception {
        ReplacementServer.shared();
    }

    private static Activity myAnswers(String phone, String password) throws Exception {
        Activity me = AppRun.launch(AppRun.startLoggedIn(phone, password).putExtra("PushTag", 500));
        me.findViewById(R.id.myuser_myask_ll).performClick();
        return AppRun.launch(AppRun.nextStarted(5000));
    }

    /** Picks the wheel dialog's row and confirms it. */
    private static void pickCategory(Activity activity, int row) throws Exception {
        // The pause keeps this tap apart from any earlier one.
        AppRun.idleUntil(() -> false, 700);
        activity.findViewById(R.id.show_catagerys).performClick();
        // Waits until the latest dialog is showing and holds the single-choice wheel, so the pick
        // goes to the category dialog.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.wv_dialog_single_select_center) != null, 5000);
        Dialog wheel = ShadowDialog.getLatestDialog();
        AppRun.idleUntil(() -> false, 700); // taps closer than half a second count as one
        ((WheelView) wheel.findViewById(R.id.wv_dialog_single_select_center)).setCurrentItem(row);
        wheel.findViewById(R.id.btn_dialog_single_selected_ok).performClick();
    }

    @Test
    public void anAnswerIsKeptAndTheNextQuestionOfTheChosenCategoryFollows() throws Exception {
        Activity mine = myAnswers("13800000001", "secret1");
        // Member 13800000001 has answered nothing, so the empty tip shows and its answer-now
        // button starts the question screen.
        assertTrue(AppRun.idleUntil(() -> mine.findViewById(R.id.no_questions_tip).isShown(), 5000));
        mine.findViewById(R.id.do_rightnow).performClick();
        Intent asked = AppRun.nextStarted(3000);
        Activity ask = AppRun.launch(asked);
        TextView question = ask.findViewById(R.id.question);
        assertTrue(AppRun.idleUntil(() -> question.getText().toString().equals("周末你更喜欢怎么过？"), 5000));
        ((RadioGroup) ask.findViewById(R.id.answers_group)).getChildAt(1).performClick();
        assertTrue(AppRun.idleUntil(() -> question.getText().toString().equals("你通常几点睡觉？"), 5000));

        // Choosing category row 1 replaces the question with one from that category.
        pickCategory(ask, 1);
        assertTrue(AppRun.idleUntil(() -> question.getText().toString().equals("你相信一见钟情吗？"), 5000));

        // The question screen's result, handed back to the list, must make the saved answer text
        // appear there.
        shadowOf(mine).receiveResult(asked, shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(mine.getWindow().getDecorView()).contains("出门运动"), 5000));
    }

    @Test
    public void myAnswersComeByPageAndCategoryAndOpenToChangeTheAnswer() throws Exception {
        Activity mine = myAnswers("13800000002", "secret2");
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.question_list)).getRefreshableView();
        // Member 13800000002 has seven answers, so the first page shows five rows plus the footer.
        assertTrue(AppRun.idleUntil(() -> list.getCount() == 5 + 1, 5000)); // a page and the footer
        // Sending the idle scroll state straight to the list's listener asks for the next page,
        // which brings the remaining two.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(AppRun.idleUntil(() -> list.getCount() == 7 + 1, 5000));

        // Category row 2 narrows the list to its two answers.
        pickCategory(mine, 2);
        assertTrue(AppRun.idleUntil(() -> list.getCount() == 2 + 1, 5000));
        list.performItemClick(null, 2, 0); // the footer row opens nothing
        list.performItemClick(null, 0, 0);
        Intent opened = AppRun.nextStarted(3000);
        Activity ask = AppRun.launch(opened);
        RadioGroup answers = ask.findViewById(R.id.answers_group);
        // The opened question shows the member's stored answer, the third choice, as checked.
        assertTrue(AppRun.idleUntil(() -> answers.getCheckedRadioButtonId() == answers.getChildAt(2).getId(), 5000));
        answers.getChildAt(0).performClick();
        assertTrue(AppRun.toastShows("答案提交成功", 5000));

        shadowOf(mine).receiveResult(opened, shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());
        // The returned result updates the first row's answer in place, and a fresh visit to the
        // same category shows the new answer as well.
        assertEquals("愿意", ((MyQuestionInfo) list.getItemAtPosition(0)).getMyAnswer());
        Activity again = myAnswers("13800000002", "secret2");
        pickCategory(again, 2);
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(again.getWindow().getDecorView()).contains("愿意"), 5000));
    }
}
