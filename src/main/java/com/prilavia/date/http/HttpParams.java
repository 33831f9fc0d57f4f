package com.prilavia.date.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The request parameters of one API call, kept in the order they were put. GET requests append
 * getParamsString() to the URL; POST requests send getParamMap() as the form body.
 */
public class HttpParams {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * A key put twice keeps its first position and takes the later value.
	 */
	public void put(String key, String value) {
		params.put(key, value);
	}

	public Map<String, String> getParamMap() {
		return params;
	}

	/**
	 * Returns the query string with its leading '?', each value URL-encoded as UTF-8, for example
	 * "?mobile=138&nick=%E5%B0%8F". With no parameters it returns "", leaving the URL as it is.
	 */
	public String getParamsString() {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				query.append(query.length() == 0 ? '?' : '&');
				query.append(entry.getKey()).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return query.toString();
	}
}
