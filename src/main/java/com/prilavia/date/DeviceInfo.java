/*
 * Caches screen metrics and the splash version in one lazily created instance backed by
 * DateUserPrefs. A getter whose field still holds -1, or whose splash version is empty, loads the
 * stored value into the field. Each setter writes both the field and the preference, so values
 * outlive the process.
 */
package com.prilavia.date;

import android.text.TextUtils;

/**
 * 获取终端显示器分辨率尺寸等常量
 * 
 */
public final class DeviceInfo
{
	private static DeviceInfo instance = null;
	
	/**
	 * The private constructor plus this lazy check keep a single instance.
	 */
	public static DeviceInfo getInstances()
	{
		if(instance == null)
		{
			instance = new DeviceInfo();
		}
		return instance;
	}
	
	private DeviceInfo()
	{
		
	}

	/**
	 * -1 marks a metric that has not yet been loaded from preferences.
	 */
	public float density = -1;
	
	public int screenWidth = -1; //终端宽度
	
	public int screenHeight = -1; //终端高度
	
	public float  xdip = -1;
	
	public float ydip = -1;
	
	/**
	 * Kept in memory only, unlike the metrics, and separate from AppConfig.payUserPriorityCount.
	 */
	private int payUserPriorityCount = 20;
	
	public String appVersion = "3.0.0";
	
	public String priorityCountText = "20";
	
	
	public String splashVersion = "";
	
	public final int getPayUserPriorityCount() {
		return payUserPriorityCount;
	}

	public final void setPayUserPriorityCount(int payUserPriorityCount) {
		this.payUserPriorityCount = payUserPriorityCount;
	}

	public final float getDensity()
	{
		// Example: the first call with density -1 reads the stored value, say 2.0, and caches it;
		// if the stored value is also -1, the next call reads preferences again.
		if(density == -1)
		{
			return ( density = DateUserPrefs.getUserPhoneDensity());
		}
		return density;
	}

	public final void setDensity(float density)
	{
		this.density = density;
		DateUserPrefs.setUserPhoneDensity(density);
	}

	public final int getSCREEN_WIDTH()
	{
		if(screenWidth == -1)
		{
			return ( screenWidth = DateUserPrefs.getUserPhoneScreenWidth());
		}
		return screenWidth;
	}

	public final void setSCREEN_WIDTH(int screenWidth)
	{
		this.screenWidth = screenWidth;
		DateUserPrefs.setUserPhoneScreenWidth(screenWidth);
	}

	public final int getSCREEN_HEIGHT()
	{
		if(screenHeight == -1)
		{
			return ( screenHeight = DateUserPrefs.getUserPhoneScreenHeight());
		}
		return screenHeight;
	}

	public final void setSCREEN_HEIGHT(int screenHeight)
	{
		this.screenHeight = screenHeight;
		DateUserPrefs.setUserPhoneScreenHeight(screenHeight);
	}

	public final float getXDIP()
	{
		if(xdip == -1)
		{
			return ( xdip = DateUserPrefs.getUserPhoneXDIP());
		}
		return xdip;
	}

	public final void setXDIP(float xdip)
	{
		this.xdip = xdip;
		DateUserPrefs.setUserPhoneXDIP(xdip);
	}

	public final float getYDIP()
	{
		if(ydip == -1)
		{
			return ( ydip = DateUserPrefs.getUserPhoneYDIP());
		}
		return ydip;
	}

	public final void setYDIP(float ydip)
	{
		this.ydip = ydip;
		DateUserPrefs.setUserPhoneYDIP(ydip);
	}

	public final String getSplashVersion() {
		// Both null and an empty string trigger a reload from preferences.
		if(TextUtils.isEmpty(splashVersion)){
			return (splashVersion =	DateUserPrefs.getSplashVersion());
		}
		return splashVersion;
	}

	public final void setSplashVersion(String splashVersion) {
		this.splashVersion = splashVersion;
		DateUserPrefs.setSplashVersion(splashVersion);;
	}  
	

	
}
