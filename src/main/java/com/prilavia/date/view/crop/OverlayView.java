package com.prilavia.date.view.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.prilavia.date.R;

/**
 * Drawn over the crop image: dims everything outside the crop rectangle (or the oval inside it),
 * and draws the rectangle's frame and a grid. The rectangle is CropImageView's, from the same view
 * size and aspect ratio.
 */
public class OverlayView extends View {

	private float targetAspectRatio;
	private final RectF cropRect = new RectF();
	private final Path ovalPath = new Path();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int dimmedColor;
	private boolean ovalDimmedLayer = false;
	private boolean showCropFrame = true;
	private boolean showCropGrid = true;
	private int cropGridRowCount = 2;
	private int cropGridColumnCount = 2;

	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStyle(Paint.Style.STROKE);
	}

	/** Reads the colours and stroke widths, defaulting to the ucrop_* colour and dimen resources. */
	public void processStyledAttributes(TypedArray a) {
		dimmedColor = a.getColor(R.styleable.ucrop_UCropView_ucrop_dimmed_color,
				getResources().getColor(R.color.ucrop_color_default_dimmed));
		framePaint.setColor(a.getColor(R.styleable.ucrop_UCropView_ucrop_frame_color,
				getResources().getColor(R.color.ucrop_color_default_crop_frame)));
		framePaint.setStrokeWidth(a.getDimensionPixelSize(R.styleable.ucrop_UCropView_ucrop_frame_stroke_size,
				getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width)));
		gridPaint.setColor(a.getColor(R.styleable.ucrop_UCropView_ucrop_grid_color,
				getResources().getColor(R.color.ucrop_color_default_crop_grid)));
		gridPaint.setStrokeWidth(a.getDimensionPixelSize(R.styleable.ucrop_UCropView_ucrop_grid_stroke_size,
				getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width)));
	}

	public void setTargetAspectRatio(float targetAspectRatio) {
		this.targetAspectRatio = targetAspectRatio;
		updateCropRect();
	}

	public void setDimmedColor(int dimmedColor) {
		this.dimmedColor = dimmedColor;
	}

	public void setOvalDimmedLayer(boolean ovalDimmedLayer) {
		this.ovalDimmedLayer = ovalDimmedLayer;
	}

	public void setShowCropFrame(boolean showCropFrame) {
		this.showCropFrame = showCropFrame;
	}

	public void setCropFrameColor(int color) {
		framePaint.setColor(color);
	}

	public void setCropFrameStrokeWidth(int width) {
		framePaint.setStrokeWidth(width);
	}

	public void setShowCropGrid(boolean showCropGrid) {
		this.showCropGrid = showCropGrid;
	}

	public void setCropGridRowCount(int count) {
		this.cropGridRowCount = count;
	}

	public void setCropGridColumnCount(int count) {
		this.cropGridColumnCount = count;
	}

	public void setCropGridColor(int color) {
		gridPaint.setColor(color);
	}

	public void setCropGridStrokeWidth(int width) {
		gridPaint.setStrokeWidth(width);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateCropRect();
	}

	private void updateCropRect() {
		if (targetAspectRatio <= 0 || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		cropRect.set(CropImageView.cropRectFor(getWidth(), getHeight(), targetAspectRatio));
		ovalPath.reset();
		ovalPath.addOval(cropRect, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cropRect.isEmpty()) {
			return;
		}
		canvas.save();
		if (ovalDimmedLayer) {
			canvas.clipPath(ovalPath, Region.Op.DIFFERENCE);
		} else {
			canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
		}
		canvas.drawColor(dimmedColor);
		canvas.restore();

		if (showCropGrid) {
			for (int i = 1; i <= cropGridRowCount; i++) {
				float y = cropRect.top + cropRect.height() * i / (cropGridRowCount + 1);
				canvas.drawLine(cropRect.left, y, cropRect.right, y, gridPaint);
			}
			for (int i = 1; i <= cropGridColumnCount; i++) {
				float x = cropRect.left + cropRect.width() * i / (cropGridColumnCount + 1);
				canvas.drawLine(x, cropRect.top, x, cropRect.bottom, gridPaint);
			}
		}
		if (showCropFrame) {
			canvas.drawRect(cropRect, framePaint);
		}
	}
}
