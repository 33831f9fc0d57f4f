/*
 * Loads bitmaps from an HTTP URL or a local file, and writes a bitmap to disk as PNG.
 * DownloadImageFromNet takes its stream from getImageStream, decodes it and closes it, and returns
 * null instead of throwing on any failure.
 */
package com.prilavia.date.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片管理
 *
 */
public class ImageHelper {

	/**
	 * 根据图片的URL获取图片的Bitmap格式
	 * 
	 * @param imageUrl
	 * @return
	 */
	public static Bitmap DownloadImageFromNet(String imageUrl) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = getImageStream(imageUrl);
			bitmap = BitmapFactory.decodeStream(is);

			if (bitmap != null)
				return bitmap;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 根据图片的URL获取图片的输入流
	 * 
	 * @param imageUrl
	 * @return
	 * @throws IOException
	 */
	public static InputStream getImageStream(String imageUrl) throws IOException {
		InputStream is = null;
		HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		// Any status other than 200 disconnects and returns null, so callers must check the
		// stream.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			is = conn.getInputStream();
		} else {
			conn.disconnect();
		}
		return is;
	}

	/***
	 * 通过本地文件路径获取图片
	 */
	public static Bitmap getLocalImage(String imagePath) {
		return BitmapFactory.decodeFile(imagePath);
	}

	/**
	 * 保存图片到本地
	 * 
	 * @param bitmap
	 *            Bitmap对象
	 * @param fileName
	 *            文件名称
	 * @param path
	 *            文件路径
	 * @return 返回文件的实际路径或空
	 * @throws IOException
	 */
	public static String saveFile(Bitmap bitmap, String fileName, String path) throws IOException {
		String resultFileName = null;
		if (bitmap != null) {

			File dir = new File(path);
			if (!dir.exists()) {
				// mkdir creates only the last directory level, so the parent of path must already
				// exist.
				dir.mkdir();
			}

			// path and fileName are joined by plain concatenation, so path needs a trailing
			// separator: "imgs/" + "a.png" gives "imgs/a.png".
			File myCaptureFile = new File(path + fileName);
			myCaptureFile.delete();
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			// PNG is lossless, so the quality value 80 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
			bos.flush();
			bos.close();
			resultFileName = path + fileName;
		}
		return resultFileName;
	}
	
	
	
}
