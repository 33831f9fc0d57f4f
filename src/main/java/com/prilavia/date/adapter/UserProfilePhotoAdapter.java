/*
 * Fills a grid with the photos in a UserProfile's photo item list, loading each photo URL through
 * ImageLoader2. A warning icon shows on photos whose status is not 1. Count and items are read
 * from the profile on every call, so the grid follows changes to that list once it is redrawn.
 */
package com.prilavia.date.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prilavia.date.R;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.been.priority.UserProfile;

public class UserProfilePhotoAdapter extends BaseAdapter {

	private static final String TAG = "UserPhotoAdapter";
	
	private Context context;
	private LayoutInflater inflator;
	private UserProfile profile;

	public UserProfilePhotoAdapter(Context context, UserProfile profile) {
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.profile = profile;
	}

	@Override
	public int getCount() {
		return profile.getUser_photo().getItem_list().size();
	}

	@Override
	public Object getItem(int position) {
		return profile.getUser_photo().getItem_list().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e(TAG, "GET_VIEW"+position);
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the row's XML layout params while
			// leaving attachment to the grid.
			convertView = inflator.inflate(R.layout.item_gird_user_profile_photo, parent
					, false);
		}
		ViewHolder hodler = (ViewHolder) convertView
				.getTag();
		// A fresh view has no tag, so its child lookups run once here and are then reused from the
		// tag.
		if (hodler == null) {
			hodler = new ViewHolder();
			hodler.item_user_photo = (ImageView) convertView
					.findViewById(R.id.niv_gride_user_profile_photo);
			hodler.item_user_photo_status = (ImageView) convertView.
					findViewById(R.id.iv_gride_user_status_warning);
			convertView.setTag(hodler);
		}

		ImageLoader2.getIntance(context).displayImage(hodler.item_user_photo,
				profile.getUser_photo().getItem_list().get(position).getPhotoUrl(), 3, -1);
		// Both branches set visibility so a recycled cell does not keep an old warning; status 1
		// hides it, while 0 or 2 shows it.
		if (profile.getUser_photo().getItem_list().get(position).getStatus() != 1) {
			hodler.item_user_photo_status.setVisibility(View.VISIBLE);
		} else {
			hodler.item_user_photo_status.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView item_user_photo;
		ImageView item_user_photo_status;
	}
}
