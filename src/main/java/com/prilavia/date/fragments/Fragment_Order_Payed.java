/*
 * Shows the user's paid orders in a list that loads one page of five at a time from the pay-list
 * endpoint with status 1. The list asks for more through onLoad. Each successful page is appended
 * to the shared orders list and advances pageIndex, until the list holds the server's count or a
 * page comes back empty. Then loading is switched off and, if nothing was loaded, the empty view
 * replaces the list. refesh clears the list and resets paging so loading starts again from page 1.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.R;
import com.prilavia.date.adapter.OrderPayedAdapter;
import com.prilavia.date.been.order.OrderInfo;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.widgets.autoload.PullableListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Order_Payed extends Fragment implements PullableListView.OnLoadListener{

	public static String TAG = Fragment_Order_Payed.class.getSimpleName();
	PullableListView listView;
	List<OrderInfo> orders;
	OrderPayedAdapter adapter;
	/**
	 * Number of pages loaded so far; each request asks for pageIndex + 1, so after two loads the
	 * next request is page 3.
	 */
	int pageIndex;
	View emptyView;
	private int pageSize = 5;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_order_payed_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		emptyView = view.findViewById(R.id.no_order);
		listView = (PullableListView) view.findViewById(R.id.list_view);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setOnLoadListener(this);
		// On view recreation the fragment keeps its orders and adapter, so loaded rows and paging
		// survive and the same adapter is reattached.
		if(orders==null){
			pageIndex = 0;
			orders = new ArrayList<OrderInfo>();
			adapter = new OrderPayedAdapter(getActivity(), orders);
		}
		listView.setAdapter(adapter);
	}
	/**
	 * Only ever switches to the empty view, never back; refesh and onLoad make the list visible
	 * again.
	 */
	final void updateEmptyView() {
		if(orders==null||orders.size()==0){
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Starts again from the first page, which the emptied list asks for once it is laid out. The
	 * list is made visible first, because updateEmptyView may have hidden it.
	 */
	public void refesh(){
		listView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		pageIndex = 0;
		orders.clear();
		adapter.notifyDataSetChanged();
		listView.setAllowLoadMore(true);
	}

	@Override
	public void onLoad(PullableListView pullableListView) {
		listView.setVisibility(View.VISIBLE);
		String url = ApiUrls.getPayListApi;
		HttpParams params = new HttpParams();
		params.put("status", "1");
		// Server pages are 1-based while pageIndex counts from 0.
		params.put("page", String.valueOf(pageIndex+1));
		params.put("pagesize", String.valueOf(pageSize));
		// Without a network the request is skipped and the load finishes at once, so the list does
		// not stay in its loading state.
		if (CommonMethod.isNet(getActivity())) {
			HttpRequestUtils.sendRequestByGet(url, params,
					new Response.Listener<String>() {
						@Override
						public final void onResponse(String result) {
							try {
								JSONObject json = new JSONObject(result);
								int ret = json.getInt("code");
								if (ret == 0) {
									JSONObject resultObj = json
											.getJSONObject("result");
									int total = Integer.valueOf(resultObj.getString("count"));
									JSONArray jsonArray = resultObj
											.getJSONArray("list");
									if (jsonArray.length() > 0) {
										for (int i = 0; i < jsonArray.length(); i++) {
											OrderInfo order = new OrderInfo();
											JSONObject object = jsonArray.getJSONObject(i);
											order.setCommodityCode(object.getString("commodityCode"));
											order.setCommodityDisplayName(object.getString("commodityDisplayName"));
											order.setCreateTime(object.getString("createTime"));
											order.setMoneyRMB(object.getString("moneyRMB"));
											order.setOrderId(object.getString("orderID"));
											orders.add(order);
										}
										adapter.notifyDataSetChanged();
										pageIndex++;
										// With a count of 12 and pages of 5, loads bring 5, 10,
										// then 12 rows, and the third load stops further loading.
										if(orders.size() == total){
											listView.setAllowLoadMore(false);
											updateEmptyView();
										}
									}else{
										listView.setAllowLoadMore(false);
										updateEmptyView();
									}
									// finishLoading is called on every outcome, including the
									// error paths below, so the list can request again.
									listView.finishLoading();
								} else {
									ToastUtils.toastNetError();
									updateEmptyView();
									listView.finishLoading();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.toastNetError();
								updateEmptyView();
								listView.finishLoading();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public final void onErrorResponse(VolleyError error) {
							ToastUtils.toastNetError();
							updateEmptyView();
							listView.finishLoading();
						}
					});
		} else {
			ToastUtils.toastNetError();
			updateEmptyView();
			listView.finishLoading();
		}
	}

}
