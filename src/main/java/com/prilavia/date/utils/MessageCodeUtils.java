/*
 * Integer codes 700–703 for Volley failures: timeout, server problem, network problem and unknown
 * error.
 */
package com.prilavia.date.utils;

public class MessageCodeUtils {

	/**
	 * VOLLEY网络连接超时
	 */
	public static final int ERROR_VOLLEY_TimeoutError = 700;
	/**
	 * VOLLEY服务器问题
	 */
	public final static int ERROR_VOLLEY_ServerProblem = 701;
	/**
	 * VOLLEY网络问题
	 */
	public final static int ERROR_VOLLEY_NetworkProblem = 702;
	/**
	 * VOLLEY未知错误
	 */
	public final static int ERROR_VOLLEY_UNKNOWN_ERROR = 703;
	
	

}
