/*
 * Loads one image on its own thread, first from the disk cache held by the BitmapCache2 and
 * otherwise over HTTP, then reports the result to an optional LoadCallback. Downloaded bytes are
 * decoded with a subsampling factor derived from maxSize, and types 5 to 8 are also masked to a
 * circle. A successful result is written back to the loader's pool and, when freshly downloaded,
 * also to its disk cache. Callbacks fire on whatever thread executes run(), before those cache
 * writes.
 */
package com.prilavia.date.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public final class BitmapTask extends Thread {

	/**
	 * Both methods are called from run(), so implementations receive them on the thread executing
	 * the task and must move any view work elsewhere.
	 */
	public static interface LoadCallback {
		
		public void loadSuccess(String url, int type, Bitmap bitmap);
		
		public void loadFail(String url, int type);
		
	}
	
	private BitmapCache2 loader;
	
	/**
	 * Stays 0 unless setmViewId is called; equals treats 0 as no view, so such a task only equals
	 * itself.
	 */
	private int viewId;
	
	private int type;
	
	private String url;
	
	/**
	 * Extra download attempts after the first; 2 allows up to three calls to downloadBytes.
	 */
	private int maxRetries;
	
	/**
	 * Target length for the shorter image side when decoding; -1 makes decodeBitmap fall back to a
	 * width/200 factor.
	 */
	private int maxSize;
	
	private LoadCallback callback;
	
	public BitmapTask(BitmapCache2 loader, String url, int type, int maxSize) {
		this.loader = loader;
		this.url = url;
		this.type = type;
		maxRetries = 2;
		this.maxSize = maxSize;
		// Types 1 to 3 replace the caller's maxSize with fixed sizes; any other type keeps the
		// value passed in.
		switch (type) {
		case 1:
			this.maxSize = 400;
			break;
		case 2:
			this.maxSize = 200;
			break;
		case 3:
			this.maxSize = 87;
			break;
		}
	}
	
	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof BitmapTask) {
			BitmapTask object = (BitmapTask)o;
			// A zero viewId on this task makes every comparison false, whatever the url and type.
			boolean sameView = viewId != 0 && viewId == object.getmViewId();
			boolean sameType = (object.getmType() == type);
			boolean sameTypeAndUrl = sameType && object.getmUrl().equals(url);
			if (sameType && sameTypeAndUrl && sameView) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public int getmType() {
		return type;
	}
	
	public String getmUrl() {
		return url;
	}
	
	public int getmViewId() {
		return viewId;
	}

	/**
	 * Same size rules as the other constructor, plus the callback; without one, results only reach
	 * the loader's caches.
	 */
	public BitmapTask(BitmapCache2 loader, String url, int type, LoadCallback callback, int maxSize) {
		this.loader = loader;
		this.url = url;
		this.type = type;
		this.callback = callback;
		maxRetries = 2;
		this.maxSize = maxSize;
		switch (type) {
		case 1:
			this.maxSize = 400;
			break;
		case 2:
			this.maxSize = 200;
			break;
		case 3:
			this.maxSize = 87;
			break;
		}
	}
	
	/**
	 * Crops the top-left square whose side is the shorter dimension, paints a filled circle of
	 * that diameter, then draws the bitmap through it. For 300x200 the side is 200 and the radius
	 * 100, so columns 200 to 299 are dropped. The input is recycled, so callers must not touch it
	 * afterwards.
	 */
	private static final Bitmap toCircle(Bitmap bitmap) {
		// bitmap的宽高
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// 半径
		float roundPx;
		// 矩形
		float dst_left, dst_top, dst_right, dst_bottom;
		// 圆形图片宽高不一样，需要截取其中一部分
		if (w > h) {
			roundPx = h / 2;
			w = h + 0;
		} else {
			roundPx = w / 2;
			h = w + 0;
		}
		// 构建一个bitmap
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		// new一个Canvas，在output上画图
		Canvas canvas = new Canvas(output);
		// 设置矩形大小
		dst_left = 0;
		dst_top = 0;
		dst_right = w;
		dst_bottom = h;
		Rect src = new Rect(0, 0, w, h);
		Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		RectF rectF = new RectF(dst);
		
		final Paint paint = new Paint();
		paint.setAntiAlias(true);// 设置画笔无锯齿
		
		// Clears the new bitmap to fully transparent so the area outside the circle stays
		// see-through; ARGB_4444 keeps an alpha channel for that.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。
		
		// 设置两张图片相交时的模式
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// SRC_IN keeps source pixels only where the circle just drawn is opaque.
		canvas.drawBitmap(bitmap, src, dst, paint);
		bitmap.recycle();
		return output;
	}
	
	/**
	 * Two passes: a bounds-only decode reads the size without allocating pixels, then a real
	 * decode is subsampled so the shorter side lands near maxSize. For 1200x900 with maxSize 200,
	 * the side 900 gives 900/200 = 4. Returns null when BitmapFactory cannot decode the bytes.
	 */
	private Bitmap decodeBitmap(byte[] imageBytes) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, o);
		
		// 计算缩放的比例
		int sampleSize = o.outWidth / 200;
		// shorter side of the picture
		int side;
		if (o.outWidth > o.outHeight) {
			side = o.outHeight;
		} else {
			side = o.outWidth;
		}
		
		// With maxSize -1 the width-based factor stands, e.g. width 800 gives 4.
		if (maxSize != -1) {
			sampleSize = side / maxSize;
		}
		
		// Integer division yields 0 when the image is smaller than the target, e.g. side 150 over
		// 200; 1 means no subsampling.
		if (sampleSize <= 0) {
			sampleSize = 1;
		}
		
		o.inJustDecodeBounds = false;
		// RGB_565 uses two bytes per pixel and has no alpha channel.
		o.inPreferredConfig = Bitmap.Config.RGB_565;
		o.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, o);
	}
	
	/**
	 * Returns the whole response body, or null on a non-200 status or any exception, so run() can
	 * retry on null.
	 */
	private byte[] downloadBytes() {
		URL url = null;
		HttpURLConnection conn = null;
		InputStream inStream = null;
		ByteArrayOutputStream outputStream = null;
		try {
			Proxy proxy = Proxy.NO_PROXY;
			int networkType = loader.getActiveNetworkType();
			// On a mobile network the system default HTTP proxy is used when both host and port
			// are set; otherwise the connection is direct.
			if (networkType == ConnectivityManager.TYPE_MOBILE) {
				String proxyHost = android.net.Proxy.getDefaultHost();
				int port = android.net.Proxy.getDefaultPort();
				if (proxyHost != null && port != -1) {
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, port));
				}
			}
			url = new URL(this.url);
			conn = (HttpURLConnection) url.openConnection(proxy);
			conn.setDoInput(true);
			// 15 s to connect and 10 s per read keep a stalled server from holding this thread
			// indefinitely.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(10000);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inStream = conn.getInputStream();
				outputStream = new ByteArrayOutputStream(2048);
				byte[] buffer = new byte[2048];
				int len = 0;
				// Reads in 2 KB chunks until end of stream, holding the entire image in memory.
				while ((len = inStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
				}
				byte[] data = outputStream.toByteArray();
				return data;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every return path, including the null ones, so the streams are closed and
			// the connection released.
			try {
				if (outputStream != null) {
					
					outputStream.close();
				
				}
				if (inStream != null) {
					
					inStream.close();
				
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A disk hit is handed to the callback and put into the pool only, not rewritten to disk. On a
	 * miss the task downloads with retries, decodes by type, and on success calls back before
	 * writing to pool and disk. Every failure path ends in loadFail.
	 */
	@Override
	public final void run() {
		super.run();
		
		Bitmap bitmap = null;
		
		if (loader.isExistBitmapInDisk(url, type)) {
			bitmap = loader.getBitmapForDisk(url, type);
			if (bitmap != null) {
				if (callback != null) {
					callback.loadSuccess(url, type, bitmap);
				}
				loader.writeBitmapToPool(url, type, bitmap);
			} else {
				if (callback != null) {
					callback.loadFail(url, type);
				}
			}
		} else {
			
			byte[] imageBytes = null;
			int retries = 0;
			
			// retries counts attempts, so with maxRetries 2 the loop runs at most three times and
			// stops at the first non-null body.
			while(imageBytes == null && retries <= maxRetries) {
				imageBytes = downloadBytes();
				retries ++;
			}
			
			if (imageBytes != null) {
				// types 5 to 8 are cut to a circle
				switch (type) {
				// A type outside 1 to 8 leaves bitmap null and ends in loadFail.
				case 1:
					bitmap = decodeBitmap(imageBytes);
					break;
				case 2:
					bitmap = decodeBitmap(imageBytes);
					break;
				case 3:
					bitmap = decodeBitmap(imageBytes);
					break;
				case 4:
					bitmap = decodeBitmap(imageBytes);
					break;
				case 5:{
					Bitmap decoded = decodeBitmap(imageBytes);
					if(decoded != null){
						bitmap = toCircle(decoded);
					}
				}
					break;
				case 6:{
					Bitmap decoded = decodeBitmap(imageBytes);
					if(decoded != null){
						bitmap = toCircle(decoded);
					}
				}
					break;
				case 7:{
					Bitmap decoded = decodeBitmap(imageBytes);
					if(decoded != null){
						bitmap = toCircle(decoded);
					}
				}
					break;
				case 8:{
					Bitmap decoded = decodeBitmap(imageBytes);
					if(decoded != null){
						bitmap = toCircle(decoded);
					}
				}
					break;
				}
				if (bitmap != null) {
					if (callback != null) {
						callback.loadSuccess(url, type, bitmap);
					}
					loader.writeBitmapToPool(url, type, bitmap);
					loader.writeBitmapToDisk(url, type, bitmap);
				} else {
					if (callback != null) {
						callback.loadFail(url, type);
					}
				}
			} else {
				if (callback != null) {
					callback.loadFail(url, type);
				}
			}
		}
	}
	
	public void setmType(int type) {
		this.type = type;
	}
	
	public void setmUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Setting a nonzero id is what lets equals match two tasks for the same view.
	 */
	public void setmViewId(int viewId) {
		this.viewId = viewId;
	}
}
