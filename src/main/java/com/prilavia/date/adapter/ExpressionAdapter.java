/*
 * Shows emoticon images whose drawable resource names are the list's strings. getView reuses or
 * inflates a row_expression view, then resolves the item's name through getIdentifier in the app's
 * own package and sets that resource on the image.
 */
package com.prilavia.date.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.prilavia.date.R;
import com.prilavia.date.utils.Logger;

import java.util.List;

public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.d("ExpressionAdapter", position+"");
		if (convertView == null)
			convertView = View.inflate(getContext(), R.layout.row_expression, null);

		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);

		String filename = getItem(position);
		
		Logger.d("ExpressionAdapter", filename);
		// getIdentifier returns 0 when no drawable has that name.
		imageView.setImageResource(getContext().getResources().getIdentifier(filename, "drawable", getContext().getPackageName()));

		return convertView;
	}

}
