/*
 * An animation that leaves the view untouched and instead reports its progress, shaped by an
 * accelerate-decelerate curve, to a listener on every frame. The constructor sets the duration
 * from length and one repeat, so the animation plays twice.
 */
package com.prilavia.date.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 
 * @ClassName AccelerateAnimation
 * @Description 匀加速减速的动画
 * 
 */
public final class AccelerateAnimation extends Animation {
    public int offset;
    public int count;
    public ProgressListener listener;

    public AccelerateAnimation(ProgressListener listener, int offset, int count, int length) {
        this.listener = listener;
        this.offset = offset;
        this.count = count;
        setInterpolator(new AccelerateDecelerateInterpolator());
        setDuration(length);
        // With one repeat and the default restart mode, progress runs from 0 to 1 twice, so end()
        // can fire once on each pass.
        setRepeatCount(1);
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        // At a quarter of the duration, the accelerate-decelerate curve gives cos(1.25π)/2+0.5 ≈
        // 0.146, and at half the duration it gives exactly 0.5. The listener is called on every
        // frame and is never null-checked.
        listener.progress(interpolatedTime);
        if(interpolatedTime == 1) {
            listener.end();
        }
    }

    /**
     * 
     * @ClassName AccelerateAnimation
     * @Description 用于实现动画循环与结束回调
     * 
     */
    public interface ProgressListener {
        /**
         * 
         * @param interpolatedTime 0~1
         * @Function AccelerateAnimation
         */
        public void progress(float interpolatedTime);

        /**
         * 结束回调
         * 
         * @Function AccelerateAnimation
         */
        public void end();

    }
}
