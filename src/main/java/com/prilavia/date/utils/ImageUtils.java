/*
 * Maps a remote image URL to a local file path under PathUtil's image directory, named by the
 * URL's last segment.
 */
package com.prilavia.date.utils;

import com.easemob.util.EMLog;
import com.easemob.util.PathUtil;

public class ImageUtils {
	public ImageUtils() {
	}

	/**
	 * 获取缩略图路径
	 */
	public static String getThumbnailImagePath(String thumbRemoteUrl) {
		// Example: .../abc.jpg becomes <imagePath>/thabc.jpg; a URL with no slash keeps its whole
		// text.
		String imageName = thumbRemoteUrl.substring(
				thumbRemoteUrl.lastIndexOf("/") + 1, thumbRemoteUrl.length());
		String path = PathUtil.getInstance().getImagePath() + "/" + "th"
				+ imageName;
		EMLog.d("msg", "thum image path:" + path);
		return path;

	}

	public static String getImagePath(String remoteUrl) {
		String imageName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1,
				remoteUrl.length());
		String path = PathUtil.getInstance().getImagePath() + "/" + imageName;
		EMLog.d("msg", "image path:" + path);
		return path;
	}

}
