/*
 * Fetches the like lists from likeListApi page by page and sends like choices to ilikeApi,
 * reporting back through a Handler or a LikeStatusResultListener. SearchLikeList requests page 1,
 * copies the server total and that page's entries into the caller's resp, and hands any further
 * pages to a pool thread. That thread starts one request per page and waits on a CountDownLatch;
 * each page's callback counts the latch down. Only after that wait does the thread post
 * COMMIN_HTTP_REQUEST_COMPLETE. Every page adds into the same resp, so resp should not be read as
 * complete before that message arrives.
 */
package com.prilavia.date.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.been.admire.LikeListSearchResponse;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.listener.LikeStatusResultListener;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;

public class SeachListUtils {
	
	public static final int CHANGE_CONSIDER = 0x3A4;
	/**
	 * These are the what codes sent to the caller's Handler, which tells outcomes apart by them.
	 */
	public static final int COMMON_HTTP_REQUEST_NET_ERROR = 0x356;

	public static final int COMMON_HTTP_REQUEST_ERROR = 0x357;

	public static final int COMMON_HTTP_GSON_TRANSFORM_ERROR = 0x358;

	public static final int COMMIN_HTTP_REQUEST_COMPLETE = 0x359;

	/**
	 * Posts the completion message with fixed arg1 and arg2 values for the receiving Handler to
	 * read.
	 */
	static void REQUEST_COMPLETE(Handler hanler){
		Message msg = new Message();
		msg.arg1 = 1002;
		msg.arg2 = 0;
		msg.what  = COMMIN_HTTP_REQUEST_COMPLETE;
		hanler.sendMessage(msg);
	}
	
	/**
	 * 请求爱慕列表和被爱慕列表
	 * @param context
	 * @param interactionType
	 * @param hanler
	 * @param pageSize
	 * @param resp
	 */
	public static void SearchLikeList(final Context context,final int interactionType, final Handler hanler,final int pageSize, final LikeListSearchResponse resp){
		String url = ApiUrls.likeListApi;
		
		HttpParams params = new HttpParams();
		params.put("type", String.valueOf(interactionType));
		// The first call always asks for page 1; later pages come from addSearchLikeList.
		params.put("page", "1");
		params.put("pagesize", String.valueOf(pageSize));	

		if(CommonMethod.isNet(context)){

			com.prilavia.date.http.HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>() {

				@Override
				public void onResponse(final String response) {
					Logger.d("SearchLikeList", response);
					try {
						final Gson gson = new Gson();
						try {
							LikeListSearchResponse requestResp = gson.fromJson(
									response, LikeListSearchResponse.class);
							// 更新总数
							Logger.d("SearchLikeList", "请求来的 id列表总数是" + requestResp.result.getCount());
							resp.getResult().setCount(requestResp.getResult().getCount());
							// A count that is not numeric makes parseInt throw, and the catch
							// below reports it as COMMON_HTTP_GSON_TRANSFORM_ERROR.
							final int totalCount = Integer.parseInt(requestResp.result
									.getCount());
							if (requestResp.getResult().getList().size() > 0) {
								for (int index = 0; index < requestResp.getResult()
										.getList().size(); index++) {
									// An exception here, including one from the log line after the
									// add, is logged and the loop moves on, so one bad entry does
									// not lose the rest of the page.
									try {
										resp.getResult().add(
												requestResp.getResult().getList().get(index));
										Logger.d("SearchLikeList",
												requestResp.getResult().getList()
														.get(index).getOppInfo().getMainPhoto());
									} catch (Exception e) {
										Logger.d("SearchLikeList", "添加信息有误" + "index is"
												+ index);
									}
								}
							}

							if (totalCount > pageSize) {
								Logger.d("遍历用户id列表", "总数大于" + pageSize);
								final int total;
								// This is ceiling division. With totalCount 45 and pageSize 20, 45
								// / 20 is 2, plus 1 for the remainder, so total is 3 and pages 2
								// and 3 are fetched below.
								if (totalCount % pageSize == 0) {
									total = totalCount / pageSize;
								} else {
									total = totalCount / pageSize + 1;
								}
								// 其余页在后台线程中逐页请求
								com.prilavia.date.utils.ThreadUtils.getInstances().getPool()
										.execute(new Thread() {
											@Override
											public void run() {
												// The latch is sized total - 1, one count for each
												// page from 2 to total. Each page counts down once
												// on success, parse failure, request error or no
												// network, so await returns after the last page
												// finishes.
												final CountDownLatch pagesDone = new CountDownLatch(total - 1);
												for (int page = 2; page <= total; page++) {
													addSearchLikeList(context, interactionType, hanler,
															pageSize, page, resp, pagesDone);
												}
												try {
													pagesDone.await();
												} catch (InterruptedException e) {
													// On interrupt the flag is restored and completion
													// is posted at once, possibly before every page has
													// been added.
													Thread.currentThread().interrupt();
												}
												REQUEST_COMPLETE(hanler);
											}
										});
							} else {
								Logger.d("遍历用户id列表", "总数小于" + pageSize);
								// The whole list fit on page 1, so completion is reported straight
								// away.
								REQUEST_COMPLETE(hanler);
							}

						} catch (Exception e2) {
							Logger.d("SearchLikeList", "封装请求id列表出错");
							hanler.sendEmptyMessage(COMMON_HTTP_GSON_TRANSFORM_ERROR);
						}
					} catch (Exception e1) {
						Logger.e("SearchLikeList", "gong 解析请求id列表失败");
						hanler.sendEmptyMessage(COMMON_HTTP_GSON_TRANSFORM_ERROR);
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.d("SearchLikeList", "error");
					// When page 1 fails, the handler gets COMMON_HTTP_REQUEST_ERROR and no further
					// pages are requested.
					hanler.sendEmptyMessage(COMMON_HTTP_REQUEST_ERROR);
				}
			});
		}else{
			hanler.sendEmptyMessage(COMMON_HTTP_REQUEST_NET_ERROR);
			// dialog is a shared static; it is dismissed and cleared so a later null check sees no
			// dialog showing.
			if(PrilaviaDateApplication.dialog != null){
				PrilaviaDateApplication.dialog.dismiss();
				PrilaviaDateApplication.dialog = null;
			}
		}
	}
	
