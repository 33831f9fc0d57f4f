/*
 * Lets the user crop a picture given as the launching intent's data URI. A background task decodes
 * it into the shared bitmap field, the rotate buttons replace that bitmap, and CropImageView
 * reports its layout and highlight bounds into the crop fields. On confirm, a worker thread cuts
 * the highlighted area, saves it as a JPEG, and messages the handler. The handler returns the
 * saved path to the caller. The rotate handlers, the worker and the handler's release step all
 * lock on the activity, so the bitmap is never rotated, cut and recycled at the same time.
 */
package com.prilavia.date.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.utils.FileUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.widgets.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪
 * 
 */
public class CropPicActivity extends BaseActivity {
	private Button rotateLeftButton, rotateRightButton, confirmButton;
	CropImageView cropImageView;
	Bitmap bitmap;
	private DisplayMetrics displayMetrics;
	/**
	 * Used until the view first reports a highlight position, after which the listener overwrites
	 * width and height.
	 */
	int cropWidth = 245;// 默认裁剪宽
	int cropHeight = 245;// 默认裁剪高
	/**
	 * Layout origin of the crop view; it is subtracted from the highlight origin to get the cut
	 * offset.
	 */
	int cropLeft;
	int cropTop;
	int layoutRight;
	int layoutBottom;
	/**
	 * Highlight origin in the same coordinates as cropLeft and cropTop. For example, layout left
	 * 10 and highlight left 60 give a cut x of 50.
	 */
	int cropX;
	int cropY;

	public static final String externalStorageDir = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Target folder for saved crops; savePrilaviaBitmap creates it on demand.
	 */
	public static final String picDir = externalStorageDir + "/prilavia" + "/pic";

	private Intent intent;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		rotateLeftButton = (Button) findViewById(R.id.left_rotation);
		rotateRightButton = (Button) findViewById(R.id.right_rotation);
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		confirmButton = (Button) findViewById(R.id.confirm);

