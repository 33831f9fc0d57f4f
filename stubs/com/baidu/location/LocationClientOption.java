/* Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK (not on Maven Central). */
package com.baidu.location;

/**
 * Settings of a {@link LocationClient} request.
 */
public class LocationClientOption {

	/** Which sources a fix may come from. */
	public enum LocationMode {
		/** Satellite and network fixes, whichever is newer. */
		Hight_Accuracy
	}

	boolean isNeedAddress;

	/** The stand-in always works in the one mode there is. */
	public void setLocationMode(LocationMode mode) {
	}

	/** Coordinates are passed on as the platform gives them, whatever type is asked for. */
	public void setCoorType(String coorType) {
	}

	/** The stand-in reads no compass: the direction of a satellite fix is its bearing either way. */
	public void setNeedDeviceDirect(boolean need) {
	}

	/** Whether the result carries the address of the fix. */
	public void setIsNeedAddress(boolean need) {
		isNeedAddress = need;
	}
}
