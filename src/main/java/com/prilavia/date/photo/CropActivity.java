/*
 * Lets the user drag a decoded image under a fixed crop frame and returns the framed region.
 * onCreate sizes the static frame from the screen width, decodes and scales the source so it
 * covers the frame, and centers it with scrollBy. onTouch moves the image matrix and keeps the
 * four limit fields tracking how much dragging room is left on each side. On confirm, getBitmap
 * screenshots the window and cuts out the frame. The result is then written to the save URI,
 * returned inline as a bitmap, or, for the "uri" extra, returned only as frame coordinates scaled
 * to the stored image size.
 */
package com.prilavia.date.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.state.PreferenceHolder;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.widgets.ClipView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片裁剪界面
 */
public class CropActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	private static final String TAG = "CropActivity ";
	/**
	 * Set only in onCreate: true for CROP_CIRCLE and false for any other crop type; being static,
	 * the value is shared by every instance.
	 */
	public static boolean cricle = false;// 是否是圆形头像
	public static final String CROP_TYPE_KEY = "crop_type_key";// 裁剪类型
	public static final String CROP_CIRCLE = "crop_circle";// crop_type_key=crop_circle为圆形头像裁剪
	public static final String CROP_RECTANGLE = "crop_rectangle";// crop_type_key=crop_rectangle长方形

	/**
	 * Crop frame size in screen pixels, set in onCreate and read by zoomBitmapToFitScreen and
	 * getBitmap; both are static, so a newer instance overwrites them.
	 */
	public static float clipViewWidth = 0;
	public static float clipViewHeight = 0;
	private Bitmap mBitmap;// 原始图片
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private static final int NONE = 0;//
	private static final int DRAG = 1;// 拖动
	private static final int ZOOM = 2;
	private int mode = NONE;
	private int statusBarHeight = 0;// 状态栏高度
	private int titleBarHeight = 0;// 标题栏高度
	private PointF start = new PointF();// 触摸事件
	/**
	 * Remaining drag room between the frame edge and the image edge on each side. At start
	 * limitTopY = (bitmapHeight - frameHeight) / 2 and limitBottomY is its negative, e.g. 1440 and
	 * 1080 give 180 and -180.
	 */
	private float limitTopY;// y轴拖动限制
	private float limitBottomY;
	private float limitLeftX;// x轴拖动限制
	private float limitRightX;
	// ----------------------------------
	// Intenst and export media related members here
	private Uri mSaveUri;
	private ContentResolver mContentResolver;
	private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
	private static final int NO_STORAGE_ERROR = -1;
	private static final int CANNOT_STAT_ERROR = -2;
	private String cropType;
	private ImageView srcPic;
	private Button sure;
	private ClipView clipview;

	private int dx;

	private int dy;

	private boolean fromCloudPhotos;

	/**
	 * Ratio of the stored image size to the displayed bitmap size, used to map frame offsets back
	 * to stored-image coordinates.
	 */
	private static float scaleX = 1, scaleY = 1;

	/**
	 * Estimates a picture count as available bytes divided by 400000, e.g. 2,000,000,000 bytes
	 * gives 5000; any exception returns CANNOT_STAT_ERROR.
	 */
	public static int calculatePicturesRemaining() {
		try {
			String storageDirectory = Environment.getExternalStorageDirectory()
					.toString();
			StatFs stat = new StatFs(storageDirectory);
			float remaining = ((float) stat.getAvailableBlocks() * (float) stat
					.getBlockSize()) / 400000F;
			return (int) remaining;
		} catch (Exception ex) {
			return CANNOT_STAT_ERROR;
		}
	}

	public static void showStorageToast(Activity activity) {
		showStorageToast(activity, calculatePicturesRemaining());
	}

	/**
	 * NO_STORAGE_ERROR picks a message from the storage state; any other value at or below zero,
	 * CANNOT_STAT_ERROR included, shows "Not enough space"; positive counts show nothing.
	 */
	public static void showStorageToast(Activity activity, int remaining) {
		String noStorageText = null;
		if (remaining == NO_STORAGE_ERROR) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_CHECKING.equals(state)) {
				noStorageText = "Preparing card";
			} else {
				noStorageText = "No storage card";
			}
		} else if (remaining <= 0) {
			noStorageText = "Not enough space";
		}

		if (noStorageText != null) {
			ToastUtils.toast(noStorageText, Toast.LENGTH_LONG);
		}
	}

	/**
	 * 获取屏幕信息
	 */
	private void getBarHeight() {
		// The visible frame's top is the status bar height, and the content view's top minus that
		// is the title bar height; getBitmap adds both because the screenshot covers the whole
		// decor view.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
		int contentTop = getWindow().findViewById(android.R.id.content)
				.getTop();
		titleBarHeight = contentTop - statusBarHeight;
		Logger.d(TAG, "statusBarHeight = " + statusBarHeight
				+ ", titleBarHeight = " + titleBarHeight);
	}

	/**
	 * 获取裁剪bitmap
	 * 
	 * @return
	 */
	private Bitmap getBitmap() {
		// Bar heights must be refreshed before cropping. The crop origin centers the frame in the
		// clip view: with a 1080x1700 clip view, an 810-high frame and a 60 px status bar, x = 0
		// and y = 445 + 0 + 60 = 505.
		getBarHeight();
		Bitmap screenShoot = takeScreenShot();
		// set finalBitmap the bitmap of what you choose
		Bitmap finalBitmap;

		int width = clipview.getWidth();
		int height = clipview.getHeight();
		finalBitmap = Bitmap.createBitmap(screenShoot,
			(int)(width - clipViewWidth) / 2,
			(int) ((height - clipViewHeight) / 2.0F + titleBarHeight
					+ statusBarHeight), (int)clipViewWidth,
					(int)clipViewHeight);

		// createBitmap can hand back its source when the region covers it all; the screenshot is
		// recycled only when a distinct bitmap was produced.
		if (finalBitmap == null || finalBitmap == screenShoot) {
			finalBitmap = screenShoot;
		} else {
			screenShoot.recycle();
		}

		// Wider results are scaled down to exactly the frame size, and the larger bitmap is
		// recycled only if a new one came back.
		if (finalBitmap.getWidth() > clipViewWidth)// 防止头像过大
		{
			Bitmap target = Bitmap.createScaledBitmap(finalBitmap,
					(int)clipViewWidth, (int)clipViewHeight, true);

			if (target != null && target != finalBitmap) {
				finalBitmap.recycle();
				finalBitmap = target;
			}
		}

		return finalBitmap;
	}

	/**
	 * 根据文件路径转化为bitmap
	 * 
	 * @param path
	 * @return
	 */
	private Bitmap getBitmap(String path) {
		// Returns null when the file does not exist or opening or reading it throws.
		Uri uri = getImageUri(path);
		if (uri == null) {
			Logger.e(TAG, "file " + path + " not found");
			return null;
		}

		InputStream in = null;
		try {
			in = mContentResolver.openInputStream(uri);

			// Decode image size
			BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
			// First pass reads only the dimensions, without allocating pixels.
			boundsOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, boundsOptions);
			in.close();

			int scale = 1;
			// Picks a power-of-two sample size near max/1024. For 3000 px: log(1024/3000)/log(0.5)
			// is about 1.55, which rounds to 2, giving scale 4. Images up to 1024 px keep scale 1.
			if (boundsOptions.outHeight > 1024 || boundsOptions.outWidth > 1024) {
				scale = (int) Math.pow(
						2,
						(int) Math.round(Math.log(1024
								/ (double) Math.max(boundsOptions.outHeight, boundsOptions.outWidth))
								/ Math.log(0.5)));
			}
			// 压缩开始
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inSampleSize = scale;
			in = mContentResolver.openInputStream(uri);
			
			// The stream is opened again because the bounds pass consumed it; this pass decodes at
			// 1/scale of each dimension.
			Bitmap srcbBitmap = BitmapFactory.decodeStream(in, new Rect(0, 0,
					(int)clipViewWidth, (int)clipViewWidth), decodeOptions);// 根据需要裁剪的矩形宽高显示
			in.close();

			// 旋转图片
			int degree = CommonMethod.readPictureDegree(path);// 按需要旋转
			// A nonzero rotation read from the path replaces the decoded bitmap with the rotated
			// copy, and the original is recycled only when a distinct bitmap comes back.
			if (degree != 0) {
				Bitmap rotate = CommonMethod.rotaingImageView(degree, srcbBitmap);
				if (rotate != null && rotate != srcbBitmap) {
					srcbBitmap.recycle();
					return rotate;
				}
			}

			return srcbBitmap;

		} catch (FileNotFoundException e) {
			Logger.e(TAG, "file " + path + " not found");
		}  catch (IOException e) {
			Logger.e(TAG, "file " + path + " not found");
		}
		return null;
	}

	private static Uri getImageUri(String path) {
		File file = new File(path);
		if (file.exists()) {
			return Uri.fromFile(file);
		}
		return null;

	}

	/**
	 * Any existing file at the path is deleted and an empty one created. The file URI is returned
	 * even when creation throws, since the exception is only printed.
	 */
	private static Uri getSaveImageUri(String path) {
		Logger.e(TAG, "getSaveImageUri:" + path);
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Logger.e(TAG, "getSaveImageUri:----" + Uri.fromFile(file).toString());
		return Uri.fromFile(file);
	}

	/**
	 * 保存
	 * 
	 * @param bitmap
	 */
	private void saveOutput(Bitmap bitmap) {

		// Rectangle crops are compressed at quality 100, other types at 75. A write failure
		// recycles the bitmap and finishes without setting a result. On success the result
		// intent's action is the save URI string. Every path recycles the bitmap and finishes.
		if (mSaveUri != null) {
			OutputStream outputStream = null;

			try {
				outputStream = mContentResolver.openOutputStream(mSaveUri);
				if (outputStream != null) {
					if(cropType != null && cropType.equals(CROP_RECTANGLE))
					{
						if (!bitmap.compress(mOutputFormat, 100, outputStream))
							throw new IOException("compress failed");
					}
					else
					{
						if (!bitmap.compress(mOutputFormat, 75, outputStream))
							throw new IOException("compress failed");
					}
				}
			} catch (IOException ex) {
				Logger.e(TAG, "cannot write image to " + mSaveUri);
				bitmap.recycle();
				finish();
				return;
			} finally {

				try {
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			Bundle extras = new Bundle();
			setResult(RESULT_OK, new Intent(mSaveUri.toString())
					.putExtras(extras));
		} else {
			Logger.e(TAG, "not defined image url");
		}
		bitmap.recycle();
		finish();
	}

	/**
	 * 创建截图
	 * 
	 * @return
	 */
	private Bitmap takeScreenShot() {
		// 先去掉裁剪框外的阴影再截图
		clipview.removeShadow();
		// The shadow outside the frame is removed first so it is not captured, and the cache
		// bitmap is copied before the cache is destroyed, since destroying the cache releases it.
		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap shot = Bitmap.createBitmap(view.getDrawingCache());
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(false);
		return shot;
	}

	/**
	 * 适应屏幕进行图片缩放
	 */
	private static Bitmap zoomBitmapToFitScreen(Bitmap bitmap,
			String crop_type_key) {
		// 缩放图片的尺寸
		float scaleWidth = 1;
		float scaleHeight = 1;

		// Both branches yield one uniform scale, the larger of frameHeight/height and
		// frameWidth/width, so the result covers the frame in both directions. For a 1080x1080
		// frame and a 750x1000 bitmap the scale is 1.44, giving 1080x1440. Null input returns
		// null.
		if (bitmap == null)
			return null;
		if (crop_type_key != null && crop_type_key.equals(CROP_RECTANGLE)) {

		} else if (crop_type_key != null && crop_type_key.equals(CROP_CIRCLE)) {

		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// 计算缩放比例
		if (clipViewHeight / (float) height >= clipViewWidth
				/ (float) width) {
			scaleWidth = ((clipViewHeight * width) / height) / (float) width;
			scaleHeight = clipViewHeight / (float) height;
		} else {
			scaleHeight = ((clipViewWidth * height) / width) / (float) height;
			scaleWidth = clipViewWidth / (float) width;
		}

		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// 得到新的图片
		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
		// The input is recycled only when createBitmap returned a distinct bitmap.
		if (scaledBitmap == null || scaledBitmap == bitmap) {

		} else {
			bitmap.recycle();
		}
		return scaledBitmap;
	}

	@Override
	public void onClick(View v) {
		// Taps rejected by CommonMethod's debounce are ignored.
		if(CommonMethod.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.btn_right:
			PrilaviaDateApplication.cropConfirmed = false;
			PrilaviaDateApplication.cropConfirmed=true;
			// Three outcomes follow: without a save URI, the "uri" flow returns the frame
			// rectangle and the local flow returns the cropped bitmap itself; with a save URI the
			// bitmap is written out.
			Bitmap bitmap = getBitmap();
			if (mSaveUri == null) {
				if (fromCloudPhotos) {
					Bundle extras = new Bundle();
					// limitLeftX and limitTopY equal the frame's current offset inside the
					// displayed bitmap, and the scale factors convert offset and frame size into
					// stored-image pixels.
					extras.putInt("photox", (int) (limitLeftX * scaleX));
					extras.putInt("photoy", (int) (limitTopY * scaleY));
					extras.putInt("photowidth", (int) (clipViewWidth * scaleX));
					extras.putInt("photoheight",
							(int) (clipViewHeight * scaleY));
					setResult(RESULT_OK, new Intent().putExtras(extras));
				} else {
					Bundle extras = new Bundle();
					extras.putParcelable("data", bitmap);
					setResult(RESULT_OK, new Intent().setAction("inline-data")
							.putExtras(extras));
				}

				finish();
			} else {
				saveOutput(bitmap);
			}
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		Bundle bundle = getIntent().getExtras();// 获取图片
		// Rectangle crops use the full screen width with a 3:4 height, e.g. 1080 gives 810; any
		// other type uses a square of the screen width.
		cropType = bundle.getString(CROP_TYPE_KEY);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		if(cropType != null && cropType.equals(CROP_RECTANGLE))
		{
			clipViewWidth = outMetrics.widthPixels;// 截图限制宽度
			clipViewHeight = clipViewWidth * 3 / 4;// 截图限制高度
			cricle = false;
		}
		else
		{
			clipViewWidth = clipViewHeight = outMetrics.widthPixels;// 截图限制宽度
			if(cropType != null && cropType.equals(CROP_CIRCLE))
			{
				cricle = true;// 是否是圆形头像
			}
			else
			{
				cricle = false;
			}
		}
		setContentView(R.layout.activity_crop);

		// provider
		mContentResolver = getContentResolver();
		showStorageToast(CropActivity.this);

		if (bundle != null) {

			// Expects the phone preferences to hold "width_height" under the image path. With a
			// stored 3000_4000 and a displayed 1080x1440 bitmap, scaleX is about 2.78.
			if (bundle.containsKey("uri")) {
				fromCloudPhotos = true;
				String imagePath = bundle.getString("uri");
				mBitmap = getBitmap(imagePath);
				mBitmap = zoomBitmapToFitScreen(mBitmap, cropType);
				String photoString = PreferenceHolder.getInstance()
						.getPhoneSP().getString(imagePath, "");
				String[] photoStrings = photoString.split("_");
				int width = Integer.valueOf(photoStrings[0]);
				int height = Integer.valueOf(photoStrings[1]);
				scaleX = (float) width / (float) mBitmap.getWidth();
				scaleY = (float) height / (float) mBitmap.getHeight();
			} else {
				String filePath = bundle.getString("image-path");// 本地路径
				// 图片文件路径
				String saveFilePath = bundle.getString("save-path");
				// 保存路径
				mSaveUri = getSaveImageUri(saveFilePath);
				mBitmap = getBitmap(filePath);// 导入图片
				mBitmap = zoomBitmapToFitScreen(mBitmap, cropType);
			}
		}
		// A failed decode or scale ends the activity before any view is bound.
		if (mBitmap == null) {
			finish();
			return;
		}

		srcPic = (ImageView) this
				.findViewById(R.id.view__activity_cropimage__image);

		srcPic.setOnTouchListener(this);

		srcPic.setImageBitmap(mBitmap);
		limitTopY = (mBitmap.getHeight() - clipViewHeight) / 2;
		limitBottomY = -limitTopY;
		limitLeftX = (mBitmap.getWidth() - clipViewWidth) / 2;
		limitRightX = -limitLeftX;
		// Scrolling by half the size difference between bitmap and screen centers the image; a
		// 1080x1440 bitmap on a 1080x1920 screen gives dx 0 and dy -240.
		dx = (mBitmap.getWidth() - outMetrics.widthPixels) / 2;
		dy = (mBitmap.getHeight() - outMetrics.heightPixels) / 2;
		srcPic.scrollBy(dx, dy);
		sure = (Button) findViewById(R.id.btn_right);
		sure.setOnClickListener(this);
		sure.setText("使用");
		findViewById(R.id.btn_left).setOnClickListener(this);
		// getBitmap and takeScreenShot depend on this view, so it must be bound before the confirm
		// button can act.
		clipview = (ClipView) findViewById(R.id.view__activity_cropimage__clipview);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;

		// DOWN saves the matrix and touch point and enters DRAG mode. MOVE and UP then translate
		// relative to those saved values.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:

			break;
		case MotionEvent.ACTION_UP:
			// On release the total drag is checked against the remaining room. The part within the
			// room is taken off both limits, and any overshoot is scrolled back. With limitTopY
			// 260 and disY 300, viewY is 40, limitTopY becomes 0, and limitBottomY drops by 260.
			float disY = event.getY() - start.y;
			float disX = event.getX() - start.x;
			if (mode == DRAG) {
				float viewY = 0;
				float viewX = 0;
				if (disY > 0) {
					if (disY > limitTopY) {
						viewY = disY - limitTopY;
						limitBottomY -= limitTopY;
						limitTopY = 0;
					} else {
						limitTopY -= disY;
						limitBottomY -= disY;
					}
				}
				if (disY < 0) {
					if (disY < limitBottomY) {
						viewY = disY - limitBottomY;
						limitTopY -= limitBottomY;
						limitBottomY = 0;
					} else {
						limitTopY -= disY;
						limitBottomY -= disY;
					}
				}
				if (disX > 0) {
					if (disX > limitLeftX) {
						viewX = disX - limitLeftX;
						limitRightX -= limitLeftX;
						limitLeftX = 0;
					} else {
						limitRightX -= disX;
						limitLeftX -= disX;
					}
				}
				if (disX < 0) {
					if (disX < limitRightX) {
						viewX = disX - limitRightX;
						limitLeftX -= limitRightX;
						limitRightX = 0;
					} else {
						limitRightX -= disX;
						limitLeftX -= disX;
					}
				}
				// A positive scroll moves content up or left, undoing the overshoot so the image
				// edge stops at the frame edge.
				srcPic.scrollBy((int) viewX, (int) viewY);
			}
			// 抬起后继续执行下面的矩阵平移
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Rebuilding from savedMatrix plus the full offset since DOWN keeps successive
				// MOVE events from adding up; UP falls through here, so the final drag is applied
				// too.
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY()
						- start.y);
			}

			break;
		case MotionEvent.ACTION_POINTER_UP:

			break;
		}

		// The matrix is applied after every event type, and returning true keeps this view
		// receiving the rest of the gesture.
		view.setImageMatrix(matrix);
		return true;

	}

}
