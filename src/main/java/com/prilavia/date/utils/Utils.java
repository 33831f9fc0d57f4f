/*
 * Static helpers with no state of their own: service page URLs built from the signed-in user's id,
 * launching the purchase browser for a product code, cropping and rescaling bitmaps, unit
 * conversion, string and phone checks, a connectivity check, parsing the service-account JSON
 * reply, and writing bitmaps or bytes to files. The URL builder reads state held by
 * PrilaviaDateApplication, and the parser writes to it.
 */
package com.prilavia.date.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.date.AppConfig;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.activity.BuyWebBrowserActivity;
import com.prilavia.date.been.ServiceAccount;
import com.prilavia.date.been.ServiceItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * These are the product codes accepted by buyService, and each one selects its own buytag and
	 * request code.
	 */
	public static final String QX_12_VIP = "xq12_2";
	public static final String XQ_1_VIP = "xq01_2";
	public static final String QX_5_COUNT = "xq05";
	public static final String QX_6_VIP = "xq06_2";

	/** 牵线服务（QX）的 H5 页面，在支付站点上 */
	public static String getServiceQXH5Url() {
		return getServiceH5Url("qx");
	}

	/** WP 服务的 H5 页面，在支付站点上 */
	public static String getServiceWPH5Url() {
		return getServiceH5Url("wp");
	}

	/**
	 * Needs a logged-in user, because the user id is read from PrilaviaDateApplication. Only type
	 * varies, so "qx" yields a query ending type=qx&apver=2.2.0.
	 */
	private static String getServiceH5Url(String type) {
		return AppConfig.payBaseUrl + "xqservice?uid="
				+ PrilaviaDateApplication.getUser_info().getResult().getUserId()
				+ "&channel=android&type=" + type + "&apver=2.2.0";
	}

	/**
	 * The context is cast to Activity, so it must be one. The result arrives in onActivityResult
	 * under the same number that was put in buytag; XQ_1_VIP, for example, uses 7 for both. A code
	 * matching none of the four constants starts nothing.
	 */
	public static void buyService(Context context, String opts) {
		Activity activity = (Activity) context;
		Intent intent = new Intent(context,BuyWebBrowserActivity.class);
		Bundle bundle = new Bundle();
		if(XQ_1_VIP.equals(opts))
		{
			bundle.putInt("buytag",7);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 7);
		}
		else if(QX_6_VIP.equals(opts))
		{
			bundle.putInt("buytag",5);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 5);
		}
		else if(QX_12_VIP.equals(opts))
		{
			bundle.putInt("buytag",6);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 6);
		}
		else if(QX_5_COUNT.equals(opts))
		{
			bundle.putInt("buytag",4);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 4);
		}
	}

	/**
	 * Crops a window shaped like matchWidth by matchHeight from the source, starting pad target
	 * pixels from the top, then scales it to about that size. minScale is the smaller
	 * source/target ratio. Example: a 1000x800 source with target 500x500 and pad 50 gives ratios
	 * 2.0 and 1.6, so minScale is 1.6 and y is 80. That makes an 800x800 window starting at source
	 * row 80; rows past the source's end stay unfilled. Scaling by 0.625 then gives 500x500. The
	 * caller keeps ownership of the source.
	 */
	public static Bitmap creatBitamp(int matchWidth,int matchHeight,int pad,Bitmap bitmap){

		Paint mPaint = new Paint();
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		float matchScaleWidth = (float) bmpWidth / matchWidth;
		float matchScaleHeight = (float) bmpHeight / matchHeight;
		float minScale = matchScaleWidth > matchScaleHeight ? matchScaleHeight : matchScaleWidth;
		int y = (int) (pad * minScale);
		Bitmap shiftedBitmap = Bitmap.createBitmap((int) (matchWidth * minScale), (int) (matchHeight * minScale),
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(shiftedBitmap);
		canvas.drawBitmap(bitmap, 0, -y, mPaint);
		float scale = 1 / minScale;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap result = Bitmap.createBitmap(shiftedBitmap, 0, 0, shiftedBitmap.getWidth(), shiftedBitmap.getHeight(), matrix, true);
		// Bitmap.createBitmap can return its input unchanged, so the intermediate is recycled only
		// when result is a different object.
		if (result != shiftedBitmap) {
			shiftedBitmap.recycle();
		}
		return result;
	}
	/**
	 * Same crop and scale as the Bitmap overload, but the resource is decoded here. A bounds-only
	 * pass reads the width, and the full decode is then downsampled. The ratios come from the
	 * decoded size, so sampling changes only memory use, not the output size. Example: a resource
	 * 1200 pixels wide with matchWidth 500 decodes with inSampleSize 2.
	 */
	public static Bitmap creatBitamp(int matchWidth,int matchHeight,int pad,int selfResId, Context mContext){
		BitmapFactory.Options bitopt = new BitmapFactory.Options();
		bitopt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mContext.getResources(), selfResId, bitopt);
		// Integer division keeps the sample size at 1 unless the resource width is at least twice
		// matchWidth.
		int tempSampSize = bitopt.outWidth / matchWidth;
		bitopt.inSampleSize = tempSampSize > 1 ? tempSampSize : 1;
		bitopt.inJustDecodeBounds = false;
		Bitmap mBitmap = BitmapFactory.decodeResource(mContext.getResources(), selfResId, bitopt);

		Paint mPaint = new Paint();
		int bmpWidth = mBitmap.getWidth();
		int bmpHeight = mBitmap.getHeight();
		float matchScaleWidth = (float) bmpWidth / matchWidth;
		float matchScaleHeight = (float) bmpHeight / matchHeight;
		float minScale = matchScaleWidth > matchScaleHeight ? matchScaleHeight : matchScaleWidth;
		int y = (int) (pad * minScale);
		Bitmap bitmap = Bitmap.createBitmap((int) (matchWidth * minScale), (int) (matchHeight * minScale),
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(mBitmap, 0, -y, mPaint);
		// The decoded bitmap belongs to this method, so it is recycled once drawn.
		mBitmap.recycle();
		float scale = 1 / minScale;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}

	/**
	 * Adding 0.5 before the int cast rounds to nearest for non-negative values. With density 2.75,
	 * 10 dip gives 27.5 + 0.5 = 28.
	 */
	public static int dip2px(Context mContext, float dipValue) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public static float dipTopx(Context mContext, float dipValue) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		return dipValue * scale + 0.5f;
	}

	/**
	 * The whole string must match, so only one or more ASCII letters give true, and an empty
	 * string gives false.
	 */
	public static boolean isAllLetter(String s) {

		Pattern pattern = Pattern.compile("[a-zA-Z]+");
		Matcher matcher = pattern.matcher(s);
		if (matcher.matches()) {
			return true;

		} else {
			return false;

		}

	}

	/**
	 * Stops at the first network in CONNECTED state, and a null array counts as no network.
	 */
	public static boolean isNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		boolean isNetWorkConnect = false;
		int len = netInfo != null ? netInfo.length : 0;
		for (int i = 0; i < len; i++) {
			if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
				isNetWorkConnect = true;
				break;
			}
		}
		return isNetWorkConnect;
	}

	/**
	 * Whitespace-only text and the trimmed text "null" count as empty. "empty" counts only
	 * untrimmed, so " empty " gives false.
	 */
	public static boolean isNullOrEmpty(String str) {
		if (str == null || "".equals(str.trim()) || str.trim().length() == 0 || "null".equals(str.trim()) || "empty".equals(str))
			return true;
		return false;
	}

	/**
	 * Like isNullOrEmpty, but "0" counts instead of "empty"; that check is untrimmed, so " 0"
	 * gives false.
	 */
	public static boolean isZeroOrNull(String str) {
		if (str == null || "".equals(str.trim()) || "0".equals(str) || str.trim().length() == 0 || "null".equals(str.trim()))
			return true;
		return false;
	}


	/**
	 * Failures are only printed. Malformed JSON or a missing code returns the account with its
	 * defaults, and only code 0 reads result.
	 */
	@SuppressLint("SimpleDateFormat")
	public static ServiceAccount parserXQServiceBean(String jsonData) {
		ServiceAccount account = new ServiceAccount();
		try {
			JSONObject jsondata = JSON.parseObject(jsonData);
			int resultCode = jsondata.getInteger("code");
			account.setCode(resultCode);
			if (resultCode == 0) {
				JSONObject resultobj = jsondata.getJSONObject("result");
				try {
					// Every field is read and checked before any setter runs. A missing integer
					// (null unboxing) or a null serviceEndTime therefore skips all setters and the
					// accountTypeState update, while priceInfo below is still parsed.
					String accountName = "";
					int accountType = 0;
					int userServiceTotal = 0;
					String serviceEndTime = "";
					String ext = "";
					serviceEndTime = resultobj.getString("serviceEndTime");
					accountName = resultobj.getString("accountName");
					userServiceTotal = resultobj.getInteger("userServiceTotal");
					accountType = resultobj.getInteger("accountType");
					ext = resultobj.getString("ext");

					// account types 1 and 2 keep only the date part of the end time
					if (!serviceEndTime.equals("") && (accountType == 2 || accountType == 1)) {
						serviceEndTime = serviceEndTime.split(" ")[0];
					}

					account.setAccountName(accountName);
					account.setAccountType(accountType);
					account.setServiceEndTime(serviceEndTime);
					account.setUserServiceTotal(userServiceTotal);
					account.setExt(ext);
					// The account type is also pushed into the application-wide accountTypeState.
					PrilaviaDateApplication.getInstance().accountTypeState.setAccountType(accountType);

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Outside the inner try, so a missing result object or bad priceInfo falls to the
				// outer handler and leaves the price list unset.
				String priceinfo = resultobj.getString("priceInfo");

				account.setmXQServicePreiceBeans(
						JSON.parseArray(priceinfo, ServiceItem.class));

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return account;
	}


	public static float sp2px(Context mContext, float spValue) {
		float scale = mContext.getResources().getDisplayMetrics().scaledDensity;
		return spValue * scale + 0.5f;
	}

	public static boolean validatePhoneNumber(String phoneNum) {
		// Exactly 11 digits: the first is 1 and the second is 3, 5 or 8.
		Pattern pattern = Pattern.compile("[1][358]\\d{9}");
		Matcher matcher = pattern.matcher(phoneNum);
		return matcher.matches();
	}


	/**
	 * Creates the folder when missing and replaces any existing file, writing PNG; the quality
	 * argument has no effect on PNG. The absolute path is returned even when the write failed.
	 */
	public static String saveBitmap(Bitmap bitmap, String folderName,
			String fileName) {
		File folder = new File(folderName);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream out = null;
		File file = new File(folder, fileName);
		String filePath = file.getAbsolutePath();
		if (file.exists()) {
			file.delete();
		}
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return filePath;
	}

	/**
	 * Same flow as saveBitmap for raw bytes, and the path comes back whether or not the write
	 * succeeded.
	 */
	public static String saveFile(byte[] bts, String folderName,
			String fileName) {

		File folder = new File(folderName);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream out = null;
		File file = new File(folder, fileName);
		String filePath = file.getAbsolutePath();
		if (file.exists()) {
			file.delete();
		}
		try {
			out = new FileOutputStream(file);
			out.write(bts, 0, bts.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return filePath;

	}

}
