/*
 * Turns a list of GuideItem rows into list-view rows, each showing the item's name. The adapter
 * keeps the caller's list itself rather than a copy, and reuses any recycled row view the list
 * view passes in.
 */
package com.prilavia.date.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.been.guide.GuideItem;

import java.util.List;

/**
 * Rows of the white-list guide: the name of each security app that needs a setting for the alarm.
 */
public class WhiteListGuideListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<GuideItem> items;

	public WhiteListGuideListAdapter(Context context, List<GuideItem> items) {
		// Only derives the inflater from the context and hands off to the other constructor.
		this(LayoutInflater.from(context), items);
	}

	public WhiteListGuideListAdapter(LayoutInflater inflater, List<GuideItem> items) {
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
		// The position doubles as the id, so an id stays tied to an item only while the list order
		// is unchanged.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the root's layout attributes are not applied against
			// the list. A recycled view skips this and only has its text reset.
			convertView = inflater.inflate(R.layout.item_white_list_guide, null);
		}
		((TextView) convertView.findViewById(R.id.tv_white_list_guide_name)).setText(items.get(position).getName());
		return convertView;
	}
}
