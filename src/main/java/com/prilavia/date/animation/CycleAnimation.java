package com.prilavia.date.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that does not transform the view but reports its progress to a listener.
 */
public final class CycleAnimation extends Animation {
    /**
     * Must be non-null; it is called on every frame with no check.
     */
    private CycleListener listener;

    /**
     * Creates a new animation that reports its progress.
     * 
     * @param listener the callback for the animation progress and end
     * @param length the duration of the animation in milliseconds
     */
    public CycleAnimation(CycleListener listener, int length) {
        this.listener = listener;
        // No repeat count is set, so the animation plays once and cycleEnd() is called at most
        // once.
        setDuration(length);
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        listener.cycle(interpolatedTime);
        // Exact comparison: the end callback depends on the final frame reporting exactly 1.
        if(interpolatedTime == 1) {
            listener.cycleEnd();
        }
    }

    /**
     * 
     * @ClassName CycleAnimation
     * @Description 用于实现动画循环与结束回调
     * 
     */
    public interface CycleListener {
        /**
         * 
         * @param interpolatedTime 0~1，中途0.5
         */
        public void cycle(float interpolatedTime);

        /**
         * 结束回调
         */
        public void cycleEnd();

    }
}
