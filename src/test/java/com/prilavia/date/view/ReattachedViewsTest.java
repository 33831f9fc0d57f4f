/*
 * Exercises the app's custom views with native graphics, so a real Canvas draws onto real bitmaps.
 * Each view is drawn, detached, reattached and drawn again. The cloud view's pixels are checked at
 * a known height. The two progress views are called before layout and after detach while their
 * animations run. Time advances only by idling the main looper, so animation steps follow the
 * simulated clock.
 */
package com.prilavia.date.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.prilavia.date.been.ComparisonItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the real Canvas refuses a recycled bitmap
public class ReattachedViewsTest {

    @Test
    public void aViewRemovedAndAddedAgainStillDraws() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        // One item with type 1 and one with the default type give the match view both kinds to
        // draw.
        ComparisonItem yes = new ComparisonItem();
        yes.setName("年龄");
        yes.setType(1);
        ComparisonItem no = new ComparisonItem();
        no.setName("身高");
        PreferredMatchView match = new PreferredMatchView(activity);
        View[] views = {new CardPackGridView(activity, null), new CardPackView(activity, null),
                new PreferredMatchProgressView(activity), match, new PreferredProgressView(activity),
                new ScrollCloudView(activity), new CardView(activity, null)};
        // One canvas over a 480 by 640 bitmap serves every draw; the loop only checks that drawing
        // does not throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));
        for (View view : views) {
            parent.addView(view, new FrameLayout.LayoutParams(480, 640));
            // Idling runs layout and any work posted on attach before the first draw.
            shadowOf(Looper.getMainLooper()).idle();
            if (view == match) {
                // The match view gets its items only after it is attached and laid out.
                match.setSimilarityInfos(0, Arrays.asList(yes, no));
            }
            view.draw(canvas);
            parent.removeView(view);
            // Re-adding without layout params runs detach and attach again, and the second draw
            // must still succeed after the detach.
            parent.addView(view);
            shadowOf(Looper.getMainLooper()).idle();
            view.draw(canvas);
            parent.removeView(view);
        }
    }

    @Test
    public void theCloudStandsOnTheBottomAtItsScaledHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollCloudView cloud = new ScrollCloudView(activity);
        activity.setContentView(cloud, new android.view.ViewGroup.LayoutParams(480, 640));
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shown = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        cloud.draw(new Canvas(shown));
        // the strip, twice the view wide, is scaled to 960 wide and as much higher: it reaches far above its own height
        assertNotEquals(0, Color.alpha(shown.getPixel(240, 640 - 96)));
    }

    @Test
    public void theProgressViewsTakeCallsBeforeTheirLayoutAndAfterTheirDetach() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        PreferredMatchProgressView match = new PreferredMatchProgressView(activity);
        match.rest(); // before its first layout
        parent.addView(match, new FrameLayout.LayoutParams(200, 200));
        shadowOf(Looper.getMainLooper()).idle();
        // The animation is started and the view then detached; idling 600 ms lets the animation
        // run on without a window, and nothing may throw.
        match.startProgress(0.5f, p -> { });
        parent.removeView(match); // the animation runs on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // the wave moves one step each 10 ms however often its animation starts
        PreferredProgressView wave = new PreferredProgressView(activity);
        parent.addView(wave, new FrameLayout.LayoutParams(160, 210));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Two starts in a row, and the check below still expects a single 10 ms step per tick, not
        // a doubled one.
        wave.startAnimation(0.5f);
        wave.startAnimation(0.2f, 0.6f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // tick is private, so it is read by reflection.
        Field tick = PreferredProgressView.class.getDeclaredField("tick");
        tick.setAccessible(true);
        float before = tick.getFloat(wave);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Ten idles of 10 ms each add 10 to tick, wrapped at 200, within a tolerance of 1; from
        // before = 195 the expected value is 5.
        assertEquals((before + 10) % 200, tick.getFloat(wave), 1);
    }
}
