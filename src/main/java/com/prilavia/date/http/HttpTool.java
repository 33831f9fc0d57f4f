/*
 * Holds one process-wide Volley RequestQueue and an ImageLoader backed by a BitmapCache, all built
 * together on the first getInstance call. Only the Context passed on that first call is used until
 * release stops the queue and clears the instance; the next getInstance then builds a new set.
 * getImageLoader and getRequestQueue throw IllegalStateException on a released instance.
 */
package com.prilavia.date.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.prilavia.date.utils.bitmap.cache.BitmapCache;

public class HttpTool {

	private static HttpTool mInstance;

	private ImageLoader mImageLoader;

	private RequestQueue mRequestQueue;

	private BitmapCache bitmapcache;

	private HttpTool(Context context)
	{
		mRequestQueue = Volley.newRequestQueue(context);
		bitmapcache = new BitmapCache(context);
		mImageLoader = new ImageLoader(mRequestQueue, bitmapcache);
	}

	public static HttpTool getInstance(Context context)
	{
		if (mInstance == null)
			mInstance = new HttpTool(context);
		return mInstance;
	}

	public BitmapCache getBitmapcache() {
		return bitmapcache;
	}
	

	public ImageLoader getImageLoader()
	{
		if (mImageLoader == null)
			throw new IllegalStateException("RequestQueue not initialized!!");
		return mImageLoader;
	}

	public RequestQueue getRequestQueue()
	{
		if (mRequestQueue == null)
			throw new IllegalStateException("RequestQueue not initialized!!");
		return mRequestQueue;
	}
	
	public void release(){
		if (mRequestQueue != null)
			mRequestQueue.stop();
		mImageLoader = null;
		mRequestQueue = null;
		mInstance = null;
	}

}
