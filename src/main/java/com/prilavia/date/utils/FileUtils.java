package com.prilavia.date.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	
	/**
	 * Returns 1 when the image already fits. Example: a 4000x3000 image for 1080x1920 gives ratios
	 * 2 (height) and 4 (width). The wider image takes 2, and 12,000,000 / 4 = 3,000,000 is within
	 * 2 x 1080 x 1920, so the result stays 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math
			        .round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Use the ratio of the shorter side as inSampleSize value.

			inSampleSize = width > height ? heightRatio : widthRatio;

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory. So we should be more
			// aggressive with sample down the image (=larger inSampleSize).
			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down
			// further
			final float totalReqestPixelsSize = reqWidth * reqHeight * 2;

			// Raises the sample size until the decoded pixel count is at most twice the requested
			// area. A ratio that rounded to 0 makes the division infinite, so the loop lifts the
			// result to at least 1.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqestPixelsSize) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}
	
	/**
	 * @param imagePath
	 *            图像的路径
	 * @return 压缩后的图片对象,请下次使用前将其置NULL,自动回收
	 */
	public static Bitmap compressBitmap(String imagePath, DisplayMetrics dm) {
		// Only OutOfMemoryError is caught, and it turns the result into null.
		Bitmap bitmap = null;
		try {
			bitmap = decodeSampledBitmapFromFile(imagePath, dm.widthPixels, dm.heightPixels);// 调用下面定义的方法根据需求则宽高
			if (bitmap == null) {
				return null;
			}
			// The height is capped at the screen width, keeping the aspect ratio.
			if (bitmap.getHeight() > dm.widthPixels) {// 如果高还是大于预设值，再进行缩放
				float scale = 1.0f * bitmap.getWidth() / bitmap.getHeight() ; 
				bitmap = Bitmap.createScaledBitmap(bitmap, (int)(scale * dm.widthPixels), dm.widthPixels, true);
			}
			
			// After that, the width is also capped at the screen width.
			if (bitmap.getWidth() > dm.widthPixels) {// 如果宽还是大于预设值，再进行缩放
				float scale = 1.0f * bitmap.getHeight() / bitmap.getWidth() ;
				
				bitmap = Bitmap.createScaledBitmap(bitmap, dm.widthPixels, (int) (scale * dm.widthPixels), true);
			}
			
			// If either side is under a third of the screen, the image is rescaled so its height
			// becomes a third of the screen width.
			if(bitmap.getWidth() < dm.widthPixels / 3 || bitmap.getHeight() < dm.heightPixels / 3) {
				
				float scale = 1.0f * bitmap.getWidth() / bitmap.getHeight() ;
				
				bitmap = Bitmap.createScaledBitmap(bitmap, (int)(scale * dm.widthPixels / 3), dm.widthPixels / 3, true);
			}
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * 根据图片路径获取适当大小的图片资源
	 * 
	 * @param filePath
	 *            图片的路径
	 * @param dstWidth
	 *            需要的宽度
	 * @param dstHeight
	 *            需要的高度
	 * @return 压缩后的图片对象
	 */
	public static synchronized Bitmap decodeSampledBitmapFromFile(String filePath, int dstWidth, int dstHeight) {
		// The first pass reads only the size and allocates no pixels. The second pass decodes with
		// the computed sample size.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, dstWidth, dstHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
	
	/**
	 * 根据输入流获取适当大小的图片资源
	 * 
	 * @param ins
	 *            图片的输入流
	 * @param dstWidth
	 *            需要的宽度
	 * @param dstHeight
	 *            需要的高度
	 * @return 压缩后的图片对象
	 */
	public static synchronized Bitmap decodeSampledBitmapFromInput(InputStream ins, int dstWidth, int dstHeight) {
		// Static synchronized, so this method and decodeSampledBitmapFromFile never decode at the
		// same time.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try
		{
			ins.mark(ins.available()+1);
			ins.reset();
			BitmapFactory.decodeStream(ins, null, options);
			ins.reset();
		}
		catch(IOException e)
		{
			
		}
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, dstWidth, dstHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeStream(ins, null, options);
	}
}
