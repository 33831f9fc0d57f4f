/*
 * Shows the user's profile photos in a grid. Each cell loads its photo URL through ImageLoader2
 * using the application instance. An entry whose id is "-011" is the exception: it clears the
 * image and shows the upload background instead. The view holder is created from the view tag the
 * first time a view is used.
 */
package com.prilavia.date.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.been.user.PhotoInfoEntity;
import com.prilavia.date.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class MyProfilePhotoAdapter extends BaseAdapter {
	private static final String TAG = "MyProfilePhotoAdapter";
	private LayoutInflater inflator;
	private List<PhotoInfoEntity> list = new ArrayList<PhotoInfoEntity>();

	public MyProfilePhotoAdapter(LayoutInflater lf, List<PhotoInfoEntity> data) {
		this.inflator = lf;
		list = data;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as a boxed Integer, not the PhotoInfoEntity at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.d(TAG, "getView");
		if (convertView == null) {
			convertView = inflator.inflate(
					R.layout.item_gird_user_profile_photo, parent, false);
		}
		// A freshly inflated view has no tag, so the holder is built once here and stored on the
		// view for reuse.
		ViewHolder mHolder = (ViewHolder) convertView.getTag();
		if (mHolder == null) {
			mHolder = new ViewHolder();
			mHolder.item_user_photo = (ImageView) convertView
					.findViewById(R.id.niv_gride_user_profile_photo);
			mHolder.item_user_photo_status = (ImageView) convertView
					.findViewById(R.id.iv_gride_user_status_warning);
			convertView.setTag(mHolder);
		}
		// getId() must be non-null for every entry, because the id is compared as a string.
		if (!list.get(position).getId().equals("-011")) {
			ImageLoader2.getIntance(PrilaviaDateApplication.getInstance())
					.displayImage(mHolder.item_user_photo,
							list.get(position).getPhotoUrl(), 3, -1);
			Logger.d(TAG,
					position
							+ "-----"
							+ list.get(position).getPhotoUrl());
		}
		else{
			// Clearing the drawable matters on recycled views, which may still show an earlier
			// photo.
			mHolder.item_user_photo.setImageDrawable(null);
			mHolder.item_user_photo.setBackgroundResource(R.drawable.bg_album_upload_photo);
		}
			return convertView;
	}

	public class ViewHolder {
		ImageView item_user_photo;
		ImageView item_user_photo_status;
	}
}
