package com.prilavia.date.image;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Loads user photos: into ImageViews through ImageLoader2, or into Fresco views.
 */
public final class PhotoLoader {

	public static ImageLoader2 getIntance(Context context) {
		return ImageLoader2.getIntance(context);
	}

	/**
	 * Shows the photo at url in the size given in pixels (87, 200 or 400): the server keeps every
	 * photo as ..._87_87.jpg, ..._200_200.jpg and ..._400_400.jpg, so the size part of the file name
	 * is replaced. A null url clears the view.
	 */
	public static void loadPhoto(SimpleDraweeView view, String url, int size) {
		if (url == null) {
			view.setImageURI((Uri) null);
			return;
		}
		view.setImageURI(Uri.parse(url.replaceAll("_(87|200|400)_(87|200|400)\\.jpg",
				"_" + size + "_" + size + ".jpg")));
	}
}
