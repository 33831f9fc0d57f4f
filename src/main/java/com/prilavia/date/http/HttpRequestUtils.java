/*
 * Sends the app's HTTP requests through two clients: Volley string requests on the shared queue
 * from UserCookieStore's HttpTool, and loopj AsyncHttpClient multipart posts for photos. Each
 * Volley request adds the stored cookie text as a Cookie header unless that text equals "empty".
 * sendRequestByGet and the form-POST variant also read Set-Cookie from each response and replace
 * the stored cookie with a single XQAuthCookie built from it, so later requests carry the new
 * value. The callback overloads wrap the raw variants, turning a JSON code of 0 or an uploaded
 * body into success calls.
 */
package com.prilavia.date.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prilavia.date.state.UserCookieStore;
import com.prilavia.date.utils.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestUtils {
	
	
	/**
	 * Appends params.getParamsString() to url with no separator added here and trims the result.
	 * It then queues a Volley GET with the stored cookie and a 20-second first timeout. A
	 * Set-Cookie on the response replaces the stored cookie before the listener runs.
	 */
	public static void sendRequestByGet(String url, final HttpParams params, final Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		String requestUrl = url + params.getParamsString();
		Logger.d("sendRequestByGet", requestUrl.toString().trim());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl.toString().trim(), listener,
                errorListener) {
            
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                try {
                    // Any exception while reading the store is printed and the code falls through
                    // to the base headers, so a store failure does not stop the request.
                    if(!UserCookieStore.getInstance().getCOOKIE().equals("empty")){
                        Logger.e("addCookie", UserCookieStore.getInstance().getCOOKIE());
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Cookie", UserCookieStore.getInstance().getCOOKIE());
                        return headers;
                    }else{
                        Logger.d("getHeaders()", "没有Cookie内容");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached when the stored text is "empty" or reading it failed; the base request's
                // headers are used unchanged.
                return super.getHeaders();
            };
            

            /**
             * 抽出COOKIE
             */
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Volley calls this on its network thread before delivering to the listener, so
                // the cookie saved below is already in UserCookieStore when onResponse runs.
                Response<String> stringresponse = super.parseNetworkResponse(response);
                    String setCookie = response.headers.get("Set-Cookie");
                    if (null != setCookie) {
                        Logger.e("Set-Cookie:", setCookie);
                        // Keeps the text before the first ';', dropping attributes;
                        // "XQAuthCookie=abc; path=/" gives "XQAuthCookie=abc". A header without
                        // ';' is kept whole.
                        String cookie = setCookie.indexOf(";") >= 0 ? HttpRequestUtils.substring(setCookie, "", ";") : setCookie;
                        Logger.d("Response", cookie);
                        CookieStore cookiestore = new BasicCookieStore();
                        // The name is fixed as XQAuthCookie and only the value after the first '='
                        // is kept, so "XQAuthCookie=abc" stores "abc". The new store holds just
                        // this cookie and replaces the whole stored one.
                        BasicClientCookie cookiec = new BasicClientCookie("XQAuthCookie", HttpRequestUtils.getCookieStr(cookie));
                        cookiec.setPath("/");
                        cookiec.setDomain("app.example");
                        cookiestore.addCookie(cookiec);
                        UserCookieStore.getInstance().setCOOKIE(cookiestore);
                        Logger.e("cut_COOKIE", HttpRequestUtils.getCookieStr(cookie));
                    }
                return stringresponse;
            }

        };
        // The first attempt times out after 20000 ms. Retry count and backoff multiplier stay at
        // Volley's defaults, and each retry's timeout grows by that multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
        		20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Returns at once; results arrive through the listeners. getRequestQueue throws
        // IllegalStateException once the HttpTool has been released.
        UserCookieStore.getInstance().getHttptool().getRequestQueue().add(stringRequest);
	}
	
	
	/**
	 * Returns the text after the first '='. In "XQAuthCookie=abc" the '=' is at index 12, giving
	 * "abc", and "a=b=c" gives "b=c". With no '=' indexOf is -1, so the whole string comes back.
	 */
	public static String getCookieStr(String cookie) {
		int equalsIndex = cookie.indexOf("=");
		return cookie.substring(equalsIndex + 1);
	}
	
	
	 /**
	  * Sends the same GET with the same Cookie header as sendRequestByGet, but ignores the
	  * response's Set-Cookie, so the stored cookie is left as it was. No retry policy is set, so
	  * Volley's default timeout applies.
	  */
	 public static void sendRequestByGetWithOutSaveCookie(String url, final HttpParams params, final Response.Listener<String> listener,Response.ErrorListener errorListener) {

	        String requestUrl = url + params.getParamsString();
	        Logger.d("sendRequestByGetV2_request", requestUrl.toString().trim());
	        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl.toString().trim(), listener,
	                errorListener) {
	            
	            @Override
	            public Map<String, String> getHeaders() throws AuthFailureError {
	                try {
	                    if(!UserCookieStore.getInstance().getCOOKIE().equals("empty")){
	                        Logger.e("addCookie", UserCookieStore.getInstance().getCOOKIE());
	                        Map<String, String> headers = new HashMap<String, String>();
	                        headers.put("Cookie", UserCookieStore.getInstance().getCOOKIE());
	                        return headers;
	                    }else{
	                        Logger.d("getHeaders()", "没有Cookie内容");
	                    }

	                } catch (Exception e) {
	                    e.printStackTrace();
	                }

	                return super.getHeaders();
	            };
	            

	            @Override
	            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Only logs the stored cookie; the base StringRequest parses the body with no
                    // cookie handling.
                    Logger.e("sendRequestByGetV2", "nosavecookie");
                    Logger.e("sendRequestByGetV2", UserCookieStore.getInstance().getCOOKIE());

	                return super.parseNetworkResponse(response);
	            }

	        };
	        UserCookieStore.getInstance().getHttptool().getRequestQueue().add(stringRequest);
	    }

	/**
	 * Posts params.getParamMap() as form fields to url with no query text appended. The stored
	 * cookie is sent as in the GET variants, and a Set-Cookie reply is stored the same way as in
	 * sendRequestByGet. No retry policy is set here.
	 */
	public static void sendRequestByPost(String url, final HttpParams params, final Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		final Map<String, String> map = params.getParamMap();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				if(!UserCookieStore.getInstance().getCOOKIE().equals("empty")){
					Logger.e("addCookie",UserCookieStore.getInstance().getCOOKIE());
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Cookie", UserCookieStore.getInstance().getCOOKIE());
					return headers;
				}else{
					Logger.d("getHeaders()", "没有Cookie内容");
					return super.getHeaders();
				}

			};

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// With an empty map the base request's params are used, so no fields from this map
				// are sent.
				if (map.size() > 0) {
					return map;
				} else {
					return super.getParams();
				}

			}

			/**
			 * 抽出COOKIE
			 */
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				Response<String> stringresponse = super.parseNetworkResponse(response);
					String setCookie = response.headers.get("Set-Cookie");
					if (null != setCookie) {
						Logger.e("Set-Cookie:", setCookie);
						String cookie = setCookie.indexOf(";") >= 0 ? HttpRequestUtils.substring(setCookie, "", ";") : setCookie;
						Logger.d("Response", cookie);
						CookieStore cookiestore = new BasicCookieStore();
						BasicClientCookie cookiec = new BasicClientCookie("XQAuthCookie", HttpRequestUtils.getCookieStr(cookie));
						cookiec.setPath("/");
						cookiec.setDomain("app.example");
						cookiestore.addCookie(cookiec);
						UserCookieStore.getInstance().setCOOKIE(cookiestore);
						Logger.e("cut_COOKIE", HttpRequestUtils.getCookieStr(cookie));
					}
				return stringresponse;
			}

		};

        UserCookieStore.getInstance().getHttptool().getRequestQueue().add(stringRequest);
	}

	/**
	 * GET through sendRequestByGet. A response with code 0 goes to the success listener as a
	 * JSONObject; a network error, a body that is not JSON or any other code goes to the failure
	 * listener.
	 */
	public static void sendRequestByGet(String url, HttpParams params, final OnSuccessListener successListener,
			final OnFailurerListener failureListener) {
		sendRequestByGet(url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject json;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					failureListener.onFailure();
					return;
				}
				// A missing or non-integer code reads as -1 and counts as a failure.
				// {"code":0,...} passes the whole object to onSuccess.
				if (json.optInt("code", -1) == 0) {
					successListener.onSuccess(json);
				} else {
					failureListener.onFailure();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				failureListener.onFailure();
			}
		});
	}

	/**
	 * Uploads the file at filePath through uploadPhotoByAsync (multipart field "photo") and reports
	 * the response body, or a failure, to the callback.
	 */
	public static void sendRequestByPost(String url, HttpParams params, String filePath, final RequestCallBack callBack) {
		// requestSuccess receives the raw body; a failure reaches the callback without status or
		// body.
		uploadPhotoByAsync(url, params, filePath, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				callBack.requestSuccess(content);
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				callBack.requestFail();
			}
		});
	}

	/**
	 * Returns the text from just after the first occurrence of start up to the next end after it;
	 * a null or empty start begins at 0. For example, ("k=v; path=/", "", ";") finds ';' at 3 and
	 * returns "k=v". If end does not follow, indexOf gives -1 and String.substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String substring(String source, String start, String end) {
		int st = 0;
		if (start != null && start.length() > 0) {
			st = source.indexOf(start) + start.length();
		}
		return source.substring(st, source.indexOf(end, st));
	}

	/**
	 * Posts imgPath as multipart field "photo" to url plus the parameter text, with an
	 * XQAuthCookie copied from the first cookie in UserCookieStore's cookie store. Any exception
	 * in this first attempt, such as an empty store or a missing file, leads to one more try using
	 * a cookie rebuilt from the stored cookie text.
	 */
	public static void uploadPhotoByAsync(String url, HttpParams params, String imgPath, final ResponseHandlerInterface responseHandler) {

		try {
			AsyncHttpClient client = new AsyncHttpClient();
			CookieStore cookiestore = new BasicCookieStore();
			// get(0) throws when the store holds no cookies, which moves control to the catch
			// block.
			BasicClientCookie cookiec = new BasicClientCookie("XQAuthCookie", UserCookieStore.getInstance().getCookie_store()
					.getCookies().get(0).getValue());
			cookiec.setDomain("app.example");
			cookiec.setPath("/");
			cookiestore.addCookie(cookiec);
			client.setCookieStore(cookiestore);
			String params_url = params.getParamsString();
			String requestUrl = url + params_url;
			RequestParams rp = new RequestParams();
			rp.put("photo", new File(imgPath));
			client.post(requestUrl, rp, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			// Keeps the part before the first ';', then the value after the first '='. The stored
			// text must contain ';', or substring throws out of this method. The rebuilt cookie is
			// also saved back through setCOOKIE.
			String cookie = substring(UserCookieStore.getInstance().getCOOKIE(), "", ";");
			Logger.d("Response", cookie);
			CookieStore cookiestore = new BasicCookieStore();
			BasicClientCookie cookiec = new BasicClientCookie("XQAuthCookie", HttpRequestUtils.getCookieStr(cookie));
			cookiec.setDomain("app.example");
			cookiec.setPath("/");
			cookiestore.addCookie(cookiec);
			UserCookieStore.getInstance().setCOOKIE(cookiestore);
			AsyncHttpClient client = new AsyncHttpClient();
			client.setCookieStore(cookiestore);
			String params_url = params.getParamsString();
			String requestUrl = url + params_url;
			RequestParams rp = new RequestParams();
			// If the file is missing, rp.put throws; the error is printed and reported to
			// responseHandler as a failure.
			try {
				rp.put("photo", new File(imgPath));
				client.post(requestUrl, rp, responseHandler);
			} catch (Exception e1) {
				e1.printStackTrace();
				// Reports the exception to the handler as a failure with status 0 and no headers
				// or body.
				responseHandler.sendFailureMessage(0, null, null, e1);
			}

		}
	}

}
