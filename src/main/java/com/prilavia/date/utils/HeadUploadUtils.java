/*
 * Helpers for picking, straightening and saving a profile picture. showImageuploadPopwindow shows
 * a bottom menu whose album and camera buttons start picker intents, so results return to the
 * activity's onActivityResult as TAKE_FROM_PHOTO or TAKE_FROM_CAMERA, with the camera shot written
 * to AppConfig.picDirectory/temp.jpg. compressImage downsamples a file by a power of two, rotates
 * it upright from its EXIF tag through readPictureDegree and rotateNew, and saves it as JPEG to
 * AppConfig.zoomTempPath through writeFile.
 */
package com.prilavia.date.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilavia.date.AppConfig;
import com.prilavia.date.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class HeadUploadUtils
{

	public final static int REQUEST_CODE_ABLUM = 0;
	public final static int REQUEST_CODE_CAMERA = 1;
	public final static int REQUEST_CODE_CUT = 3;

	/**
	 * Sent to the handler as the message's what value each time the popup closes, whatever closed
	 * it.
	 */
	public final static int CLOSE_POPWINDOW = 966;

	public final static int TAKE_FROM_PHOTO = 1;
	public final static int TAKE_FROM_CAMERA = 2;
	public final static int RETURN_FROM_CROP = 3;

	private static final String TAG = "HeadUploadUtils";

	/** 拍照的输出文件（pickImage_from_Camera 写入的位置） */
	public static final String DEFAULT_IMAGE_PATH = AppConfig.picDirectory + "/temp.jpg";
	/** 裁剪结果的默认文件 */
	public static final String DEFAULT_CROP_IMAGE_PATH = AppConfig.picDirectory + "/crop.jpg";

	/**
	 * 底部弹出"相册/拍照/取消"的上传照片菜单。相册和拍照的结果以 TAKE_FROM_PHOTO、TAKE_FROM_CAMERA
	 * 回到 activity 的 onActivityResult；菜单关闭时给 handler 发 CLOSE_POPWINDOW。
	 */
	public static PopupWindow showImageuploadPopwindow(final Activity activity, String title, final Handler handler) {
		View popupView = LayoutInflater.from(activity).inflate(R.layout.common_pop_window_upload_photo, null);
		final PopupWindow popup = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		((TextView) popupView.findViewById(R.id.pop_title)).setText(title);
		// Focus, a background drawable and outside touch together let a tap outside the menu or
		// the back key dismiss it, which fires the dismiss listener.
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.popupWindowAnim);
		// The album, camera and cancel buttons each end in dismiss(), so the handler gets
		// CLOSE_POPWINDOW on every close, even right after a picker was started.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				handler.sendEmptyMessage(CLOSE_POPWINDOW);
			}
		});
		popupView.findViewById(R.id.pop_ablum_take_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage_from_Ablum(activity, TAKE_FROM_PHOTO);
				popup.dismiss();
			}
		});
		popupView.findViewById(R.id.pop_camera_take_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The directory is created first so the camera app can create temp.jpg in it;
				// without writable storage a toast is shown and the menu still closes.
				if (getSDCardStatus()) {
					new File(AppConfig.picDirectory).mkdirs();
					pickImage_from_Camera(activity, TAKE_FROM_CAMERA);
				} else {
					ToastUtils.toast("请插入SD卡后重试");
				}
				popup.dismiss();
			}
		});
		popupView.findViewById(R.id.pop_cancel_take_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		return popup;
	}

	// 压缩图片
	public static String compressImage(String iamgePath, int quality) {

		// 读入本地图片真实信息
		int degree = readPictureDegree(iamgePath);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(iamgePath, opts);

		// 设置压缩比例
		int scale = 1;
		// Picks the power of two nearest, on a log scale, to longest side / 480. Example: 1920 px
		// gives 480/1920 = 0.25, log(0.25)/log(0.5) = 2, scale 4, about 480 px; 1000 px gives
		// 1.06, rounded to 1, scale 2, 500 px.
		if (opts.outWidth > 480 || opts.outHeight > 480) {
			scale = (int) Math.pow(
					2,
					(int) Math.round(Math.log(480
							/ (double) Math.max(opts.outHeight, opts.outWidth))
							/ Math.log(0.5)));
		}
		Logger.d(TAG, "scale:" + scale);

		// 按比例压缩大图得到一个合适大小的位图
		opts.inJustDecodeBounds = false;
		// The second pass really decodes, keeping about one pixel in scale per direction.
		opts.inSampleSize = scale;
		Bitmap bm = BitmapFactory.decodeFile(iamgePath, opts);
		if (degree != 0) {
			// 旋转图片
			Bitmap rotated = rotateNew(bm, degree);
			if (null != rotated && rotated != bm) {
				bm.recycle();
				bm = rotated;
			}
		}
		// The output path is fixed, so each call overwrites the previous result.
		writeFile(AppConfig.zoomTempPath, bm, quality);
		return AppConfig.zoomTempPath;
	}

	/**
	 * 检查存储卡
	 */
	public static boolean getSDCardStatus()
	{
		// True only when storage is mounted and its root is writable; read-only or removed storage
		// gives false.
		String sDStateString = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sDStateString))
		{
			File pathFile = Environment.getExternalStorageDirectory();
			if (pathFile.canWrite())
			{
				return true;
			} else
			{
				return false;
			}
		} else
			return false;
	}

	public static byte[] Bitmap2Bytes(Bitmap bm)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality 100 is ignored; the whole encoded image is held in
		// memory.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public static void pickImage_from_Ablum(Activity activity,
			int request_code_)
	{
		// The chosen image's Uri returns as the data of the result Intent.
		Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
		albumIntent
				.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
		activity.startActivityForResult(albumIntent, request_code_);
	}

	public static void pickImage_from_Ablum(Fragment fragment,
			int request_code_)
	{
		Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
		albumIntent
				.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
		fragment.startActivityForResult(albumIntent, request_code_);
	}

	public static void pickImage_from_Camera(Activity activity,
			int request_code_)
	{
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera saves the full picture to the same file as DEFAULT_IMAGE_PATH, replacing any
		// earlier shot.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(AppConfig.picDirectory
						+ "/temp.jpg")));
		activity.startActivityForResult(cameraIntent, request_code_);
	}

	public static void pickImage_from_Camera(Fragment fragment,
			int request_code_)
	{
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(AppConfig.picDirectory
						+ "/temp.jpg")));
		fragment.startActivityForResult(cameraIntent, request_code_);
	}

	/**
	 * EXIF ROTATE_90, 180 and 270 give 90, 180 and 270; normal, mirrored, missing tags or an
	 * unreadable file give 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface
					.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * The input is recycled when a new bitmap is made, so callers must use only the returned one;
	 * width and height swap for 90 and 270.
	 */
	public static Bitmap rotateNew(Bitmap bitmap, int rotate) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return the same object, e.g. for 0 degrees, which must stay alive.
		if (null != newbitmap && newbitmap != bitmap) {
			bitmap.recycle(); // 销毁勿用的bm，缓解内存
			bitmap = newbitmap;
		}
		return bitmap;
	}

	public static void storeCutImage(Bitmap bm, String path)
			throws IOException
	{
		// Writes PNG bytes whatever the file name; the stream closes even on failure and the
		// IOException reaches the caller.
		FileOutputStream fos = new FileOutputStream(new File(path));
		try {
			fos.write(Bitmap2Bytes(bm));
		} finally {
			fos.close();
		}
	}

	/**
	 * Writes JPEG at quality 0–100; a null bitmap or an I/O error is only logged.
	 */
	public static void writeFile(String fname, Bitmap bm, int quality) {
		if (bm == null) {
			Logger.e(TAG, "Can't write file. Bitmap is null");
		} else {
			BufferedOutputStream fos = null;
			try {
				fos = new BufferedOutputStream(new FileOutputStream(new File(
						fname)));
				bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				Logger.d(TAG, "Writing file: " + fname);
			} catch (IOException e) {
				Logger.e(TAG, e.getMessage());
			} finally {
				if (fos != null) {
					try {
						// bm is recycled only when the stream opened, so after a successful open
						// the caller must not draw it again.
						bm.recycle();
						fos.flush();
						fos.close();
					} catch (IOException e) {
						Logger.e(TAG, "Could not close file.");
					}
				}
			}
		}
	}

	/**
	 * Uses Java serialization, so obj and all it references must be Serializable; failures are
	 * printed, not thrown.
	 */
	public static void writeToFile(File file, Object obj) {
		Logger.e(TAG, "write to file");
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new BufferedOutputStream(
					new FileOutputStream(file)));
			out.writeObject(obj);
			Logger.e(TAG, "write to file success");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
