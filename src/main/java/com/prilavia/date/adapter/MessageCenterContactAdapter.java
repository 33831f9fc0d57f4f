/*
 * Lists contact names from a list of strings. Each row shows the name at its position. The head
 * image of every row is the signed-in user's main photo from PrilaviaDateApplication, with a
 * default image when that URL is null or empty. Views are reused through ViewHolder tags.
 */
package com.prilavia.date.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.image.ImageLoader2;

import java.util.List;

/**
 * 用户消息中心列表的适配器
 */
public class MessageCenterContactAdapter extends BaseAdapter {
	private List<String> list;
	private LayoutInflater inflator;
	private Context mcontext;
	private boolean lock_position = false;

	public MessageCenterContactAdapter(LayoutInflater inflater,
			List<String> list, Context context) {
		// The inflater is taken from the context's layout inflater service, not from the inflater
		// argument.
		this.inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.mcontext = context;
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHodler;
		if (convertView == null) {
			mHodler = new ViewHolder();
			convertView = inflator.inflate(
					R.layout.item_user_message_contact_center, null);
			mHodler.iv_head = (ImageView) convertView
					.findViewById(R.id.niv_message_center_contact_head);
			mHodler.tv_name = (TextView) convertView
					.findViewById(R.id.tv_message_center_contact_item_name);
			mHodler.tv_content = (TextView) convertView
					.findViewById(R.id.tv_message_center_contact_content);
			mHodler.tv_time = (TextView) convertView
					.findViewById(R.id.tv_message_center_contact_item_time);
			mHodler.tv_unreadMsgCount=(TextView) convertView.findViewById(R.id.unread_msg_number);
			convertView.setTag(mHodler);
		} else {
			mHodler = (ViewHolder) convertView.getTag();
		}
		// The URL comes from the signed-in user, not from the row, so every row loads the same
		// image. getUser_info() and its result must be non-null.
		String iconUrl = PrilaviaDateApplication.getUser_info().getResult()
				.getMainPhoto();
		if (iconUrl != null && !iconUrl.equals("")) {
			ImageLoader2 mImageLoader = ImageLoader2.getIntance(mcontext);
			mImageLoader.displayImage(mHodler.iv_head, iconUrl, 7,
					R.drawable.bg_rount_image_default);
		} else {
			mHodler.iv_head.setImageResource(R.drawable.bg_rount_image_default);
		}
		// The row text is the list element at this position, as it stands.
		mHodler.tv_name.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_content;
		TextView tv_time;
		TextView tv_unreadMsgCount;
	}
}
