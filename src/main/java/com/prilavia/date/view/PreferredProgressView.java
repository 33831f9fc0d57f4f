/*
 * Loads three drawables scaled to the view width on the first layout after each attach, then
 * builds every frame from a mask bitmap, the centred background and the tube image on top. The
 * mask holds the progress image clipped below a wave path made of nine WavePoint objects.
 * advanceWave, driven by the Handler, moves their x so the wave scrolls sideways. The rise and
 * settle animators rewrite their y to lift the level and then flatten the crests. onLayout must
 * run initWaves before startAnimation, which reads waves, progressHeight and offsetY.
 */
package com.prilavia.date.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.prilavia.date.R;
import com.prilavia.date.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a tube filled with a scrolling wave. The bitmaps are loaded and scaled on the first
 * layout after each attach. startAnimation raises the wave to a fraction of progressHeight.
 */
public class PreferredProgressView extends View {

    /**
     * Each is created by scaling a drawable in onLayout; progressBitmap is the fill image revealed
     * under the wave.
     */
    private Bitmap progressBitmap;
    private Bitmap tubeBitmap;
    private Bitmap backgroundBitmap;

    private int bitmapWidth;
    private int bitmapHeight;

    private ValueAnimator riseAnimator;
    private ValueAnimator settleAnimator;

    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Paint textPaint;

    private int viewWidth;
    private int viewHeight;

    /**
     * Fill range in pixels, 91.2% of the progress bitmap height measured up from its bottom;
     * offsetY is the unfilled top margin above it.
     */
    private int progressHeight;
    private int waveWidth;
    private float waveAmplitude;
    /**
     * Wave baseline measured down from offsetY: progressHeight puts the line at the bitmap bottom
     * (empty), 0 puts it at offsetY (full).
     */
    private int currentLevel;
    List<WavePoint> waves;

    private int tubeX;
    private int backgroundX;

    private Paint bitmapPaint;
    private Paint clearPaint;
    private Path clipPath;