	/**
	 * Fetches one page into rep without a latch, so no completion message follows it.
	 */
	public static void addSearchLikeList(final Context context,final int interactionType,final Handler handler,final int pageSize,final int page, final LikeListSearchResponse rep){
		addSearchLikeList(context, interactionType, handler, pageSize, page, rep, null);
	}

	/**
	 * done may be null. When it is not, each outcome handled below counts it down once, which
	 * SearchLikeList's await relies on.
	 */
	private static void addSearchLikeList(final Context context,final int interactionType,final Handler handler,final int pageSize,final int page, final LikeListSearchResponse rep, final CountDownLatch done){
		String url = ApiUrls.likeListApi;	
		HttpParams params = new HttpParams();
		params.put("type", String.valueOf(interactionType));
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));
		if(CommonMethod.isNet(context)){
			HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Logger.d("addSearchLikeList", response);
					LikeListSearchResponse reps = new LikeListSearchResponse();
					try {
						Gson gson = new Gson();
						reps = gson.fromJson(response,LikeListSearchResponse.class);
						if(reps.getResult().getList().size() > 0){
							for (int index = 0; index < reps.getResult().getList().size(); index ++) {
								rep.getResult().add(reps.getResult().getList().get(index));
							}
						}
					} catch (Exception e) {
						// A parse failure leaves rep unchanged for this page; it is only logged
						// and the caller is not told.
						Logger.d("addSearchLikeList", "gson 解析出错");
					} finally {
						if (done != null) {
							done.countDown();
						}
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.d("addSearchLikeList", "网络请求出错");
					if (done != null) {
						done.countDown();
					}
					
				}
			});
		}else{
			// With no network this only dismisses the shared dialog and shows the network toast
			// before counting down.
			if(PrilaviaDateApplication.dialog != null){
				PrilaviaDateApplication.dialog.dismiss();
				PrilaviaDateApplication.dialog = null;
			}
			ToastUtils.toastNetError();
			if (done != null) {
				done.countDown();
			}
		}
	}
	
	
	/**
	 * Sends the like choice for oppId. Code 0 in the JSON body counts as success; any other code,
	 * an unparsable body or a request error is reported as COMMON_HTTP_REQUEST_ERROR.
	 */
	public static void likeStatusChoice(final Context ctx, final String oppId, final String likeStatus, final Handler handler)
	{
		String url = ApiUrls.ilikeApi;
		
		HttpParams params = new HttpParams();
		params.put("oppid", oppId);
		params.put("islike", likeStatus);
		
		if(CommonMethod.isNet(ctx)){
			com.prilavia.date.http.HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>() {
	
				@Override
				public void onResponse(String str) {
					Logger.d("likeStatusChoice", str);
					
					try
					{
						JSONObject jsonObj = new JSONObject(str); 
						int code = jsonObj.getInt("code");
						if(code == 0)
						{
							handler.sendEmptyMessage(COMMIN_HTTP_REQUEST_COMPLETE);
							try
							{
								// -1 means no record is current. Otherwise the cached record at
								// that index takes the new status so the list matches the server,
								// and a null list or record is skipped.
								if(PrilaviaDateApplication.currentRecordIndex != -1)
								{
									PrilaviaDateApplication.getRecords_list().get(PrilaviaDateApplication.currentRecordIndex).setEnjoyStatus(likeStatus);
								}
							}
							catch(NullPointerException e)
							{
								
							}
						}
						else
						{
							handler.sendEmptyMessage(SeachListUtils.COMMON_HTTP_REQUEST_ERROR);
						}
					}
					catch (Exception e2) 
					{
						handler.sendEmptyMessage(SeachListUtils.COMMON_HTTP_REQUEST_ERROR);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					handler.sendEmptyMessage(SeachListUtils.COMMON_HTTP_REQUEST_ERROR);
				}
			});
		}else{
			handler.sendEmptyMessage(SeachListUtils.COMMON_HTTP_REQUEST_NET_ERROR);
			if(PrilaviaDateApplication.dialog != null){
				PrilaviaDateApplication.dialog.dismiss();
				PrilaviaDateApplication.dialog = null;
			}
			ToastUtils.toastNetError();
		}
	}
	
	/**
	 * Same request as the Handler version, reported through listener callbacks instead. With no
	 * network it calls only onNetError, without the toast or dialog handling.
	 */
	public static void likeStatusChoice(final Context ctx, final String oppId, final String likeStatus, final LikeStatusResultListener listener)
	{
		String url = ApiUrls.ilikeApi;
		
		HttpParams params = new HttpParams();
		params.put("oppid", oppId);
		params.put("islike", likeStatus);
		
		if(CommonMethod.isNet(ctx)){
			com.prilavia.date.http.HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>() {
	
				@Override
				public void onResponse(String str) {
					Logger.d("likeStatusChoice", str);
					
					try
					{
						JSONObject jsonObj = new JSONObject(str); 
						int code = jsonObj.getInt("code");
						if(code == 0)
						{
							// The listener hears of success before the cached record is updated.
							listener.onResultSucces();
							try
							{
								if(PrilaviaDateApplication.currentRecordIndex != -1)
								{
									PrilaviaDateApplication.getRecords_list().get(PrilaviaDateApplication.currentRecordIndex).setEnjoyStatus(likeStatus);
								}
							}
							catch(NullPointerException e)
							{
								
							}
						}
						else
						{
							listener.onResultFailure();
						}
					}
					catch (Exception e2) 
					{
						listener.onResultFailure();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					listener.onResultFailure();
				}
			});
		}else{
			listener.onNetError();
		}
	}
}
