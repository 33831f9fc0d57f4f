/*
 * Builds a compound crop view by inflating a layout that holds a GestureCropImageView and an
 * OverlayView, then linking them. When the image view reports a new crop aspect ratio, the overlay
 * takes it as its target ratio and redraws. Both children read their settings from the same
 * ucrop_UCropView styled attributes, which are recycled once both have processed them.
 */
package com.prilavia.date.view.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.prilavia.date.R;

/**
 * Compound View that wraps {@link GestureCropImageView} and {@link OverlayView}.
 */
public class UCropView extends FrameLayout {

    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;

    public UCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
        // so the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.layout_ucrop_view, this, true);

        cropImageView = (GestureCropImageView) findViewById(R.id.image_view_crop);
        overlayView = (OverlayView) findViewById(R.id.view_overlay);

        cropImageView.setCropBoundsChangeListener(new CropImageView.CropBoundsChangeListener() {
            @Override
            public void onCropAspectRatioChanged(float aspectRatio) {
                if (overlayView != null) {
                    overlayView.setTargetAspectRatio(aspectRatio);
                    overlayView.postInvalidate();
                }
            }
        });

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ucrop_UCropView);
        // The array must stay valid until both children have read it, so recycle comes only after
        // the second call.
        overlayView.processStyledAttributes(array);
        cropImageView.processStyledAttributes(array);
        array.recycle();

    }

    /**
     * Returning false tells the framework this view does not scroll, so presses on its children
     * show at once instead of after a delay.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @NonNull
    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    @NonNull
    public OverlayView getOverlayView() {
        return overlayView;
    }

}
