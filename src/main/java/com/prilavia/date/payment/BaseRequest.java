/*
 * Sends GET requests for the payment code through HttpRequestUtils. Each request method first adds
 * the Channel, Version and app_id parameters, then either returns a body string or posts the
 * outcome to a Handler. createHttpGet_java instead builds an HttpClient GET whose URL carries the
 * pairs form-encoded.
 */
package com.prilavia.date.payment;

import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.AppConfig;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;

public final class BaseRequest {
    private String tag = "BaseRequest";

    /**
     * Joins the pairs as a UTF-8 form-encoded query after "?". For example, url "u" with a=1 and
     * b="x y" gives "u?a=1&b=x+y"; with no pairs the result is "u?".
     */
    public final HttpGet createHttpGet_java(String url,NameValuePair... params){
        List<NameValuePair> nvps=new ArrayList<NameValuePair>();
        for(int i=0;i<params.length;i++){
            nvps.add(params[i]);
        }
        String tem=URLEncodedUtils.format(nvps, "UTF-8");
        String path=url+"?"+tem;
        HttpGet get=new HttpGet(path);
        return get;
    }

    /**
     * Returns the responseBody field as read right after sendRequestByGet returns; the listeners
     * below set that field to the body, or to null on error, when the reply is delivered.
     */
    public final String  getRequest(HttpParams httpParams, String url) {
        setVersion_Channel(httpParams);
        final String tmp;
        Logger.e(tag, "getRequest");
        HttpRequestUtils.sendRequestByGet(url, httpParams, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                responseBody = arg0;
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                responseBody = null;
            }
        });
        tmp=responseBody;
        return tmp;
    }

    /**
     * Sends without saving cookies. The body is posted to handler with what 65586 and the body as
     * obj; an error posts an empty message with what 65587. A null handler gets nothing.
     */
    public final void getRequest_java(HttpParams httpParams, String url,final Handler handler) {
        setVersion_Channel(httpParams);
        Logger.e(tag, "getRequest_java");
        HttpRequestUtils.sendRequestByGetWithOutSaveCookie(url, httpParams, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.e("getRequest_java", response);
                if(handler!=null){
                    Message msg=new Message();
                    msg.what=65586;
                    msg.obj= response;
                    handler.sendMessage(msg);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                if(handler!=null){
                    handler.sendEmptyMessage(65587);
                }
            }
        });
    }

    /**
     * Written by the getRequest listeners: the last body received, or null after an error.
     */
    private String responseBody;

    /**
     * app_id is always "1"; channel and version come from AppConfig.
     */
    public final void setVersion_Channel(HttpParams params){
        params.put("Channel", AppConfig.getInstance().getChennel_Code());
        params.put("Version", AppConfig.getInstance().getApverName());
        params.put("app_id", "1");
    }
}