    private boolean destroyed;
    /**
     * Counts scroll steps from 0 to 199; tick / 200 is the fraction of one wave length the points
     * are shifted by.
     */
    private float tick;
    private boolean showText;
    private List<TextLabel> labels;
    private Context context;
    int offsetY;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            advanceWave();
        }
    };

    public PreferredProgressView(Context context) {
        super(context);
        initPaints(context);
    }

    public PreferredProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public PreferredProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    private void initPaints(Context context) {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        clearPaint = new Paint();
        // CLEAR mode wipes the mask bitmap to fully transparent, used before each redraw of the
        // mask.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        textPaint = new Paint();
        textPaint.setColor(Color.rgb(146,146,146));
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // 14 sp converted to pixels and rounded, e.g. scaledDensity 3 gives (int) 42.5 = 42 px.
        int textSize = (int) (14 * scaledDensity + 0.5f);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        clipPath = new Path();
        this.context = context;
    }

    /**
     * Needs progressBitmap, backgroundBitmap and viewWidth, which onLayout sets before calling
     * this.
     */
    private void initWaves() {
        bitmapWidth = progressBitmap.getWidth();
        bitmapHeight = progressBitmap.getHeight();

        waveWidth = bitmapWidth;
        progressHeight = (int) (bitmapHeight * 0.912f);
        offsetY = bitmapHeight - progressHeight;
        // Math.PI / 9 is 20 degrees, so the crest height is a quarter wave length times tan 20°,
        // e.g. waveWidth 400 gives 100 * 0.364 ≈ 36.4 px.
        waveAmplitude = (float) ((waveWidth / 4f) * Math.tan(Math.PI / 9d));
        currentLevel = progressHeight;
        maskBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);

        // The mask is the width of the progress bitmap, which can differ from the view width, so
        // it is centred horizontally.
        tubeX = (viewWidth - waveWidth) / 2;
        backgroundX = (viewWidth - backgroundBitmap.getWidth()) / 2;

        // Nine points spanning two wave lengths; every other point is a crest or trough control point
        waves = new ArrayList<WavePoint>();
        float waveWidth4 = waveWidth / 4f;
        for (int i = 0; i < 9; i++) {
            // With waveWidth 400 the x values run from -400 to 400 in steps of 100, so half the
            // points start left of the view.
            float x = i * waveWidth4 - waveWidth;
            float y = 0;
            // Points cycle baseline, crest (up), baseline, trough (down), so each wave length
            // holds one crest and one trough.
            switch (i % 4) {
                case 0:
                    y = offsetY + currentLevel;
                    break;
                case 1:
                    y = offsetY + currentLevel - waveAmplitude;
                    break;
                case 2:
                    y = offsetY + currentLevel;
                    break;
                case 3:
                    y = offsetY + currentLevel + waveAmplitude;
                    break;
            }
            WavePoint point = new WavePoint(x, y, x, y);
            waves.add(point);
        }
    }

    /**
     * originX is the unshifted x that advanceWave adds its shift to; x and y are what drawMask
     * reads.
     */
    final class WavePoint {
        public float x;
        public float y;
        public float originX;
        public float originY;

        public WavePoint(float x, float y, float originX, float originY) {
            this.originX = originX;
            this.originY = originY;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * One character of the label, placed by initLabels and drawn by dispatchDraw.
     */
    final class TextLabel {
        public Paint paint;
        public String text;
        public float x;
        public float y;
    }

    /**
     * Builds quadratic curves through the even points with the odd points as control points, then
     * closes the outline down to the bitmap bottom so the clip covers everything under the wave.
     */
    final void drawMask() {
        if (!destroyed) {
            clipPath.reset();
            clipPath.moveTo(waves.get(0).x, waves.get(0).y);
            int i = 0;
            for (; i < waves.size() - 2; i += 2) {
                clipPath.quadTo(waves.get(i + 1).x, waves.get(i + 1).y, waves.get(i + 2).x,
                        waves.get(i + 2).y);
            }
            // After the loop i is 8, the last point, so the outline drops straight down from the
            // right end and runs back along the bottom to x 0.
            clipPath.lineTo(waves.get(i).x, bitmapHeight);
            clipPath.lineTo(0, bitmapHeight);
            clipPath.close();
            // Clearing first stops a higher fill from an earlier frame from staying visible when
            // the level is redrawn.
            maskCanvas.drawPaint(clearPaint);
            // save/restore keeps the clip from narrowing the canvas for the next call.
            maskCanvas.save();
            maskCanvas.clipPath(clipPath);
            maskCanvas.drawBitmap(progressBitmap, 0, 0, bitmapPaint);
            maskCanvas.restore();
        }
    }

    // Shifts the wave one step to the right and reschedules itself every 10 ms
    @SuppressLint("NewApi")
    private void advanceWave() {
        if (!destroyed) {
            tick++;
            // E.g. tick 100 gives prog 0.5, shifting every point half a wave length to the right
            // of its origin.
            float prog = tick / 200;
            // At tick 200 a full-wave-length shift looks the same as no shift, because the pattern
            // repeats every waveWidth, so the points snap back to their origins and tick restarts.
            if (prog == 1) {
                float waveWidth4 = waveWidth / 4f;
                for (int i = 0; i < waves.size(); i++) {
                    WavePoint point = waves.get(i);
                    point.x = i * waveWidth4 - waveWidth;
                }
            } else {
                for (int i = 0; i < waves.size(); i++) {
                    WavePoint point = waves.get(i);
                    point.x = point.originX + waveWidth * prog;
                }
            }
            if (tick == 200) {
                tick = 0;
            }
            // One step stays pending, so a loop started again joins the running one.
            handler.removeMessages(0);
            // About 10 ms per step gives roughly 2 s per wave length; this moves points without
            // invalidating, so new positions show on the next draw requested elsewhere, such as by
            // the animators.
            handler.sendMessageDelayed(handler.obtainMessage(), 10);
        }
    }

    private void initLabels() {
        labels = new ArrayList<TextLabel>();
        float x = 0;
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;
        float fontLength = 0;
        // The label's character widths are summed first so the label can be centred.
        for (int i = 0; i < "资料完成度".length(); i++) {
            char c = "资料完成度".charAt(i);
            float[] widths = new float[1];
            String sc = String.valueOf(c);
            textPaint.getTextWidths(sc, widths);
            fontLength += widths[0];
        }
        // E.g. viewWidth 360 and fontLength 70 give a starting x of 145.
        x = (int) ((viewWidth - fontLength) / 2);
        for (int i = 0; i < "资料完成度".length(); i++) {
            char c = "资料完成度".charAt(i);
            float[] widths = new float[1];
            String sc = String.valueOf(c);
            textPaint.getTextWidths(sc, widths);
            TextLabel label = new TextLabel();
            label.paint = textPaint;
            label.text = sc;
            label.x = x;
            // fontHeight minus descent equals -ascent, so the top of each glyph sits 10 dp below
            // the tube bitmap.
            label.y = bitmapHeight + Utils.dip2px(context, 10) + fontHeight - fontMetrics.descent;
            x += widths[0];
            labels.add(label);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The mask is rebuilt on every frame; it is drawn first so the background and tube are
        // painted over it.
        drawMask();
        canvas.drawBitmap(maskBitmap, tubeX, 0, bitmapPaint);
        canvas.drawBitmap(backgroundBitmap, backgroundX, 0, bitmapPaint);
        canvas.drawBitmap(tubeBitmap, 0, 0, bitmapPaint);
        if (showText) {
            for (int i = 0; i < labels.size(); i++) {
                TextLabel label = labels.get(i);
                canvas.drawText(label.text, label.x, label.y, label.paint);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops drawMask and the advanceWave loop for good. The bitmaps recycled below are loaded
        // again by the next layout, since viewWidth goes back to 0.
        destroyed = true;
        // Cancelling stops the update callbacks that would keep calling invalidate after detach.
        if (riseAnimator != null && riseAnimator.isRunning()) {
            riseAnimator.cancel();
        }
        if (settleAnimator != null && settleAnimator.isRunning()) {
            settleAnimator.cancel();
        }
        if (progressBitmap != null && !progressBitmap.isRecycled()) {
            progressBitmap.recycle();
        }
        if (tubeBitmap != null && !tubeBitmap.isRecycled()) {
            tubeBitmap.recycle();
        }
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        viewWidth = 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on the first layout with a nonzero width after each attach.
        if (viewWidth == 0 && right - left > 0) {
            viewWidth = (right - left);
            viewHeight = (bottom - top);

            // Every image uses the scale that fits the tube drawable to the view width, e.g. view
            // 360 px and drawable 240 px give 1.5.
            Bitmap res = BitmapFactory.decodeResource(getResources(),
                                                      R.drawable.preferred_tube_num);
            int resWidth = res.getWidth();
            float scale = viewWidth / (float) resWidth;
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);

            tubeBitmap = Bitmap.createBitmap(res, 0, 0, res.getWidth(), res.getHeight(), matrix,
                                             true);
            // createBitmap can return the source itself when no scaling is needed, so the source
            // is recycled only when it is a separate bitmap.
            if (tubeBitmap != res) {
                res.recycle();
            }

            // The same matrix keeps the progress and background images at the same scale as the
            // tube, so they stay aligned.
            res = BitmapFactory.decodeResource(getResources(), R.drawable.preferred_tube_progress);
            progressBitmap = Bitmap.createBitmap(res, 0, 0, res.getWidth(), res.getHeight(), matrix,
                                                 true);
            if (progressBitmap != res) {
                res.recycle();
            }

            res = BitmapFactory.decodeResource(getResources(), R.drawable.preferred_tube_bg);
            backgroundBitmap = Bitmap.createBitmap(res, 0, 0, res.getWidth(), res.getHeight(),
                                                   matrix, true);
            if (backgroundBitmap != res) {
                res.recycle();
            }
            initWaves();
            initLabels();
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float fontHeight = fontMetrics.descent - fontMetrics.ascent;
            // Room for the tube, a 10 dp gap above and below the text, and one text line; the
            // labels are shown only if the view is taller than this.
            int contentHeight = (int) (bitmapHeight + Utils.dip2px(context, 10) * 2 + fontHeight);
            if (viewHeight > contentHeight) {
                showText = true;
            }

            new Thread() {

                @Override
                public void run() {
                    // The first scroll step runs 500 ms after layout; later steps reschedule
                    // themselves in advanceWave.
                    handler.sendMessageDelayed(handler.obtainMessage(), 500);
                }
            }.start();
        }
    }

    /**
     * Resets the wave to empty with the points at their unshifted x, then rises by toPercent of
     * progressHeight.
     */
    public void startAnimation(float toPercent) {
        currentLevel = progressHeight;
        for (int i = 0; i < waves.size(); i++) {
            WavePoint wavePoint = waves.get(i);
            float y = 0;
            switch (i % 4) {
                case 0:
                    y = offsetY + currentLevel;
                    break;
                case 1:
                    y = offsetY + currentLevel - waveAmplitude;
                    break;
                case 2:
                    y = offsetY + currentLevel;
                    break;
                case 3:
                    y = offsetY + currentLevel + waveAmplitude;
                    break;
            }
            wavePoint.x = wavePoint.originX;
            wavePoint.y = y;
        }
        startWaveAnimation(toPercent);
    }

    public void startAnimation(float fromPercent, float toPercent) {
        // E.g. progressHeight 300 and fromPercent 0.2 give level 240, so the first 60 px already
        // look filled.
        currentLevel = (int) (progressHeight * (1 - fromPercent));
        float ratio = toPercent - fromPercent;
        for (int i = 0; i < waves.size(); i++) {
            WavePoint wavePoint = waves.get(i);
            float y = 0;
            switch (i % 4) {
                case 0:
                    y = offsetY + currentLevel;
                    break;
                case 1:
                    y = offsetY + currentLevel - waveAmplitude;
                    break;
                case 2:
                    y = offsetY + currentLevel;
                    break;
                case 3:
                    y = offsetY + currentLevel + waveAmplitude;
                    break;
            }
            wavePoint.x = wavePoint.originX;
            wavePoint.y = y;
        }
        startWaveAnimation(ratio);
    }

    @SuppressLint("NewApi")
    private void startWaveAnimation(float ratio) {
        // Starts the scroll loop, or joins a running one, before the rise begins.
        advanceWave();
        // E.g. ratio 0.6 gives 3000 ms, while ratio 0.3 gives 1500 ms doubled to 3000 ms.
        int duration = (int) (5000.0 * ratio);
        if (ratio < 0.5f) {
            duration *= 2;
        }
        final int riseDistance = (int) (progressHeight * ratio);
        riseAnimator = ValueAnimator.ofFloat(0, 1);
        riseAnimator.setDuration(duration);
        riseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (Float) animation.getAnimatedValue();
                // Level moves from currentLevel to currentLevel - riseDistance, e.g. 300 to 180
                // for riseDistance 120.
                int level = (int) (currentLevel - riseDistance * (v));
                // The crest height shrinks linearly to 80% at the end of the rise, e.g. 36.4 to
                // about 29.1 px.
                float amplitude = waveAmplitude * (1 - v / 5);
                for (int i = 0; i < waves.size(); i++) {
                    float y = 0;
                    switch (i % 4) {
                        case 0:
                            y = offsetY + level;
                            break;
                        case 1:
                            y = offsetY + level - amplitude;
                            break;
                        case 2:
                            y = offsetY + level;
                            break;
                        case 3:
                            y = offsetY + level + amplitude;
                            break;
                    }
                    waves.get(i).y = y;
                }
                drawMask();
                invalidate();
                // The animator delivers its end value 1 on the final frame, so the settle
                // animation starts once.
                if (v == 1) {
                    // Once the level is reached, let the remaining wave flatten out
                    settleAnimator = ValueAnimator.ofFloat(0, 1);
                    settleAnimator.setDuration(3000);
                    settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float v = (Float) animation.getAnimatedValue();
                            // Starts from the rise's final crest height and eases it to 0 at the
                            // same level, leaving a flat surface.
                            float settleAmplitude = amplitude * (1 - v);
                            for (int i = 0; i < waves.size(); i++) {
                                float y = 0;
                                switch (i % 4) {
                                    case 0:
                                        y = offsetY + level;
                                        break;
                                    case 1:
                                        y = offsetY - settleAmplitude + level;
                                        break;
                                    case 2:
                                        y = offsetY + level;
                                        break;
                                    case 3:
                                        y = offsetY + settleAmplitude + level;
                                        break;
                                }
                                waves.get(i).y = y;
                            }
                            drawMask();
                            invalidate();
                        }
                    });
                    settleAnimator.setInterpolator(new DecelerateInterpolator());
                    settleAnimator.start();
                }
            }
        });
        riseAnimator.start();
    }
}
