/*
 * Lists the user's unpaid orders page by page and lets each one be paid or cancelled. The
 * PullableListView calls onLoad, which fetches the next page of five orders with status 0, appends
 * them to the shared orders list behind the adapter and counts loaded pages in page. Paying opens
 * a browser activity for a result, and a RESULT_OK reply clears the list and resets paging.
 * Cancelling asks for confirmation, calls the cancel API and drops the row on success. Closing the
 * progress dialog and showing network error toasts go through a Handler keyed by two message
 * codes.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.R;
import com.prilavia.date.activity.BuyWebBrowserActivity;
import com.prilavia.date.activity.OrderCenterActivity;
import com.prilavia.date.adapter.OrderNotPayedAdapter;
import com.prilavia.date.been.order.OrderInfo;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.view.TwoButtonAlertDialog;
import com.prilavia.date.widgets.autoload.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Order_Not_Payed extends Fragment implements
		PullableListView.OnLoadListener {
	public static String TAG = Fragment_Order_Not_Payed.class.getSimpleName();
	OrderNotPayedAdapter adapter;
	/**
	 * Number of pages loaded so far; requests send page + 1, so the first call asks for page 1.
	 */
	private int page;
	private PullableListView listView;
	private View emptyView;
	private OrderCenterActivity activity;
	List<OrderInfo> orders;
	private int pageSize = 5;
	/**
	 * Distinct what-values for handler: one closes the progress dialog, the other shows the
	 * network error toast.
	 */
	private final int closeDialogMsg = 10051;
	private final int netErrorMsg = 10052;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Matches the request code passed to startActivityForResult in onPayRightNow. Clearing
			// the list and resetting page makes the next load start over from page 1, and the two
			// flags are left on OrderCenterActivity for it to read.
			case 333:
				page = 0;
				orders.clear();
				adapter.notifyDataSetChanged();
				listView.setAllowLoadMore(true);
				listView.setVisibility(View.VISIBLE);
				activity.needRefresh = true;
				activity.resultOk = true;
				break;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (OrderCenterActivity) activity;
	}


	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case closeDialogMsg:
				try {
					CommonMethod.closeDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case netErrorMsg:
				ToastUtils.toastNetError();
				break;
			}
		};
	};

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_not_payed_layout,
				null);
		return view;
	}

	@Override
	public void onLoad(PullableListView view) {
		loadOrders();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		emptyView = view.findViewById(R.id.no_order);
		listView = (PullableListView) view.findViewById(R.id.list_view);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setOnLoadListener(this);
		// Builds the list and adapter once per fragment instance. When the view is created again
		// later, the existing list, adapter and page count are attached to the new list view, so
		// orders already loaded are kept.
		if (orders == null) {
			page = 0;
			orders = new ArrayList<OrderInfo>();
			adapter = new OrderNotPayedAdapter(getActivity(), orders);
			adapter.setOnEditOrderListener(new OrderNotPayedAdapter.OnEditOrderListener() {

				@Override
				public void onPayRightNow(int position) {
					if (CommonMethod.isNet(getActivity())) {
						Intent mIntent = new Intent(getActivity(), BuyWebBrowserActivity.class);
						Bundle mBundle = new Bundle();
						// Passes the order's tag, parsed as an integer, and its id to the browser
						// activity; request code 333 routes the result back to onActivityResult.
						mBundle.putInt("buytag",Integer.valueOf(orders.get(position).getOrderTag()));
						mBundle.putString("buyorderid",orders.get(position).getOrderId());
						mIntent.putExtras(mBundle);
						startActivityForResult(mIntent, 333);
					} else {
						handler.sendEmptyMessage(netErrorMsg);
					}
				}

				public void onCancelOrder(final int position) {
					if (CommonMethod.isNet(getActivity())) {
						new TwoButtonAlertDialog(getActivity(),
								new TwoButtonAlertDialog.AlterActionListener() {

									@Override
									public void onOk() {
										// Connectivity is checked again here because it may have
										// changed while the confirmation dialog was open.
										if (CommonMethod.isNet(getActivity())) {
											try {
												CommonMethod.showDialog(getActivity());
											} catch (Exception e) {

											}
											String url = ApiUrls.cancelOrderApi;
		                                      HttpParams params = new HttpParams();
		                                      params.put("orderID", orders.get(position).getOrderId());
		                                      if (CommonMethod.isNet(getActivity())) {
		                                          HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>() {
		                                              @Override
		                                              public void onResponse(String response) {
		                                                  try {
		                                                      JSONObject object = new JSONObject(response);
		                                                      // Only a code of 0 removes the row. Any other code
		                                                      // or an unparsable body leaves the list as it is,
		                                                      // but the progress dialog is closed after every
		                                                      // response and on request error.
		                                                      if (object.getInt("code") == 0) {
		                                                          orders.remove(position);
		                                                          adapter.notifyDataSetChanged();
		                                                          updateEmptyView();
		                                                      } 
		                                                  } catch (JSONException e) {
		                                                      e.printStackTrace();
		                                                  }
		                                                  handler.sendEmptyMessage(closeDialogMsg);
		                                              }
		                                          }, new Response.ErrorListener() {

		                                              @Override
		                                              public void onErrorResponse(VolleyError error) {
		                                                  handler.sendEmptyMessage(closeDialogMsg);
		                                              }
		                                          });
		                                      }
										}	else {
											handler.sendEmptyMessage(netErrorMsg);
										}
									}

									@Override
									public void onCancel() {
									}
								}, "确定要取消该订单？");
					} else {
						handler.sendEmptyMessage(netErrorMsg);
					}
				}
			});
		}
		listView.setAdapter(adapter);
	}

	/**
	 * Fetches one page: with page 0 and pageSize 5 it sends page=1 and pagesize=5. Every path
	 * (success, a code other than 0, bad JSON, request error, no network) ends with finishLoading
	 * so the list view can start the next load.
	 */
	private void loadOrders() {

		listView.setVisibility(View.VISIBLE);
		String url = ApiUrls.getPayListApi;
		HttpParams params = new HttpParams();
		params.put("status", "0");
		params.put("page", String.valueOf(page + 1));
		params.put("pagesize", String.valueOf(pageSize));
		if (CommonMethod.isNet(getActivity())) {
			HttpRequestUtils.sendRequestByGet(url, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject object = new JSONObject(response);
								int code = object.getInt("code");
								if (code == 0) {
									JSONObject resultObject = object
											.getJSONObject("result");
									int totalCount = Integer
											.valueOf(resultObject
													.getString("count"));
									JSONArray array = resultObject
											.getJSONArray("list");
									// Appends rows and advances page only when the page is not
									// empty. Loading more stops once the local count reaches the
									// server's count: with count 12, pages of 5, 5 and 2 bring
									// orders to 12 on the third load.
									if (array.length() > 0) {
										for (int i = 0; i < array.length(); i++) {
											OrderInfo record = new OrderInfo();
											JSONObject record_object = array
													.getJSONObject(i);

											record.setCommodityCode(record_object
													.getString("commodityCode"));
											record.setCommodityDisplayName(record_object
													.getString("commodityDisplayName"));
											record.setCreateTime(record_object
													.getString("createTime"));
											record.setMoneyRMB(record_object
													.getString("moneyRMB"));
											record.setOrderId(record_object
													.getString("orderID"));
											orders.add(record);

										}
										adapter.notifyDataSetChanged();

										page++;
										if (orders.size() == totalCount) {
											listView.setAllowLoadMore(false);
											if (orders == null
													|| orders.size() == 0) {
												listView.setVisibility(View.GONE);
												emptyView
														.setVisibility(View.VISIBLE);
											}
										}
									} else {
										// An empty page also ends paging, and if nothing was ever
										// loaded the placeholder takes the list's place.
										listView.setAllowLoadMore(false);
										if (orders == null
												|| orders.size() == 0) {
											listView.setVisibility(View.GONE);
											emptyView
													.setVisibility(View.VISIBLE);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							listView.finishLoading();
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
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

	/**
	 * Shows the placeholder only when there are no orders. It never makes the list visible again;
	 * loadOrders does that at the start of each request.
	 */
	final void updateEmptyView() {
		if (orders == null || orders.size() == 0) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
}
