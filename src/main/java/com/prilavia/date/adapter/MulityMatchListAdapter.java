/*
 * Draws each UserMatchEntity as a row showing its entity's details and a check icon chosen by
 * isSelected. The list is kept by reference and read on every call, so a caller that toggles
 * selection in it must call notifyDataSetChanged to redraw the rows.
 */
package com.prilavia.date.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.been.common.UserMatchEntity;

import java.util.List;

/**
 * Rows of the multi-choice match dialog: the value's text and a check icon showing whether it is
 * selected.
 */
public class MulityMatchListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<UserMatchEntity> items;

	public MulityMatchListAdapter(LayoutInflater inflater, List<UserMatchEntity> items) {
		this.inflater = inflater;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow row order rather than the entity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows reuse the item_alarm_list layout, whose text and icon views carry
			// item_report_type ids.
			convertView = inflater.inflate(R.layout.item_alarm_list, null);
		}
		// Text and icon are both set on every call, because a recycled row still shows the
		// previous item's values.
		UserMatchEntity item = items.get(position);
		((TextView) convertView.findViewById(R.id.item_report_type_msg)).setText(item.getEneity().getDetails());
		((ImageView) convertView.findViewById(R.id.item_report_type_check_icon)).setBackgroundResource(
				item.isSelected() ? R.drawable.check_icon_selected : R.drawable.check_icon_unselected);
		return convertView;
	}
}
