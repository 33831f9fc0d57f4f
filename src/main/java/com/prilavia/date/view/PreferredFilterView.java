/*
 * Draws an animated card on a transparent SurfaceView placed on top of the window: a background,
 * three filter images crossfading in turn, a ring image spinning about the centre, and a round
 * avatar over a grey disc. surfaceCreated makes the render thread, surfaceChanged sizes and
 * decodes or reuses the bitmaps and starts that thread, and surfaceDestroyed stops and joins it.
 * Each frame is composed off screen in composedBitmap and then copied to the surface, at up to 20
 * frames a second. The decoded bitmaps are kept in the application's bitmapList so that later
 * instances reuse them. The avatar comes from BitmapCache2, and headBitmap is drawn while no photo
 * is available.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.image.BitmapCache2;
import com.prilavia.date.image.BitmapTask.LoadCallback;

import java.util.ArrayList;
import java.util.Date;

/**
 * 擦亮双眼主界面滤镜动画
 */
public class PreferredFilterView extends SurfaceView implements
        SurfaceHolder.Callback, LoadCallback {
    /**
     * Kept from init for the BitmapCache2.getInstance calls.
     */
    private Context hostContext;
    /**
     * Made anew in each surfaceCreated because a Thread can be started only once; surfaceChanged
     * starts it and surfaceDestroyed stops it.
     */
    private RenderThread renderThread;

    /**
     * Reused by the render thread and reset at the start of each frame's ring transform.
     */
    private Matrix rotationMatrix;

    private Paint bitmapPaint;
    private Paint clearPaint;
    /**
     * The render thread rewrites the alpha of both paints every frame: fadeInPaint carries the
     * incoming filter layer and fadeOutPaint the outgoing one.
     */
    private Paint fadeInPaint, fadeOutPaint;
    /**
     * Same grey as the surface fill, so the disc behind the avatar blends with the surround.
     */
    private Paint circlePaint;

    /**
     * Off-screen ARGB_8888 frame the render thread builds each pass and then copies to the
     * surface.
     */
    private Bitmap composedBitmap;
    private Bitmap filterBitmap1, filterBitmap2, filterBitmap3;
    /**
     * filterBitmap holds the incoming filter image and layerBitmap the outgoing one; both are
     * cleared and repainted whenever fadeStep wraps to 0.
     */
    private Bitmap filterBitmap, layerBitmap;
    /**
     * avatarBitmap is the same object as headBitmap until a photo is scaled into a bitmap of its
     * own; onDetachedFromWindow tells them apart by reference.
     */
    private Bitmap headBitmap, avatarBitmap;
    private Bitmap backgroundBitmap;
    private Bitmap progressBitmap;

    private Canvas composedCanvas;
    private Canvas filterCanvas, layerCanvas;

    /**
     * Stays null when the user has no main photo, and then no photo load is requested.
     */
    private String mainPhotoUrl;

    /**
     * Chooses which filter pair the next crossfade uses; it is taken mod 3 and then incremented at
     * each crossfade start, and it is kept across render threads of the same view.
     */
    private int frameIndex;

    /**
     * Centre of the frame, used as the ring's rotation pivot.
     */
    private int pivotX, pivotY;

    /**
     * Both are set to the same value, so the composed frame is square.
     */
    private int bitmapSize, frameSize;
    /**
     * Pixel sizes: padding and ringWidth are set in init, the rest in surfaceChanged.
     */
    private int padding, ringWidth, headSize, avatarSize, progressSize;
    private int surfaceWidth, surfaceHeight;

    public PreferredFilterView(Context context) {
        super(context);
        init(context);
    }

    public PreferredFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PreferredFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * A bounds-only decode fills outWidth without allocating pixels, and the integer quotient
     * becomes the sample size, e.g. outWidth 1500 and dstWidth 700 give 2. An image narrower than
     * the target gives 0, which becomes 1. inJustDecodeBounds is left true; decodeScaledBitmap
     * sets it back to false.
     */
    private int calculateSampleSize(int resId, int dstWidth,
                                    BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);
        int sampleSize = options.outWidth / dstWidth;
        return sampleSize <= 0 ? 1 : sampleSize;
    }

    /**
     * Decodes with the sample size already in options, then applies the matrix with filtering.
     * createBitmap can hand back the source itself when the matrix changes nothing, so the
     * intermediate is recycled only when a new bitmap came back.
     */
    private Bitmap decodeScaledBitmap(BitmapFactory.Options options,
                                      Matrix matrix, int resId) {
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeResource(getResources(), resId, options);
        Bitmap scaled = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(),
                decoded.getHeight(), matrix, true);
        if (scaled != decoded)
            decoded.recycle();

        return scaled;
    }

    /**
     * Uniform scale that maps the source width onto the target width, e.g. 750 to 700 gives about
     * 0.933; heights follow the same ratio.
     */
    private static Matrix createScaleMatrix(int srcSizeW, int dstSizeW) {
        float scale = ((float) dstSizeW) / srcSizeW;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scale, scale);

        return scaleMatrix;
    }

    private void init(Context context) {
        hostContext = context;
        // The surface is drawn above the window, and TRANSPARENT gives it a pixel format with
        // alpha.
        setZOrderOnTop(true);
        SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // On a 720 px wide screen the factor is 720*0.15/1080 + 0.85 = 0.95, so density 2 becomes
        // 1.9, giving padding 38 and ringWidth 9 after the int casts; at 1080 px or wider the
        // factor is 1.
        float density = dm.density;
        int maxWidth = 1080;
        int width = (dm.widthPixels > maxWidth ? maxWidth : dm.widthPixels);
        // 按屏幕宽度缩放，最大按1080计算
        density *= (width * 0.15f / maxWidth + 0.85f);

        padding = (int) (density * 20);
        ringWidth = (int) (density * 5);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        fadeInPaint = new Paint();
        fadeInPaint.setAntiAlias(true);

        fadeOutPaint = new Paint();
        fadeOutPaint.setAntiAlias(true);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.rgb(238, 238, 238));

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);

        rotationMatrix = new Matrix();

        // Reads the signed-in user's data, so the application's user info and its result must be
        // set before this view is built.
        this.mainPhotoUrl = PrilaviaDateApplication.getInstance().getUser_info()
                .getResult().getMainPhoto();

        // Type 6 here must match the type that loadBitmap is called with and the type that
        // loadSuccess checks. A member without a main photo keeps null: headBitmap stands in.
        if (mainPhotoUrl != null)
            mainPhotoUrl = BitmapCache2.getInstance(hostContext).dealUrl(
                    mainPhotoUrl, 6);
    }

    /**
     * Scales the photo to avatarSize wide and keeps its aspect ratio, e.g. 600 px wide with
     * avatarSize 305 gives a scale of about 0.508. avatarSize comes from surfaceChanged.
     */
    private void scaleAvatar(Bitmap bitmap) {
        Matrix matrix = new Matrix();

        float scale = ((float) avatarSize) / bitmap.getWidth();
        matrix.postScale(scale, scale);

        avatarBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    @SuppressLint("HandlerLeak")
    private Handler hideHandler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            setVisibility(View.GONE);
        }

        ;
    };

    /**
     * Draws frames until stopThread is called; one pass of the loop makes one frame.
     */
    final class RenderThread extends Thread {
        SurfaceHolder holder;
        /**
         * Written on the UI thread by stopThread and read by this loop, hence volatile.
         */
        volatile boolean stopRequested;

        public RenderThread(SurfaceHolder holder) {
            this.holder = holder;
            stopRequested = false;
        }

        @Override
        public final void run() {
            super.run();
            int fadeStep = 0;
            int rotateStep = 0;
            // fadeStep runs from 0 to 30 inclusive, so one crossfade lasts 31 frames, about 1.55 s. rotateStep
            // runs from 0 to 80, so one turn lasts about 4 s.
            final int stages = 30;
            final int ROTATE_STAGES = 80;

            // An exception in a frame is printed and the loop goes on, so stopRequested is the
            // only way out.
            while (!stopRequested) {
                try {
                    Date frameStart = new Date();
                    Canvas c = null;

                    // loadSuccess locks getHolder(), the same holder this thread was given, so
                    // avatarBitmap cannot be swapped while a frame is being composed.
                    synchronized (holder) {
                        float ratio = (float) fadeStep / stages;

                        float rotation = ((float) rotateStep) / ROTATE_STAGES;

                        // This holds only when fadeStep is 0. frameIndex 0 fades image 1 into 2, 1
                        // fades 2 into 3 and 2 fades 3 into 1. Both layers are cleared first
                        // because drawBitmap blends over what is already there.
                        if (ratio == 0.0f) {
                            frameIndex = frameIndex % 3;
                            filterCanvas.drawPaint(clearPaint);
                            layerCanvas.drawPaint(clearPaint);
                            switch (frameIndex) {
                                case 0:
                                    filterCanvas.drawBitmap(filterBitmap2, 0, 0,
                                            bitmapPaint);
                                    layerCanvas.drawBitmap(filterBitmap1, 0, 0,
                                            bitmapPaint);
                                    break;
                                case 1:
                                    filterCanvas.drawBitmap(filterBitmap3, 0, 0,
                                            bitmapPaint);
                                    layerCanvas.drawBitmap(filterBitmap2, 0, 0,
                                            bitmapPaint);
                                    break;
                                case 2:
                                    filterCanvas.drawBitmap(filterBitmap1, 0, 0,
                                            bitmapPaint);
                                    layerCanvas.drawBitmap(filterBitmap3, 0, 0,
                                            bitmapPaint);
                                    break;
                                default:
                                    break;
                            }
                            frameIndex++;
                        }

                        // The background is drawn opaque, the old layer at 255*(1-ratio) and the
                        // new one at 255*ratio. For example, at fadeStep = 15 both are drawn at about
                        // 127.
                        composedCanvas.drawPaint(clearPaint);
                        fadeInPaint.setAlpha((int) (255 * ratio));
                        fadeOutPaint.setAlpha((int) (255 * (1.0f - ratio)));
                        composedCanvas.drawBitmap(backgroundBitmap, 0, 0,
                                bitmapPaint);
                        composedCanvas.drawBitmap(layerBitmap, 0, 0,
                                fadeOutPaint);
                        composedCanvas.drawBitmap(filterBitmap, 0, 0,
                                fadeInPaint);

                        // The translate puts the ring image's left edge on the frame centre
                        // (frameSize - progressSize = frameSize/2), and the rotate spins it about
                        // that centre. For example, rotateStep = 40 turns it 180 degrees.
                        rotationMatrix.reset();
                        rotationMatrix
                                .postTranslate(frameSize - progressSize, 0.0f);
                        rotationMatrix.postRotate(rotation * 360.0f, pivotX,
                                pivotY);
                        composedCanvas.drawBitmap(progressBitmap,
                                rotationMatrix, bitmapPaint);

                        // The disc has radius headSize/2, and the avatar is ringWidth narrower, so
                        // a square avatar leaves a grey rim ringWidth/2 wide; e.g. 320 and 305
                        // leave 7.5 px.
                        composedCanvas.drawCircle(frameSize / 2,
                                frameSize / 2, headSize / 2, circlePaint);

                        // The avatar is centred by its own size, so a photo that is not square is
                        // still centred.
                        composedCanvas.drawBitmap(avatarBitmap,
                                (frameSize - avatarBitmap.getWidth()) / 2,
                                (frameSize - avatarBitmap.getHeight()) / 2,
                                bitmapPaint);

                        // The whole surface is filled grey, then the frame goes padding in from
                        // the left and is centred vertically, e.g. surfaceHeight 1400 and
                        // bitmapSize 960 put it at y 220.
                        c = holder.lockCanvas();
                        c.drawColor(Color.rgb(238, 238, 238));
                        c.drawBitmap(composedBitmap, padding,
                                (surfaceHeight - bitmapSize) / 2, bitmapPaint);
                    }

                    Date frameEnd = new Date();
                    long ellapsed = frameEnd.getTime() - frameStart.getTime();

                    // The budget is 50 ms a frame: 12 ms of drawing leaves a 38 ms sleep, and 70
                    // ms leaves none.
                    long delta = 1000 / 20 - ellapsed;
                    sleep(Math.max(0, delta));

                    if (++fadeStep > stages) {
                        fadeStep = 0;
                    }

                    if (++rotateStep > ROTATE_STAGES) {
                        rotateStep = 0;
                    }

                    // The canvas is posted after the sleep and the counter steps, outside the
                    // holder lock.
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        public final void stopThread() {
            stopRequested = true;
        }

    }

    /**
     * No-op on failure, so the head image stays in place of the avatar.
     */
    @Override
    public void loadFail(String url, int type) {
    }

    @Override
    public void loadSuccess(String url, int type, Bitmap bitmap) {
        synchronized (getHolder()) {
            // The url is compared with == (reference identity), not equals, and only type 6, the
            // type the load was requested with, replaces the avatar.
            if (url == mainPhotoUrl && type == 6)
                scaleAvatar(bitmap);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 释放资源
        // 主界面图片
        if (avatarBitmap != null && avatarBitmap != headBitmap
                && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
        }
    }

    /**
     * 显示界面
     */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏界面
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // A later surfaceChanged while the thread runs is ignored, and the sizes from the first
        // call are kept.
        if (width > 0) {
            if (!renderThread.isAlive()) {
                surfaceWidth = width;
                surfaceHeight = height;

                // For example a 1080 px surface with padding 60 gives frameSize 960, pivot 480,
                // headSize 320, progressSize 480 and, with ringWidth 15, avatarSize 305.
                bitmapSize = frameSize = surfaceWidth - padding * 2;

                pivotX = pivotY = frameSize / 2;

                // 其他初始化工作
                headSize = frameSize / 3;
                avatarSize = headSize - ringWidth;
                progressSize = frameSize / 2;

                PrilaviaDateApplication application = PrilaviaDateApplication
                        .getInstance();
                // Only the first instance in the process decodes the bitmaps; later ones take them
                // from bitmapList at the sizes they were first built with.
                if (application.bitmapList == null) {
                    composedBitmap = Bitmap.createBitmap(frameSize, bitmapSize,
                            Bitmap.Config.ARGB_8888);
                    composedCanvas = new Canvas(composedBitmap);

                    filterBitmap = Bitmap.createBitmap(frameSize, bitmapSize,
                            Bitmap.Config.ARGB_4444);
                    filterCanvas = new Canvas(filterBitmap);

                    layerBitmap = Bitmap.createBitmap(frameSize, bitmapSize,
                            Bitmap.Config.ARGB_4444);
                    layerCanvas = new Canvas(layerBitmap);

                    // 背景图片
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = calculateSampleSize(
                            R.drawable.preferred_filter_bg, frameSize, options);
                    // A second bounds-only decode, now with the sample size set, gives the sampled
                    // width, so the matrix scales only the remainder, e.g. 1500 sampled by 2 to
                    // 750, then scaled by 700/750.
                    BitmapFactory.decodeResource(getResources(),
                            R.drawable.preferred_filter_bg, options);
                    Matrix scaleMatrix = createScaleMatrix(options.outWidth,
                            frameSize);

                    backgroundBitmap = decodeScaledBitmap(options, scaleMatrix,
                            R.drawable.preferred_filter_bg);

                    // 滤镜图片
                    filterBitmap1 = decodeScaledBitmap(options, scaleMatrix,
                            R.drawable.preferred_filter_1);
                    filterBitmap2 = decodeScaledBitmap(options, scaleMatrix,
                            R.drawable.preferred_filter_2);
                    filterBitmap3 = decodeScaledBitmap(options, scaleMatrix,
                            R.drawable.preferred_filter_3);

                    // 头像光环
                    BitmapFactory.Options headOptions = new BitmapFactory.Options();
                    headOptions.inSampleSize = calculateSampleSize(
                            R.drawable.preferred_filter_head, headSize,
                            headOptions);
                    BitmapFactory.decodeResource(getResources(),
                            R.drawable.preferred_filter_head, headOptions);
                    Matrix matrix = createScaleMatrix(headOptions.outWidth,
                            headSize);

                    headBitmap = decodeScaledBitmap(headOptions, matrix,
                            R.drawable.preferred_filter_head);

                    // 进度条光环
                    BitmapFactory.Options progressOptions = new BitmapFactory.Options();
                    progressOptions.inSampleSize = calculateSampleSize(
                            R.drawable.preferred_filter_progress, progressSize,
                            progressOptions);
                    BitmapFactory.decodeResource(getResources(),
                            R.drawable.preferred_filter_progress,
                            progressOptions);
                    Matrix progressMatrix = createScaleMatrix(
                            progressOptions.outWidth, progressSize);

                    progressBitmap = decodeScaledBitmap(progressOptions,
                            progressMatrix, R.drawable.preferred_filter_progress);

                    filterCanvas.drawBitmap(filterBitmap3, 0, 0, bitmapPaint);
                    layerCanvas.drawBitmap(filterBitmap1, 0, 0, bitmapPaint);

                    // The else branch reads these entries back by index, so this order is fixed: 0
                    // background, 1 to 3 filters, 4 head, 5 ring, 6 filter layer, 7 outgoing
                    // layer, 8 composed frame.
                    application.bitmapList = new ArrayList<Bitmap>();
                    application.bitmapList.add(backgroundBitmap);
                    application.bitmapList.add(filterBitmap1);
                    application.bitmapList.add(filterBitmap2);
                    application.bitmapList.add(filterBitmap3);
                    application.bitmapList.add(headBitmap);
                    application.bitmapList.add(progressBitmap);
                    application.bitmapList.add(filterBitmap);
                    application.bitmapList.add(layerBitmap);
                    application.bitmapList.add(composedBitmap);
                }
                // 非第一次
                else {
                    // 初始化
                    composedBitmap = application.bitmapList.get(8);
                    composedCanvas = new Canvas(composedBitmap);

                    filterBitmap = application.bitmapList.get(6);
                    filterCanvas = new Canvas(filterBitmap);

                    layerBitmap = application.bitmapList.get(7);
                    layerCanvas = new Canvas(layerBitmap);

                    backgroundBitmap = application.bitmapList.get(0);
                    filterBitmap1 = application.bitmapList.get(1);
                    filterBitmap2 = application.bitmapList.get(2);
                    filterBitmap3 = application.bitmapList.get(3);
                    headBitmap = application.bitmapList.get(4);
                    progressBitmap = application.bitmapList.get(5);

                    filterCanvas.drawBitmap(filterBitmap3, 0, 0, bitmapPaint);
                    layerCanvas.drawBitmap(filterBitmap1, 0, 0, bitmapPaint);

                }

                {
                    Bitmap bitmap = null;

                    if (mainPhotoUrl != null) {
                        // When loadBitmap returns a bitmap it is scaled at once; otherwise
                        // headBitmap is shown, and loadSuccess can replace it later.
                        bitmap = BitmapCache2.getInstance(hostContext)
                                .loadBitmap(0, mainPhotoUrl,
                                        6, this);
                    }

                    if (bitmap != null) {
                        scaleAvatar(bitmap);
                    } else {
                        avatarBitmap = headBitmap;
                    }
                }

                // Starts drawing only after every bitmap and size is set, because the loop uses
                // them all without checks.
                renderThread.start();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only builds the thread; surfaceChanged supplies the sizes before starting it.
        renderThread = new RenderThread(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Waits for the thread to finish its current frame.
        renderThread.stopThread();
        try {
            renderThread.join();
        } catch (InterruptedException e) {
            // Puts the interrupt flag back so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

}
