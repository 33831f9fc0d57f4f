/*
 * Lists the OrderInfo rows passed in, reading the list again on each getView. A ViewHolder, made
 * when a row is first inflated and kept in the row's tag, caches the row's four text views so
 * reused rows skip findViewById.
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
import com.prilavia.date.been.order.OrderInfo;

import java.util.List;

/**
 * Lists paid orders: number, commodity name, price and creation time.
 */
public class OrderPayedAdapter extends BaseAdapter {
	private List<OrderInfo> orders;
	private LayoutInflater inflater;

	/**
	 * One holder per inflated row; its fields are filled once and then only their text changes.
	 */
	class ViewHolder {
		TextView order_number;
		TextView order_name;
		TextView order_price;
		TextView order_time;
	}

	public OrderPayedAdapter(Context context, List<OrderInfo> orders) {
		this.orders = orders;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_item_payed, null);
			holder = new ViewHolder();
			holder.order_number = (TextView) convertView.findViewById(R.id.order_number);
			holder.order_name = (TextView) convertView.findViewById(R.id.order_name);
			holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
			holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
			// Only fresh rows get a holder in their tag; the else branch relies on every recycled
			// view having come from this branch, which holds while the adapter has a single row
			// type.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderInfo order = orders.get(position);
		holder.order_number.setText(order.getOrderId());
		holder.order_time.setText(order.getCreateTime());
		holder.order_name.setText(order.getCommodityDisplayName());
		// String concatenation turns the amount into text after the yuan sign, e.g. 30 shows as
		// ￥30.
		holder.order_price.setText("￥" + order.getMoneyRMB());
		return convertView;
	}
}
