/*
 * Shows ringtone names in a list with a check icon on each row. A row is drawn checked when map
 * holds an entry for its position. The constructor seeds map with the starting index so that row
 * begins checked. Callers can change map and index directly because both are public. Rows reuse
 * their inflated views through ViewHolder tags.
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
import com.prilavia.date.been.alarm.AlarmRingtoneItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter of AlarmRingtoneItem entries with a check icon per row. Selection is kept in map,
 * keyed by position.
 */
public class AlarmListAdapter extends BaseAdapter {
	private List<AlarmRingtoneItem> list;
	private LayoutInflater inflator;
	public ViewHolder mHodler;


	// 记录每个Item选择状态
	public Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

	// 记录第一个Item
	public int index;

	public boolean firstItemState = true;

	public AlarmListAdapter(Context context, List<AlarmRingtoneItem> list, int index) {
		this.inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.index = index;
		// firstItemState starts true on every new instance, so the index passed in is marked here
		// for each adapter built.
		if (firstItemState) {
			firstItemState = false;
			map.put(index, true);

		}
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.item_alarm_list, null);
			// mHodler is a public field, so after drawing it holds the holder of the row drawn
			// last.
			mHodler=new ViewHolder(convertView);
			convertView.setTag(mHodler);
		}else{
			mHodler=(ViewHolder) convertView.getTag();
		}

		//设置选择状态
		mHodler.item_check_icon.setBackgroundResource(map.get(position)==null?R.drawable.check_icon_unselected:R.drawable.check_icon_selected);
		// lastIndexOf finds the last dot. For "ring.tone.mp3", endIndex is 9 and the substring is
		// "ring.tone"; with no dot it is -1 and the whole name is used.
		int endIndex=list.get(position).getName().lastIndexOf(".");
		if (endIndex==-1) {
			mHodler.item_msg.setText(list.get(position).getName());

		}else{
			mHodler.item_msg.setText(list.get(position).getName().substring(0,endIndex));

		}
		
		// 设置名称
		mHodler.item_msg.setText(list.get(position).getName());

		return convertView;
	}
	
	public class ViewHolder {
		TextView item_msg;
		ImageView item_check_icon;

		public ViewHolder(View convertView) {
			item_msg=(TextView) convertView.findViewById(R.id.item_report_type_msg);
			item_check_icon=(ImageView) convertView.findViewById(R.id.item_report_type_check_icon);
		}
	}

}
