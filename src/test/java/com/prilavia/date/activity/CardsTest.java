/*
 * A Robolectric test of the love-card screen after a login, driven by touches on the CardView deck
 * and by the dialogs each draw opens. tap sends a down and up pair at a point given as fractions
 * of the view's size. draw waits for dealing to end, taps, then waits for a new dialog, reads its
 * text and closes it. The test makes three draws, then a fourth that is refused, reopens the
 * screen to see the count from the server, and opens the pack.
 */
package com.prilavia.date.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.prilavia.date.AppRun;
import com.prilavia.date.R;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.view.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Love cards, started as the host would start them after a login: today's draws, then the card pack. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the cards draw their texts with the font's measures
public class CardsTest {

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // x and y are fractions of the view's size. On a 1000×800 view, (0.2, 0.4) touches (200,
        // 320).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * x, view.getHeight() * y, 0));
        // The up event comes 50 ms after the down at the same point.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() * x, view.getHeight() * y, 0));
    }

    /** Taps a card of the dealt deck and waits for the dialog that tells what it holds; returns its text. */
    private static String draw(CardView deck, float x, float y) throws Exception {
        // The dialog from before the tap is remembered, so the wait below needs a different one
        // and cannot be met by the previous draw's dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        // Waits up to 10 s for the deck to finish dealing before touching it.
        assertTrue(AppRun.idleUntil(deck::isFinishDealCard, 10000));
        tap(deck, x, y);
        // The new dialog must show and hold the close text, so other dialogs do not match.
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.card_dialog_close_tv) != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.card_dialog_close_tv)).getText().toString();
        // Closing the dialog leaves the deck on top for the next draw.
        dialog.findViewById(R.id.card_dialog_close_iv).performClick();
        return text;
    }

    @Test
    public void threeDrawsADayThenTheScreenSaysSoAndThePackHoldsTheCards() throws Exception {
        ReplacementServer.shared();
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        Activity cards = AppRun.launch(new Intent(home, CardActivity.class));
        TextView left = cards.findViewById(R.id.card_luck_num_tv);
        // A fresh day starts with 3 draws shown.
        assertTrue(AppRun.idleUntil(() -> left.getText().toString().equals("3"), 5000));
        CardView deck = cards.findViewById(R.id.card_cv);
        // Three slots along 40% of the height and one at 60%, so each of the four draws touches a
        // different place.
        float[][] slots = {{0.2f, 0.4f}, {0.5f, 0.4f}, {0.8f, 0.4f}, {0.2f, 0.6f}};
        for (int i = 0; i < 3; i++) {
            draw(deck, slots[i][0], slots[i][1]);
            // After draw i the count shows 2 - i: 2, then 1, then 0.
            assertEquals(String.valueOf(2 - i), left.getText().toString());
        }
        // The fourth draw's dialog holds the out-of-draws message instead of a card.
        assertEquals("今天的抽奖次数用完啦，明天再来吧！", draw(deck, slots[3][0], slots[3][1]));

        // a new start of the screen asks the server again: today's draws are gone
        Activity later = AppRun.launch(new Intent(home, CardActivity.class));
        TextView laterLeft = later.findViewById(R.id.card_luck_num_tv);
        // The count on the reopened screen comes from the server, so 0 shows the draws were kept
        // there.
        assertTrue(AppRun.idleUntil(() -> laterLeft.getText().toString().equals("0"), 5000));

        later.findViewById(R.id.card_user_iv).performClick();
        Activity pack = AppRun.launch(AppRun.nextStarted(3000));
        GridView grid = pack.findViewById(R.id.card_pack_cpgv);
        // The pack must hold three cards, one per draw, waited for up to 5 s.
        assertTrue(AppRun.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 5000));
        // A null view is enough for the click at position 0, which must open the card dialog.
        grid.performItemClick(null, 0, 0);
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.card_dialog_close_cv) != null, 3000));
    }
}
