package com.prilavia.date.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.prilavia.date.been.ComparisonItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the real Canvas refuses a recycled bitmap
public class ReattachedViewsTest {

    @Test
    public void aViewRemovedAndAddedAgainStillDraws() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        ComparisonItem yes = new ComparisonItem();
        yes.setName("年龄");
        yes.setType(1);
        ComparisonItem no = new ComparisonItem();
        no.setName("身高");
        PreferredMatchView match = new PreferredMatchView(activity);
        View[] views = {new CardPackGridView(activity, null), new CardPackView(activity, null),
                new PreferredMatchProgressView(activity), match, new PreferredProgressView(activity)};
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));
        for (View view : views) {
            parent.addView(view, new FrameLayout.LayoutParams(480, 640));
            shadowOf(Looper.getMainLooper()).idle();
            if (view == match) {
                match.setSimilarityInfos(0, Arrays.asList(yes, no));
            }
            view.draw(canvas);
            parent.removeView(view);
            parent.addView(view);
            shadowOf(Looper.getMainLooper()).idle();
            view.draw(canvas);
            parent.removeView(view);
        }
    }
}
