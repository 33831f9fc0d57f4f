/*
 * Single-choice list of area names, typically for a popup. citySelect holds the chosen name, and
 * getView highlights the row whose text equals it. A tap on a row's text stores that text as
 * citySelect and calls notifyDataSetChanged to move the highlight. It then passes the name to the
 * optional OnTextViewClickListener.
 */
package com.prilavia.date.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilavia.date.R;

import java.util.ArrayList;

public class SettingsProPopAreaListAdapter extends BaseAdapter {

	private Context mContext;
	public String citySelect;
	public ArrayList<String> areaNames = new ArrayList<>();
	
	/**
	 * areaNames stays the empty initial list, so the count is 0 until the public field is
	 * replaced. Unlike the other constructor, this one does not turn a null selectArea into "".
	 */
	public SettingsProPopAreaListAdapter(Context context, String selectArea) {
		this.mContext = context;
		this.citySelect = selectArea;
	}
	
	public SettingsProPopAreaListAdapter(Context context, String selectArea,
			ArrayList<String> data) {
		this.mContext = context;
		// Mapping null to "" keeps citySelect.equals in getView from throwing.
		this.citySelect = selectArea == null ? "" : selectArea;
		this.areaNames = data;
	}

	@Override
	public int getCount() {
		return areaNames.size();
	}

	@Override
	public Object getItem(int position) {
		return areaNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String data = areaNames.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_settings_pro_pop_list_layout, null);
			viewHolder.cb_content = (TextView) convertView.findViewById(R.id.pop_list_item);
			// One shared listener is attached when the row is created. It identifies the choice by
			// the TextView's text, not by its position.
			viewHolder.cb_content.setOnClickListener(areaClickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The match is by text, so if two areas had the same name, both rows would be highlighted.
		if (this.citySelect.equals(data)) {
			viewHolder.cb_content.setBackgroundResource(R.drawable.selector_common_middle);
		} else {
			viewHolder.cb_content.setBackgroundResource(R.drawable.common_item_bg_middled);
		}
		viewHolder.cb_content.setText(data);
		return convertView;
	}

	private class ViewHolder {
		TextView cb_content;
	}
	
	private View.OnClickListener areaClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TextView view = (TextView)v;
			// Selection is taken from the displayed text. The data list is left unchanged and is
			// only redrawn.
			citySelect = view.getText().toString();
			notifyDataSetChanged();
			
			// The listener is optional; without one, a tap only moves the highlight.
			if(mOnTextViewClickListener != null){
				mOnTextViewClickListener.onClicked(citySelect);
			}
		}
	};

	/**
	 * Item被点击
	 *
	 */
	public interface OnTextViewClickListener{
		public void onClicked(String city_selected);
	}
	
	public OnTextViewClickListener mOnTextViewClickListener;
	
	public void setOnTextViewClickListener(OnTextViewClickListener click){
		mOnTextViewClickListener = click;
	}

}
