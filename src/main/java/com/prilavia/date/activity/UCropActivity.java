/*
 * Runs an image-crop screen. onCreate sets the layout, setupViews wires the crop view and the two
 * buttons, and processIntent then reads the input and output URIs and all options from intent
 * extras before loading the image. setupViews must run first, because parseOptions configures
 * cropImageView and overlayView. Pressing done crops on the UI thread, then a worker thread
 * compresses the bitmap into the output URI. The worker reports through handler with message 0 for
 * success or 1 for failure, and the handler dismisses the progress dialog, sets the result and
 * finishes.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.view.crop.GestureCropImageView;
import com.prilavia.date.view.crop.OverlayView;
import com.prilavia.date.view.crop.TransformImageView;
import com.prilavia.date.view.crop.UCropView;
import com.prilavia.date.view.crop.util.StreamCloser;

import java.io.OutputStream;

public class UCropActivity extends BaseActivity{
	/**
	 * Used when the intent carries no compression format name.
	 */
	public static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.JPEG;

	/**
	 * 图片输出格式
	 */
	private Bitmap.CompressFormat compressFormat = DEFAULT_FORMAT;

	/**
	 * Passed to Bitmap.compress, which takes 0 to 100. The CompressionQuality extra overwrites it,
	 * falling back to the same 90.
	 */
	private int compressQuality = 90;

	/**
	 * Replaced only by an AllowedGestures extra of exactly three entries.
	 */
	private int[] allowedGestures = new int[]{1, 2, 3};

	private ImageView cancelView;

	private ImageView doneView;

	private UCropView cropView;

	private GestureCropImageView cropImageView;

	private OverlayView overlayView;

	/**
	 * Destination that cropAndSave writes into; processIntent sets it before any crop can start.
	 */
	private Uri outputUri;

	/**
	 * Shown while the worker thread saves; the handler dismisses it on either outcome.
	 */
	private PrilaviaProgressDialog.Builder progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupViews can find its views.
		setContentView(R.layout.layout_ucrop);
		final Intent intent = getIntent();
		initRootLayout(R.id.parent_ll);
		setupViews();
		processIntent(intent);
	}

	@Override
	protected void onStop() {
		// Stops any crop-view animations while the screen is hidden.
		super.onStop();
		if (cropImageView != null) {
			cropImageView.cancelAllAnimations();
		}
	}
	private void setupViews() {
		progressDialog = new PrilaviaProgressDialog.Builder(context);
		cancelView = (ImageView) findViewById(R.id.ucrop_cross_iv);
		doneView = (ImageView) findViewById(R.id.ucrop_done_iv);

		cropView = (UCropView) findViewById(R.id.ucrop_ucv);
		cropImageView = cropView.getCropImageView();
		overlayView = cropView.getOverlayView();

		// On load success the listener makes the crop view visible; on load failure it returns an
		// error and finishes.
		cropImageView.setTransformImageListener(transformListener);

		// Only scaling is enabled; rotation stays off whatever the intent asks.
		cropImageView.setScaleEnabled(true);
		cropImageView.setRotateEnabled(false);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		doneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropAndSave();
			}
		});

	}

	/**
	 * 初始化
	 * @param intent
	 */
	private void processIntent(@NonNull Intent intent) {
		Uri inputUri = intent.getParcelableExtra("com.prilavia.date.InputUri");
		outputUri = intent.getParcelableExtra("com.prilavia.date.OutputUri");
		// parseOptions runs before setImageUri, so settings such as the maximum bitmap size are
		// applied before the image is loaded.
		parseOptions(intent);
		// Both URIs are required; if either is missing, the activity sets an error result and
		// finishes.
		if (inputUri != null && outputUri != null) {
			try {
				cropImageView.setImageUri(inputUri);
			} catch (Exception e){
				android.util.Log.i("jdoe", "setImageUri>>e:" + e.toString());
				returnError("图片剪裁异常");
				// finish() does not return from this method, so the aspect-ratio and size extras
				// below are still read.
				finish();
			}
		} else {
			android.util.Log.i("jdoe", "inputUri != null || mOutputUri != null");
			returnError("图片剪裁异常");
			finish();
		}
		// Applied only when the flag extra is true. For example, X=16 and Y=9 give 1.777...; if
		// either value is not positive, 0 is passed instead.
		if (intent.getBooleanExtra("com.prilavia.date.AspectRatioSet", false)) {
			float aspectRatioX = intent.getFloatExtra("com.prilavia.date.AspectRatioX", 0);
			float aspectRatioY = intent.getFloatExtra("com.prilavia.date.AspectRatioY", 0);
			if (aspectRatioX > 0 && aspectRatioY > 0) {
				cropImageView.setTargetAspectRatio(aspectRatioX / aspectRatioY);
			} else {
				cropImageView.setTargetAspectRatio(0);
			}
		}
		if (intent.getBooleanExtra("com.prilavia.date.MaxSizeSet", false)) {
			int maxSizeX = intent.getIntExtra("com.prilavia.date.MaxSizeX", 0);
			int maxSizeY = intent.getIntExtra("com.prilavia.date.MaxSizeY", 0);
			// Both limits must be positive; otherwise only a warning is logged and the view keeps
			// its own limits.
			if (maxSizeX > 0 && maxSizeY > 0) {
				cropImageView.setMaxResultImageSizeX(maxSizeX);
				cropImageView.setMaxResultImageSizeY(maxSizeY);
			} else  {
				Log.w("UCropActivity", "EXTRA_MAX_SIZE_X and EXTRA_MAX_SIZE_Y must be greater than 0");
			}
		}
	}

	private void parseOptions(@NonNull Intent intent) {
		String compressionFormatName = intent.getStringExtra("com.prilavia.date.CompressionFormatName");
		Bitmap.CompressFormat compressFormat = null;
		// Null or empty means JPEG. Otherwise the name must match an enum constant exactly, such
		// as "PNG", or valueOf throws IllegalArgumentException.
		if (!TextUtils.isEmpty(compressionFormatName)) {
			compressFormat = Bitmap.CompressFormat.valueOf(compressionFormatName);
		}
		this.compressFormat = (compressFormat == null) ? DEFAULT_FORMAT : compressFormat;

		this.compressQuality = intent.getIntExtra("com.prilavia.date.CompressionQuality", 90);

		int[] allowedGestures = intent.getIntArrayExtra("com.prilavia.date.AllowedGestures");
		// Any other length, or no array, leaves the current value in place.
		if (allowedGestures != null && allowedGestures.length == 3) {
			this.allowedGestures = allowedGestures;
		}

		// When extras are absent these fall back to 0, 10 and 500 ms.
		cropImageView.setMaxBitmapSize(intent.getIntExtra("com.prilavia.date.MaxBitmapSize", 0));
		cropImageView.setMaxScaleMultiplier(intent.getFloatExtra("com.prilavia.date.MaxScaleMultiplier", 10));
		cropImageView.setImageToWrapCropBoundsAnimDuration(intent.getIntExtra("com.prilavia.date.ImageToCropBoundsAnimDuration", 500));

		// Overlay view options
		overlayView.setDimmedColor(intent.getIntExtra("com.prilavia.date.DimmedLayerColor", getResources().getColor(R.color.ucrop_color_default_dimmed)));
		overlayView.setOvalDimmedLayer(intent.getBooleanExtra("com.prilavia.date.OvalDimmedLayer", false));
		overlayView.setShowCropFrame(intent.getBooleanExtra("com.prilavia.date.ShowCropFrame", true));
		overlayView.setCropFrameColor(intent.getIntExtra("com.prilavia.date.CropFrameColor", getResources().getColor(R.color.ucrop_color_default_crop_frame)));
		overlayView.setCropFrameStrokeWidth(intent.getIntExtra("com.prilavia.date.CropFrameStrokeWidth",
				getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width)));
		overlayView.setShowCropGrid(intent.getBooleanExtra("com.prilavia.date.ShowCropGrid", true));
		// A 2 by 2 grid is the default.
		overlayView.setCropGridRowCount(intent.getIntExtra("com.prilavia.date.CropGridRowCount", 2));
		overlayView.setCropGridColumnCount(intent.getIntExtra("com.prilavia.date.CropGridColumnCount", 2));
		overlayView.setCropGridColor(intent.getIntExtra("com.prilavia.date.CropGridColor", getResources().getColor(R.color.ucrop_color_default_crop_grid)));
		overlayView.setCropGridStrokeWidth(intent.getIntExtra("com.prilavia.date.CropGridStrokeWidth",
				getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width)));
	}

	/**
	 * 剪裁获取图片
	 */
	private void cropAndSave() {
		// The crop runs on the UI thread; only compressing and writing move to the worker thread.
		final Bitmap croppedBitmap = cropImageView.cropImage();
		progressDialog.show("图片上传准备中...");
		new Thread() {
			@Override
			public void run() {
				OutputStream outputStream = null;
				try {
					if (croppedBitmap != null) {
						// Goes through the ContentResolver, so the output URI can be any URI it
						// can open for writing.
						outputStream = getContentResolver().openOutputStream(outputUri);
						croppedBitmap.compress(compressFormat, compressQuality, outputStream);
						// The bitmap is released once it has been written, as nothing reads it
						// afterwards.
						croppedBitmap.recycle();
						// Message 0 tells the handler to return success.
						handler.sendEmptyMessage(0);
					} else {
						Log.i("jdoe", "croppedBitmap==null");
						// Message 1 tells the handler to return an error.
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					Log.i("jdoe", "cropImage>>e:" + e.toString());
					handler.sendEmptyMessage(1);
				} finally {
					// Runs on every path; it gets null when no stream was opened.
					StreamCloser.close(outputStream);
				}
			}
		}.start();
	}

	/**
	 * 返回照片剪裁结果
	 */
	private void returnResult(Uri outputUri) {
		// Sets RESULT_OK with no data Intent; the cropped image exists only at the output URI
		// given in the launching intent.
		setResult(RESULT_OK);
	}


	/**
	 * 剪裁异常
	 */
	private void returnError(String errorDesc) {
		// Result code 96 marks a failed crop, and the message travels under com.prilavia.date.Error.
		setResult(96, new Intent().putExtra("com.prilavia.date.Error", errorDesc));
	}


	/**
	 * Only load success and load failure act; the rotate and scale callbacks do nothing.
	 */
	private TransformImageView.TransformListener transformListener = new TransformImageView.TransformListener() {
		@Override
		public void onLoadSuccess() {
			cropView.setVisibility(View.VISIBLE);
		}
		@Override
		public void onRotate(float currentAngle) {

		}
		@Override
		public void onLoadFailure(@NonNull Exception e) {
			android.util.Log.i("jdoe", "onLoadFailure>>e:" + e.toString());
			returnError("图片剪裁异常");
			finish();
		}
		@Override
		public void onScale(float currentScale) {

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so even an unknown code clears the dialog.
			progressDialog.dismiss();
			switch (msg.what) {
				case 0:
					returnResult(outputUri);
					finish();
					break;
				case 1:
					returnError("图片剪裁异常");
					finish();
					break;

				default:
					break;
			}
		};
	};


}
