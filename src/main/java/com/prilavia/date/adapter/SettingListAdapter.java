/*
 * Renders settings rows from SettingItemEntity objects: a left icon, an intro text and an optional
 * message. Rows are recycled through a ViewHolder stored as the view tag. The message view is
 * shown or hidden on every bind.
 */
package com.prilavia.date.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.been.UI.SettingItemEntity;

import java.util.List;

public class SettingListAdapter extends BaseAdapter {
	private LayoutInflater inflator;
	private List<SettingItemEntity> list;
	
	/**
	 * Both constructors only set the inflater and list; this one gets the inflater from the
	 * context's system service.
	 */
	public SettingListAdapter(Context context,List<SettingItemEntity> list){
		this.inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}
	public SettingListAdapter(LayoutInflater mInflator,List<SettingItemEntity> list){
		this.inflator = mInflator;
		this.list = list;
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
	
	class ViewHolder{
		ImageView left_icon;
		TextView item_intro,item_msg;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created and tagged only when a new row is inflated; recycled rows reuse
		// the tagged holder's views.
		if(convertView == null){
			holder = new ViewHolder();
			// Inflating with a null parent means the item root's layout_* attributes are not
			// applied from a parent.
			convertView = inflator.inflate(R.layout.item_setting, null);
			
			holder.left_icon = (ImageView)convertView.findViewById(R.id.iv_setting_item_left_icon);
			holder.item_intro = (TextView)convertView.findViewById(R.id.tv_setting_item_intro);
			holder.item_msg = (TextView)convertView.findViewById(R.id.tv_setting_item_msg);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.left_icon.setBackgroundResource(list.get(position).getIcon_resId());
		holder.item_intro.setText(list.get(position).getItem_intro());
		// The message appears only when showMsg is true and msg is non-null. The else branch is
		// needed because a recycled row could otherwise keep the message of a previous row.
		if(list.get(position).isShowMsg()  && list.get(position).getMsg() != null){
			holder.item_msg.setVisibility(View.VISIBLE);
			holder.item_msg.setText(list.get(position).getMsg());
		}else{
			holder.item_msg.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
