package com.prilavia.date.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that rotates the view on the Y axis between two specified angles.
 * This animation also adds a translation on the Z axis (depth) to improve the effect.
 */
public final class FlipAnimation extends Animation {
    private float fromDegrees;
    private float toDegrees;
    private int pivotX;
    private int pivotY;
    private Camera camera;
    private FlipListener listener;

    private int depth;

    /**
     * Creates a new 3D rotation on the Y axis with the Z axis translation.
     * The depth of the Z axis translation is taken from the X center.
     * 
     * @param fromDegrees the start angle of the 3D rotation
     * @param toDegrees the end angle of the 3D rotation
     * @param centerX the X center of the 3D rotation
     * @param centerY the Y center of the 3D rotation
     * @param length the duration of the animation in milliseconds
     * @param listener the callback for the animation progress and end
     */
    public FlipAnimation(float fromDegrees, float toDegrees, int centerX, int centerY, int length, FlipListener listener) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = centerX;
        this.pivotY = centerY;
        this.listener = listener;
        // The Z push depth equals centerX, so it peaks at centerX / 2 mid-animation. For example,
        // centerX 200 pushes the view 100 units away at t = 0.5.
        this.depth = centerX;
        camera = new Camera();
        setDuration(length);
        // One repeat means the rotation plays twice, so cycle() and cycleEnd() are called on both
        // passes.
        setRepeatCount(1);
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        listener.cycle(interpolatedTime);
        // cycleEnd() fires only when interpolatedTime is exactly 1, once per pass.
        if(interpolatedTime == 1) {
            listener.cycleEnd();
        }
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = transformation.getMatrix();
        // Past halfway the angle drops by 180, so the far side faces the viewer unmirrored. For
        // example, 0 to 180 at t = 0.6 gives 108, which becomes -72.
        if(interpolatedTime > 0.5F) {
            degrees -= 180F;
        }
        // save() and restore() keep each frame's translate and rotate from adding up on the shared
        // Camera.
        camera.save();
        // Moves away from the viewer up to the middle of the animation, then back
        float translateZ = (0.5F - Math.abs(interpolatedTime - 0.5F)) * depth;
        camera.translate(0.0F, 0.0F, translateZ);

        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Shifting the matrix to the origin and back makes the rotation pivot on (pivotX,
        // pivotY) instead of the view's top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }

    /**
     * 
     * @ClassName FlipAnimation
     * @Description 用于实现Flip动画循环与结束回调，看需求实现
     * 
     */
    public interface FlipListener {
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
