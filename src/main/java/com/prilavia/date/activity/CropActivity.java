/*
 * Lets the user drag a photo behind a fixed crop frame, then returns the framed region. onCreate
 * sets the static crop size from the crop type before loadBitmap and scaleBitmap run, because both
 * read it. The image is decoded at reduced size, rotated upright, and scaled so it covers the
 * frame. onTouch moves it and keeps the four "room" fields in step with where the frame sits on
 * the image. On confirm, onClick captures the window and cuts out the frame. The result is sent
 * back as coordinates scaled to the original photo, as an inline bitmap, or written to a save
 * file.
 */
package com.prilavia.date.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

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
 * 裁剪头像
 */
public class CropActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener
{
	private ImageView imageView;
	private Button confirmButton;
	private ClipView clipView;
	private Bitmap sourceBitmap;
	/** 1 表示正在拖动 */
	private int touchMode = 0;
	private String cropType;
	private ContentResolver contentResolver;
	/** 用二个矩阵来控制操作 */
	private Matrix currentMatrix = new Matrix();
	/**
	 * Snapshot of currentMatrix taken at ACTION_DOWN; each move rebuilds from it so translations
	 * don't pile up.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Finger position at ACTION_DOWN; every move and release measures its offset from here.
	 */
	private PointF startPoint = new PointF();
	/** 状态栏的大小 */
	private int statusBarHeight = 0;
	/** 标题栏的大小，就是裁剪框的最上面到最小的高度 */
	private int titleBarHeight = 0;
	/** 抓取到图片的大小 */
	public static float cropWidth = 0, cropHeight = 0;
	/** 抓取到图片真实大小和模板比例 */
	private static float scaleX = 1.0f, scaleY = 1.0f;
	/** 裁剪框到上下左右的距离 */
	private float topRoom, bottomRoom, leftRoom, rightRoom;
	/**
	 * Set in onCreate: true only for crop type "crop_circle", false for every other type.
	 */
	public static boolean circleMode = false;
	/** 图片默认格式 */
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	private Uri saveUri; // 保存图片的Uri
	/**
	 * True when the extras carry "uri"; confirm then returns only crop coordinates, with no
	 * bitmap.
	 */
	private boolean isUriMode; // 是否是Uri模式
	private int offsetX, offsetY; // 图片初始显示位置与屏幕左上的偏移距离

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		cropType = extras.getString("crop_type_key");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// "crop_rectangle" gives a full-width frame at 3:4, e.g. 1080 wide → 810 high; every other
		// type gets a square frame of screen width.
		if (cropType != null && cropType.equals("crop_rectangle"))
		{
			cropWidth = dm.widthPixels;
			cropHeight = cropWidth * 3.0f / 4.0f;
			circleMode = false;
		} else
		{
			cropHeight = cropWidth = dm.widthPixels;
			if (cropType != null && cropType.equals("crop_circle"))
			{
				circleMode = true;
			} else
			{
				circleMode = false;
			}
		}
		setContentView(R.layout.activity_crop);
		contentResolver = getContentResolver();
		// Warns early if external storage is missing or nearly full; the crop still goes on.
		showStorageToast(CropActivity.this);
		if (extras != null)
		{
			// 如果Bundle有uri，说是以uri的形式获取协议数据
			if (extras.containsKey("uri"))
			{
				isUriMode = true;
				String filePath = extras.getString("uri");
				sourceBitmap = loadBitmap(filePath);
				// 设置裁剪框的大小
				sourceBitmap = scaleBitmap(sourceBitmap, cropType);
				SharedPreferences preferencesPhone = PreferenceHolder
						.getInstance().getPhoneSP();
				// Expects the original photo size stored under the file path as "width_height".
				String[] sizeBitmap = preferencesPhone.getString(filePath, "")
						.split("_");
				int photoWidth = Integer.valueOf(sizeBitmap[0]);
				int photoHeight = Integer.valueOf(sizeBitmap[1]);

				// Ratio of original photo pixels to displayed pixels, e.g. 3000 / 1080 ≈ 2.78;
				// used on confirm to map the frame back onto the original photo.
				scaleX = photoWidth / (sourceBitmap.getWidth() * 1f);
				scaleY = photoHeight / (sourceBitmap.getHeight() * 1f);
			} else
			{
				String imageUrlString = extras.getString("image-path");
				saveUri = createSaveFile(extras.getString("save-path"));
				Logger.e("-----===>>", imageUrlString);
				sourceBitmap = loadBitmap(imageUrlString);
				sourceBitmap = scaleBitmap(sourceBitmap, cropType);
			}
		}
		// 无法解析照片
		if (sourceBitmap == null)
		{
			finish();
		} else
		{
			imageView = (ImageView) findViewById(R.id.view__activity_cropimage__image);
			imageView.setOnTouchListener(this);
			imageView.setImageBitmap(sourceBitmap);
			// Room is the distance from a frame edge to the matching image edge, with the image
			// centred on the frame. E.g. bitmap 1620 high, frame 810: topRoom 405, bottomRoom
			// -405. topRoom - bottomRoom stays equal to bitmap height minus frame height through
			// every drag.
			topRoom = (sourceBitmap.getHeight() - cropHeight) / 2.0f;
			bottomRoom = -topRoom;
			leftRoom = (sourceBitmap.getWidth() - cropWidth) / 2.0f;
			rightRoom = -leftRoom;
			// 计算图片的初始位置到屏幕中心的距离,显示图片的中间部分
			offsetX = (sourceBitmap.getWidth() - dm.widthPixels) / 2;
			offsetY = (sourceBitmap.getHeight() - dm.heightPixels) / 2;
			imageView.scrollBy(offsetX, offsetY);
			confirmButton = (Button) findViewById(R.id.btn_right);
			confirmButton.setOnClickListener(this);
			confirmButton.setText("使用");
			findViewById(R.id.btn_left).setOnClickListener(this);
			clipView = (ClipView) findViewById(R.id.view__activity_cropimage__clipview);
		}
	}

	/**
	 * 根据传入的类型，传入的裁剪过的图片并裁剪模板的比例
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, String type)
	{
		Bitmap scaleBitmap = null;
		if (bitmap == null)
		{
			return null;
		}
		if (type != null)
		{
			if (type.equals("crop_rectangle"))
			{
			} else if (type.equals("crop_circle"))
			{
			}
		}
		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		float scaleWidth = 0;
		float scaleHeight = 0;
		// Uses the larger of the two ratios for both axes so the image covers the frame. E.g.
		// frame 1080x810, image 800x1200: 0.675 < 1.35, so both factors become 1.35 and the result
		// is 1080x1620.
		if (cropHeight / imageHeight >= cropWidth / imageWidth)
		{
			// 取长的
			float scaledWidth = cropHeight * imageWidth / imageHeight;

			scaleWidth = scaledWidth / imageWidth;
			scaleHeight = cropHeight / imageHeight;
		} else
		{
			// 取宽的
			float scaledHeight = cropWidth * imageHeight / imageWidth;
			scaleWidth = cropWidth / imageWidth;
			scaleHeight = scaledHeight / imageHeight;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth,
				imageHeight, matrix, true);
		// The input is recycled only when a new bitmap was made, so callers must use the returned
		// bitmap.
		if (scaleBitmap != null && scaleBitmap != bitmap)
		{
			bitmap.recycle();
			bitmap = null;
		}
		return scaleBitmap;
	}

	private Bitmap loadBitmap(String imageUrl)
	{

		Bitmap bitmap = null;
		File file = new File(imageUrl);
		Uri imageUrlUri = null;
		if (!file.exists())
		{
			return null;
		} else
		{
			imageUrlUri = Uri.fromFile(file);
		}
		try
		{
			InputStream is = contentResolver.openInputStream(imageUrlUri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the size; the bitmap stays null and the stream is used up, so
			// it is reopened below.
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();

			final int REQUIRED_SIZE = 1024;

			int outWidth = options.outWidth, outHeight = options.outHeight;
			int scale = 1;

			// Picks a power-of-two sample size near the one that brings the longer side to about
			// 1024. E.g. 4000x3000: log(0.256)/log(0.5) ≈ 1.97 rounds to 2, so scale 4 gives about
			// 1000x750.
			if (outHeight > REQUIRED_SIZE || outWidth > REQUIRED_SIZE)
			{
				scale = (int) Math
						.pow(2,
								(int) Math.round(Math.log(REQUIRED_SIZE
										/ (double) Math.max(outHeight,
												outWidth)) / Math.log(0.5)));
			}
			// 根据计算到的缩放比例缩放图片
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			is = contentResolver.openInputStream(imageUrlUri);
			Rect rect = new Rect(0, 0, (int) cropWidth, (int) cropWidth);
			bitmap = BitmapFactory.decodeStream(is, rect, options);
			is.close();
			// 读取图片的角度，旋转，校正
			int degree = CommonMethod.readPictureDegree(imageUrl);
			if (degree != 0)
			{
				// 旋转图片
				Bitmap rotatedBitmap = CommonMethod.rotaingImageView(degree,
						bitmap);
				if (rotatedBitmap != null && rotatedBitmap != bitmap)
				{
					bitmap.recycle();
					bitmap = rotatedBitmap;
				}
			}
		} catch (FileNotFoundException e)
		{
			Logger.e("CropActivity ", "file " + imageUrl + " not found");
			bitmap = null;
		} catch (IOException e)
		{
			Logger.e("CropActivity ", "file " + imageUrl + " not found");
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Deletes any existing file so the output starts empty. If creation fails, the trace is
	 * printed and the Uri is still returned.
	 */
	private static Uri createSaveFile(String imagePath)
	{
		// 创建保存到的文件地址
		File saveFile = new File(imagePath);
		if (saveFile.exists())
		{
			saveFile.delete();
		}
		try
		{
			saveFile.createNewFile();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return Uri.fromFile(saveFile);
	}

	/**
	 * 估算外部存储还能保存的图片张数，出错时返回-2
	 */
	public static int calculatePicturesRemaining()
	{
		try
		{
			String storageDirectory = Environment
					.getExternalStorageDirectory().toString();
			StatFs stat = new StatFs(storageDirectory);
			float remaining = ((float) stat.getAvailableBlocks() * (float) stat
					.getBlockSize()) / 400000F;
			return (int) remaining;
		} catch (Exception ex)
		{
			return -2;
		}
	}

	public static void showStorageToast(Activity activity)
	{
		showStorageToast(activity, calculatePicturesRemaining());
	}

	/**
	 * -1 chooses a card-state message. Any other value ≤ 0, including the -2 error code, shows
	 * "Not enough space"; positive counts show nothing.
	 */
	public static void showStorageToast(Activity activity, int remaining)
	{
		String noStorageText = null;

		if (remaining == -1)
		{
			if (Environment.MEDIA_CHECKING.equals(Environment.getExternalStorageState()))
			{
				noStorageText = "Preparing card";
			} else
			{
				noStorageText = "No storage card";
			}
		} else if (remaining <= 0)
		{
			noStorageText = "Not enough space";
		}
		if (noStorageText != null)
		{
			ToastUtils.toast(noStorageText);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Taps arriving too soon after the last one are ignored, so a double tap cannot crop or
		// finish twice.
		if (!CommonMethod.isFastDoubleClick())
		{
			// 确认使用
			if (v.getId() == R.id.btn_right)
			{
				// 初始化
				PrilaviaDateApplication.cropConfirmed = false;
				// Set before the capture, so it stays true even when the capture below fails and
				// the catch finishes the activity.
				PrilaviaDateApplication.cropConfirmed = true;
				try
				{
					Rect rect = new Rect();
					getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(rect);
					// statusBarHeight是系统状态栏的高度
					statusBarHeight = rect.top;
					titleBarHeight = getWindow()
							.findViewById(Window.ID_ANDROID_CONTENT).getTop()
							- statusBarHeight;
					Logger.d("CropActivity ", "statusBarHeight = "
							+ statusBarHeight + ", titleBarHeight = "
							+ titleBarHeight);
					// 获取布局中Bitmap,移除到上下的阴影
					clipView.removeShadow();
					View view = getWindow().getDecorView();
					view.setDrawingCacheEnabled(true);
					// 重新测量绘制
					view.buildDrawingCache();
					// 根据xy,创建新的bitmap
					Bitmap bitmap = view.getDrawingCache();
					// 根据大小比例进行裁剪
					int width = clipView.getWidth();
					int height = clipView.getHeight();
					// x=(屏幕的宽度-裁剪框的宽度-左右到屏幕的距离)/2 (截取的是中心部分)
					int coordinateX = (int) (width - cropWidth) / 2;
					// y=裁剪到标题标高度+裁剪到状态栏的距离+(裁剪的高度-裁剪到上下的距离)/2
					int coordinateY = (int) (titleBarHeight + statusBarHeight + (height - cropHeight) / 2.0f);
					int bitmapWidth = (int) cropWidth;
					int bitmapHeight = (int) cropHeight;
					Bitmap newBitmap = Bitmap.createBitmap(bitmap, coordinateX,
							coordinateY, bitmapWidth, bitmapHeight);
					Bitmap saveBitmap = null;
					if (newBitmap != null && newBitmap != bitmap)
					{
						bitmap.recycle();
						saveBitmap = newBitmap;
					} else
					{
						saveBitmap = bitmap;
					}
					// 当图片尺寸比裁剪宽度大的时候，进行比例压缩
					if (saveBitmap.getWidth() > cropWidth)
					{
						bitmap = Bitmap.createScaledBitmap(saveBitmap,
								(int) cropWidth, (int) cropHeight, true);
						if (bitmap != saveBitmap && bitmap != null)
						{
							saveBitmap.recycle();
							saveBitmap = bitmap;
						}
					}
					// With no save path the result goes in the Intent; otherwise it is written to
					// the file.
					if (saveUri == null)
					{
						// 通过Bundle从协议返回数据
						if (isUriMode)
						{
							// 以Uri模式返回，Bundle保存裁剪区域的位置和大小
							Bundle bundle = new Bundle();
							// Room values are in displayed pixels, so they are multiplied by
							// scaleX/scaleY to get original-photo pixels.
							int photox = (int) (leftRoom * scaleX);
							int photoy = (int) (topRoom * scaleY);
							int photowidth = (int) (cropWidth * scaleX);
							int photoheight = (int) (cropHeight * scaleY);
							bundle.putInt("photox", photox);
							bundle.putInt("photoy", photoy);
							bundle.putInt("photowidth", photowidth);
							bundle.putInt("photoheight", photoheight);
							setResult(RESULT_OK, new Intent().putExtras(bundle));
						} else
						{
							// 不以Uri模式返回(Bundle保存裁剪后bitmap的数据)
							// (分享的Bitmap如果过大,Bundle保存会抛出TransactionTooLargeException异常)
							Bundle bundle = new Bundle();
							// The whole bitmap goes into the Intent; a large one can exceed the
							// binder limit.
							bundle.putParcelable("data", saveBitmap);
							setResult(RESULT_OK, new Intent().setAction("inline-data")
									.putExtras(bundle));
						}
						finish();
					} else
					{
						// 保存图片到照相录制路径
						if (saveUri != null)
						{
							OutputStream outputStream = null;
							try
							{
								outputStream = contentResolver
										.openOutputStream(saveUri);
								if (outputStream != null)
								{
									// 第一个参数指定图片输出格式，
									// 第二个参数是一个0-100的图片质量取值值，0表示生成的图片最小，100表示生成的图片最大
									if (cropType != null
											&& cropType
													.equals("crop_rectangle"))
									{
										if (!saveBitmap.compress(compressFormat, 100,
												outputStream))
											throw new IOException("compress failed");
									} else
									{
										if (!saveBitmap.compress(compressFormat, 75,
												outputStream))
											throw new IOException("compress failed");
									}
								}
							} catch (IOException e)
							{
								Logger.e("CropActivity ", "cannot write " + saveUri);
								// Rethrown so the outer catch shows the retry toast and finishes
								// without a result.
								throw e;
							} finally
							{
								try
								{
									outputStream.close();
								} catch (IOException e)
								{
									e.printStackTrace();
								}
							}
							Bundle bundle = new Bundle();
							// The save Uri goes back as the Intent's action string, with an empty
							// bundle.
							Intent output = new Intent(saveUri.toString());
							setResult(RESULT_OK,
									output.putExtras(bundle));
						} else
						{
							Logger.e("CropActivity ", "not defined image url");
						}
						saveBitmap.recycle();
						finish();
					}
				} catch (Exception e)
				{
					// Any failure finishes without calling setResult here, so the caller gets the
					// default cancelled result.
					ToastUtils.toast("请重新上传照片");
					finish();
				}
			} else if (v.getId() == R.id.btn_left)
			{
				finish();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The loaded bitmap is shown in the ImageView, so it is recycled only once the activity is
		// gone.
		if (sourceBitmap != null && !sourceBitmap.isRecycled())
		{
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		ImageView view = (ImageView) v;
		// ACTION_MASK removes the pointer index, so only single-finger down, move and up change
		// anything.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(currentMatrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1)
			{
				currentMatrix.set(savedMatrix);
				// Moves by the total offset from the start point, applied to the saved matrix.
				currentMatrix.postTranslate(event.getX() - startPoint.x,
						event.getY() - startPoint.y);
			}
			break;
		case MotionEvent.ACTION_UP:
			float dy = event.getY() - startPoint.y;
			float dx = event.getX() - startPoint.x;
			if (touchMode == 1)
			{
				float scrollY = 0;
				float scrollX = 0;
				if (dy > 0)
				{
					// A drag larger than the room left is clamped to that edge, and the excess
					// goes to scrollBy, which shifts content against the drag. E.g. topRoom 405,
					// dy 500: scrollY 95, net move 405, topRoom 0, bottomRoom -810.
					if (dy > topRoom)
					{
						scrollY = dy - topRoom;
						bottomRoom -= topRoom;
						topRoom = 0;
					} else
					{
						topRoom -= dy;
						bottomRoom -= dy;
					}
				}
				if (dy < 0)
				{
					if (dy < bottomRoom)
					{
						scrollY = dy - bottomRoom;
						topRoom -= bottomRoom;
						bottomRoom = 0;
					} else
					{
						topRoom -= dy;
						bottomRoom -= dy;
					}
				}
				if (dx > 0)
				{
					if (dx > leftRoom)
					{
						scrollX = dx - leftRoom;
						rightRoom -= leftRoom;
						leftRoom = 0;
					} else
					{
						rightRoom -= dx;
						leftRoom -= dx;
					}
				}
				if (dx < 0)
				{
					if (dx < rightRoom)
					{
						scrollX = dx - rightRoom;
						leftRoom -= rightRoom;
						rightRoom = 0;
					} else
					{
						rightRoom -= dx;
						leftRoom -= dx;
					}
				}
				// Cancels only the part of the drag past the image edge; the matrix below still
				// carries the full drag.
				imageView.scrollBy((int) (scrollX), (int) (scrollY));
				// 抬起时同样按拖动距离平移矩阵
				currentMatrix.set(savedMatrix);
				currentMatrix.postTranslate(event.getX() - startPoint.x,
						event.getY() - startPoint.y);
			}
			break;
		}
		view.setImageMatrix(currentMatrix);
		// Returning true consumes the gesture, so MOVE and UP keep arriving after DOWN.
		return true;
	}

}
