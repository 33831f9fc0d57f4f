/*
 * Pages through a list of photo URLs in a ViewPager, one page per URL. Each page inflates an album
 * item and sizes its image to a square as wide as the screen, pinned to the top-left. The URL is
 * then handed to ImageLoader2 to load. destroyItem removes pages from the container, and
 * isViewFromObject matches because instantiateItem returns the page view itself.
 */
package com.prilavia.date.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.R;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.utils.Logger;

import java.util.List;

public class DateUserAlbumAdapter extends PagerAdapter {

	private List<String> list;
	private LayoutInflater minflator;
	private Context context;

	public DateUserAlbumAdapter(Context context, List<String> list) {
		this.list = list;

		minflator = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * The container is cast to both ViewGroup and ViewPager, so this adapter only works when
	 * attached to a ViewPager.
	 */
	@Override
	public Object instantiateItem(View container, int position) {

		View view = minflator.inflate(R.layout.item_date_user_album,
				(ViewGroup) container, false);
		// Width and height both use the screen width, so a 1080-pixel-wide screen gives a 1080 by
		// 1080 image.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DeviceInfo.getInstances()
				.getSCREEN_WIDTH(), DeviceInfo.getInstances()
				.getSCREEN_WIDTH());
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ImageView iv_dialog_user_album_photo = (ImageView) view
				.findViewById(R.id.iv_item_photo_content);
		iv_dialog_user_album_photo.setLayoutParams(lp);
		
		Logger.e("UserAlbumAdapter", "url is :" + list.get(position));
		
		ImageLoader2 mImageLoader = ImageLoader2.getIntance(context);
		mImageLoader.displayImage(iv_dialog_user_album_photo,
				list.get(position), 1, -1);
		((ViewPager) container).addView(view);

		return view;

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
}
