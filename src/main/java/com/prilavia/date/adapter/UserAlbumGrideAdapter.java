/*
 * Backs a photo grid from an AlbumPhotoList's item list. Entries whose id is "-10010" show the
 * upload button background; every other entry loads its photo URL through ImageLoader2. Rows are
 * recycled with an ItemView holder stored as the view tag.
 */
package com.prilavia.date.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prilavia.date.R;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.been.common.AlbumPhotoList;
import com.prilavia.date.utils.Logger;

public class UserAlbumGrideAdapter extends BaseAdapter {
	private AlbumPhotoList list;
	private LayoutInflater inflater;
	private Context context;

	public UserAlbumGrideAdapter(Context mcontext, AlbumPhotoList list) {
		this.list = list;
		this.context = mcontext;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public class ItemView {
		private ImageView niv_photo;
		private ImageView statusIcon;
	}

	@Override
	public int getCount() {
		return list.getItem_list().size();
	}

	@Override
	public Object getItem(int position) {
		return list.getItem_list().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the entry's userid rather than the position, so entries that share a userid share
		// an item id.
		return list.getItem_list().get(position).getUserid();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView holder;
		if (convertView == null) {
			holder = new ItemView();
			convertView = inflater.inflate(R.layout.item_gird_user_photo, null);
			convertView.setTag(holder);
		} else {
			holder = (ItemView) convertView.getTag();
		}

		// The holder's image view is looked up on every call, not only when the row is created.
		holder.niv_photo = (ImageView) convertView
				.findViewById(R.id.niv_gride_user_photo);
		// "-10010" 为上传按钮占位项的 id
		if(list.getItem_list().get(position).getId().equals("-10010")){
			// Clearing the drawable removes any photo left from a recycled cell, so only the
			// upload selector background shows.
			holder.niv_photo.setImageDrawable(null);
			holder.niv_photo.setBackgroundResource(R.drawable.selector_btn_user_album_upload_icon);
		}else{
			// The last argument passes the bg_grid_user_album drawable id to the loader along with
			// the URL.
			ImageLoader2.getIntance(context).displayImage(holder.niv_photo, list.getItem_list().get(position).getPhotoUrl(), 3, R.drawable.bg_grid_user_album);
			
			Logger.d("UserAlbumGrideAdapter", list.getItem_list().get(position).getPhotoUrl()+"!!!!!"+list.getItem_list().get(position).getStatus());
			
			// The status icon is only looked up for photo entries and is not modified here.
			holder.statusIcon = (ImageView)convertView.findViewById(R.id.iv_gride_user_status_warning);
		}
		

		return convertView;
	}
}
