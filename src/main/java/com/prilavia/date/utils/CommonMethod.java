package com.prilavia.date.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.date.AppConfig;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.activity.CropActivity;
import com.prilavia.date.state.PreferenceHolder;
import com.prilavia.date.utils.dirctory.DataOptionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Shared helpers of the screens: the global loading dialog (kept in PrilaviaDateApplication.dialog),
 * double-tap and network checks, photo picking, compressing and cropping, and result toasts.
 */
public class CommonMethod {

	/** Taps closer together than this count as one. */
	private static final long DOUBLE_CLICK_INTERVAL = 500;

	private static long lastClickTime;

	/**
	 * True when the previous accepted tap was less than half a second ago; the caller then ignores
	 * this tap.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = SystemClock.uptimeMillis();
		long interval = now - lastClickTime;
		if (interval > 0 && interval < DOUBLE_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	public static boolean isNet(Context context) {
		return Utils.isNet(context);
	}

	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void alertByToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a non-cancelable loading dialog with the given text and keeps it in
	 * PrilaviaDateApplication.dialog, replacing (and closing) any dialog kept there.
	 */
	public static Dialog createLoadingDialog(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		((TextView) view.findViewById(R.id.tipTextView)).setText(text);
		ImageView image = (ImageView) view.findViewById(R.id.img);
		image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(false);
		dialog.setContentView(view);
		closeDialog();
		PrilaviaDateApplication.dialog = dialog;
		dialog.show();
		return dialog;
	}

	public static void showDialog(Context context) {
		createLoadingDialog(context, "加载中...");
	}

	public static void closeDialog() {
		if (PrilaviaDateApplication.dialog != null) {
			if (PrilaviaDateApplication.dialog.isShowing()) {
				PrilaviaDateApplication.dialog.dismiss();
			}
			PrilaviaDateApplication.dialog = null;
		}
	}

	public static void closeKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Toasts the outcome of a card binding or a purchase: 0/1 card number/password missing, 2 bind
	 * failed, 3 payment failed, 7 payment cancelled, 8 payment pending, and 4, 5, 6, 10-13 the
	 * package bought or opened.
	 */
	public static void showresultToast(Context context, int result) {
		switch (result) {
		case 0:
			ToastUtils.toast("请输入卡号");
			break;
		case 1:
			ToastUtils.toast("请输入密码");
			break;
		case 2:
			ToastUtils.toastNetError("绑定失败\n请稍后再试");
			break;
		case 3:
			ToastUtils.toastNetError("支付失败");
			break;
		case 4:
			ToastUtils.toastFinish("人工半年包开通成功");
			break;
		case 5:
			ToastUtils.toastFinish("人工一年包开通成功");
			break;
		case 6:
			ToastUtils.toastFinish("会员服务开通成功");
			break;
		case 7:
			ToastUtils.toastNetError("已取消支付");
			break;
		case 8:
			ToastUtils.toastNetError("支付结果确认中");
			break;
		case 10:
			ToastUtils.toastFinish("6个月牵线会员开通成功");
			break;
		case 11:
			ToastUtils.toastFinish("12个月牵线会员开通成功");
			break;
		case 12:
			ToastUtils.toastFinish("1个月相亲会员开通成功");
			break;
		case 13:
			ToastUtils.toastFinish("5次人工牵线购买成功");
			break;
		default:
			break;
		}
	}

	/** Finishes every tracked activity and the given one. */
	public static void exitApplication(Activity activity) {
		PrilaviaDateApplication.getInstance().exitApp();
		activity.finish();
	}

	/**
	 * The channel from the UMENG_CHANNEL meta-data, up to its first '#' ("7021#store" gives "7021");
	 * "7021", the default channel, when the manifest has none.
	 */
	public static String getChennel_Code(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.getString("UMENG_CHANNEL") != null) {
				return info.metaData.getString("UMENG_CHANNEL").split("#")[0];
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "7021";
	}

	/** Reloads the option dictionaries (marriage, income, ...) from res/raw/config. */
	public static void getConfigByRaw(Context context) {
		DataOptionUtils.getUserConfing(DataOptionUtils.readJsonFromRaw(context, R.raw.config));
	}

	/** The phone's own number, or null when the SIM does not give it or reading is not allowed. */
	public static String getNativePhoneNumber(Context context) {
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return telephony.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * The file path of a picked image: the media DATA column for a content Uri, the path itself for
	 * a file Uri. With compress, the path of a compressed copy (HeadUploadUtils.compressImage) is
	 * returned instead.
	 */
	public static String getPathFromPhoto(Activity activity, Uri uri, boolean compress) {
		String path = null;
		if ("content".equals(uri.getScheme())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
				cursor.close();
			}
		} else {
			path = uri.getPath();
		}
		return compress && path != null ? HeadUploadUtils.compressImage(path, 100) : path;
	}

	/**
	 * Compresses a camera photo (scaled down, turned upright) to AppConfig.zoomTempPath and returns
	 * that path.
	 */
	public static String compressImage(Activity activity, String imagePath, int quality) throws IOException {
		if (!new File(imagePath).exists()) {
			throw new FileNotFoundException(imagePath);
		}
		return HeadUploadUtils.compressImage(imagePath, quality);
	}

	/** The cropped head photo at path, scaled to fit the screen width. */
	public static Bitmap compressHeadBitmap(Activity activity, String path) {
		return FileUtils.compressBitmap(path, activity.getResources().getDisplayMetrics());
	}

	/**
	 * Opens the crop screen (cropType "crop_circle" or "crop_rectangle") on the image at path. The
	 * result comes back with request code HeadUploadUtils.REQUEST_CODE_CUT; the cropped file's path
	 * (HeadUploadUtils.DEFAULT_CROP_IMAGE_PATH) is stored beforehand under "field_crop_photo" in the phone
	 * preferences.
	 */
	public static void cropImage(Activity activity, String path, String cropType) {
		File saveFile = new File(HeadUploadUtils.DEFAULT_CROP_IMAGE_PATH);
		saveFile.getParentFile().mkdirs();
		PreferenceHolder.getInstance().getPhoneSP().edit()
				.putString("field_crop_photo", saveFile.getAbsolutePath()).commit();
		Intent intent = new Intent(activity, CropActivity.class);
		intent.putExtra("crop_type_key", cropType);
		intent.putExtra("image-path", path);
		intent.putExtra("save-path", saveFile.getAbsolutePath());
		activity.startActivityForResult(intent, HeadUploadUtils.REQUEST_CODE_CUT);
	}

	public static int readPictureDegree(String path) {
		return HeadUploadUtils.readPictureDegree(path);
	}

	/** A copy of bitmap turned clockwise by angle degrees; the original is left as it is. */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Writes bitmap as a JPEG of the given quality and recycles it. */
	public static void writeFile(String path, Bitmap bitmap, int quality) {
		HeadUploadUtils.writeFile(path, bitmap, quality);
	}
}