		findViewById(R.id.iv_common_title_left_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						finish();
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contorl);
		intent = getIntent();
		Uri picUri = intent.getData();
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Decoding runs off the main thread; the rotate buttons work on a null bitmap until
		// onPostExecute stores the result, and rotate returns null unchanged.
		new LoadBitmapTask().execute(picUri);
		rotateLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 向左旋转90度
				synchronized (CropPicActivity.this) {
					// A rotation of 270 degrees clockwise is a 90 degree turn to the left. rotate
					// recycles the old bitmap, so the field must be swapped under the same lock
					// the cropper uses.
					bitmap = rotate(bitmap, 270);
					cropImageView.setImageBitmap(bitmap);
				}
			}
		});
		rotateRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 向右转90度
				synchronized (CropPicActivity.this) {
					bitmap = rotate(bitmap, 90);
					cropImageView.setImageBitmap(bitmap);
				}
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread() {
					@Override
					public void run() {
						// Holding the lock stops a rotation or the handler's recycle from changing
						// the bitmap while it is being cut and compressed.
						synchronized (CropPicActivity.this) {
						if (bitmap == null || cropImageView == null) {
							return;
						}

						try {
							Bitmap afterCutBitmap;

							// The cut starts at the highlight offset inside the layout and uses
							// the last reported highlight size. Out-of-range bounds throw, which
							// the catch turns into message 21.
							afterCutBitmap = Bitmap.createBitmap(bitmap, cropX
									- cropLeft, cropY - cropTop, cropWidth,
									cropHeight, null, false);

							if (afterCutBitmap != null) {
								String path = savePrilaviaBitmap("cropBitmap",
										afterCutBitmap);
								Message message = new Message();
								// Code 20 means success and carries the saved file path in obj.
								message.what = 20;
								message.obj = path;

								if (null != afterCutBitmap
										&& !afterCutBitmap.isRecycled()) {
									// The pixels are already written to disk, so the cut copy can
									// be freed before the handler runs.
									afterCutBitmap.recycle();
								}
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message message = new Message();
							// Code 21 makes the handler show an error toast.
							message.what = 21;
							handler.sendMessage(message);
						}
						}
					}
				}.start();
			}
		});

		// The view enforces these limits on the highlight; the crop fields follow whatever the
		// highlight listener reports.
		cropImageView.setMinCropSize(120);
		cropImageView.setAspectRatio(0.8f, true);
		cropImageView.setOnLayoutListener(new CropImageView.OnLayoutListener() {

			@Override
			public void onLayoutChanged(boolean changed, int left, int top,
					int right, int bottom) {
				cropLeft = left;
				cropTop = top;
				layoutRight = right;
				layoutBottom = bottom;
			}

			@Override
			public void onHighLightViewPositionChanged(int left, int top,
					int right, int bottom) {
				// Every highlight move or resize refreshes the crop rectangle. For example, bounds
				// 60,80,300,380 give a width of 240 and a height of 300.
				cropX = left;
				cropY = top;
				cropWidth = right - left;
				cropHeight = bottom - top;
			}
		});

	}



	/**
	 * 图片旋转
	 */
	public static Bitmap rotate(Bitmap bitmap, int orientation) {
		// 如果角度为0，则不旋转
		if (0 == orientation || null == bitmap)
			return bitmap;

		// get original bitmap size
		int w = bitmap.getWidth();
		// The rotation pivots on the bitmap centre, and createBitmap sizes the output to fit the
		// rotated content.
		int h = bitmap.getHeight();

		Matrix matrix = new Matrix();
		// rotate original bitmap
		matrix.setRotate(orientation, w / (float) 2, h / (float) 2);

		try {
			Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, w,
					h, matrix, true);
			// createBitmap can return the same instance, for example for an identity matrix. The
			// source is recycled only when a new bitmap was made.
			if (bitmap != rotateBitmap) {
				bitmap.recycle();
				bitmap = rotateBitmap;
			}
		} catch (OutOfMemoryError e) {

		}

		// If allocation failed with OutOfMemoryError, the original bitmap comes back unrotated.
		return bitmap;

	}

	/** 保存裁剪后的图片 */
	public static String savePrilaviaBitmap(String strFileName, Bitmap mBitmap)
			throws IOException {
		// The name is fixed by the caller, so each confirm overwrites the same cropBitmap.jpg.
		File imageFile = new File(picDir + "/" + strFileName + ".jpg");
		imageFile.getParentFile().mkdirs();
		imageFile.createNewFile();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(imageFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Saved as a JPEG at quality 100.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imageFile.getPath();// 返回图片路径
	}

	/** 异步加载本地图片 */
	final class LoadBitmapTask extends AsyncTask<Uri, Integer, Bitmap> {
		private ProgressDialog progressDialog;

		@Override
		protected Bitmap doInBackground(Uri... params) {
			return decodeUri(params);
		}

		private Bitmap decodeUri(Uri... params) {
			Bitmap bitmap = null;
			Uri imageUri = params[0];
			String imagePath = null;
			Cursor cursor = null;
			// If the URI string contains "content", the file path is read from the "_data" column
			// of a content resolver query. Otherwise the URI path is used directly. A failed query
			// leaves the path null.
			if (imageUri.toString().contains("content")) {
				try {
					cursor = CropPicActivity.this.getContentResolver().query(
							imageUri, new String[] { "_data" }, null, null,
							null);

					if (cursor != null) {
						cursor.moveToFirst();
						imagePath = cursor.getString(cursor
								.getColumnIndex("_data"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						try {
							cursor.close();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
			} else {
				imagePath = imageUri.getPath();
			}
			try {
				// Any decode failure is caught and yields null, so onPostExecute leaves the view
				// without an image.
				bitmap = FileUtils.compressBitmap(imagePath, displayMetrics);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(CropPicActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setMessage("Loading image...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (progressDialog.getWindow() != null
					&& progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result != null) {
				// Only a successful decode is stored and makes the view touchable.
				bitmap = result;
				cropImageView.setImageBitmap(bitmap, true, null);
				cropImageView.setTouchAble(true);
			}
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// On success, the path goes back in the launching intent as the "path" extra and the
			// activity finishes. The bitmap is then recycled under the shared lock.
			if (msg.what == 20 && cropImageView != null) {

				intent.putExtra("path", (String) msg.obj);// 把压缩过的图片的通过路径传递回去
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				// 释放bitmap
				synchronized (CropPicActivity.this) {
					if (null != bitmap && !bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
						System.gc();
					}
				}
				cropImageView.clear();
			} else if (msg.what == 21) {
				ToastUtils.toast("裁剪发生错误");
			}
		};
	};


}
