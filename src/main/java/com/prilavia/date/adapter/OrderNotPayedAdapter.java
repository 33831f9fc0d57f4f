/*
 * Lists unpaid orders with number, name, price, time, and cancel and pay buttons. Button taps
 * report the row position to the OnEditOrderListener set through setOnEditOrderListener; with none
 * set, taps do nothing. Row views cache their children in a ViewHolder stored as the tag.
 */
package com.prilavia.date.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.been.order.OrderInfo;

import java.util.List;

public class OrderNotPayedAdapter extends BaseAdapter {
	private List<OrderInfo> orders;
	private LayoutInflater inflater;
	private OnEditOrderListener onEditOrderListener;

	class ViewHolder {
		TextView order_number;
		TextView order_name;
		TextView order_price;
		TextView order_time;
		Button cancel_order;
		Button pay_now;
	}

	public OrderNotPayedAdapter(Context context, List<OrderInfo> orders) {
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
		// The id is just the position, so it changes when orders are added or removed before a
		// row.
		return position;
	}

	public OnEditOrderListener getOnEditOrderListener() {
		return onEditOrderListener;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_item_not_pay, null);
			holder = new ViewHolder();
			holder.order_number = (TextView) convertView.findViewById(R.id.order_number);
			holder.order_name = (TextView) convertView.findViewById(R.id.order_name);
			holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
			holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
			holder.cancel_order = (Button) convertView.findViewById(R.id.cancel_order);
			holder.pay_now = (Button) convertView.findViewById(R.id.pay_now);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is checked at click time, so a listener set after the rows were drawn still
		// receives taps. Rebinding on each call keeps recycled rows reporting their current
		// position.
		holder.cancel_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onEditOrderListener != null) {
					onEditOrderListener.onCancelOrder(position);
				}
			}
		});
		holder.pay_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onEditOrderListener != null) {
					onEditOrderListener.onPayRightNow(position);
				}
			}
		});
		OrderInfo order = orders.get(position);
		holder.order_number.setText(order.getOrderId());
		holder.order_time.setText(order.getCreateTime());
		holder.order_name.setText(order.getCommodityDisplayName());
		holder.order_price.setText("￥" + order.getMoneyRMB());
		return convertView;
	}

	public void setOnEditOrderListener(OnEditOrderListener onEditOrderListener) {
		this.onEditOrderListener = onEditOrderListener;
	}

	/**
	 * Callbacks receive the adapter position, which indexes the orders list given to the
	 * constructor.
	 */
	public  interface OnEditOrderListener {
		void onCancelOrder(int position);

		void onPayRightNow(int position);
	}

}
