/*
 * Loads a local image file into a PhotoView off the UI thread, decoded to fit the given width and
 * height. onPreExecute decides whether the progress bar or the view shows, doInBackground decodes,
 * and onPostExecute caches a successful bitmap under its path or falls back to a bundled drawable.
 */
package com.prilavia.date.utils.bitmap.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.prilavia.date.R;
import com.prilavia.date.widgets.photoview.PhotoView;
import com.easemob.util.ImageUtils;

public class LoadLocalBigImgTask extends
		AsyncTask<Void, Void, Bitmap> {
	private Context context;
	private String path;
	private PhotoView photoView;
	private ProgressBar pb;
	private int width;
	private int height;

	public LoadLocalBigImgTask(Context context, String path,
			PhotoView photoView, ProgressBar pb, int width, int height) {
		super();
		this.context = context;
		this.path = path;
		this.photoView = photoView;
		this.pb = pb;
		this.width = width;
		this.height = height;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// Runs on the worker thread, so nothing here may touch the views.
		return ImageUtils.decodeScaleImage(path, width, height);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		// Whichever state onPreExecute chose, the progress bar is hidden and the view shown once
		// decoding ends.
		pb.setVisibility(View.INVISIBLE);
		photoView.setVisibility(View.VISIBLE);
		if (bitmap != null) {
			// Only successful decodes are cached, keyed by file path; the fallback drawable is
			// never cached.
			ImageCache.getInstance().put(path, bitmap);
		} else {
			// 选择图片有问题或者图片不存在
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.signin_local_gallry);
		}
		photoView.setImageBitmap(bitmap);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A rotated file shows the spinner while decoding; an unrotated one shows the view at
		// once.
		int degree = ImageUtils.readPictureDegree(path);
		if (degree != 0) {
			pb.setVisibility(View.VISIBLE);
			photoView.setVisibility(View.INVISIBLE);
		} else {
			pb.setVisibility(View.INVISIBLE);
			photoView.setVisibility(View.VISIBLE);
		}
	}
}
