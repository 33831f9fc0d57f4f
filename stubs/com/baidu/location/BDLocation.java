/* Stand-in for com.baidu.location.BDLocation of the Baidu location SDK (not on Maven Central). */
package com.baidu.location;

/**
 * One location result of a {@link LocationClient}: where, when and from which source, and the address when
 * it was asked for.
 */
public class BDLocation {

	/** Result types ({@link #getLocType()}): a satellite fix, no fix, a network fix. */
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	int locType;
	String time;
	double latitude;
	double longitude;
	float radius;
	/** Speed in km/h. */
	float speed;
	int satelliteNumber;
	float direction;
	String addrStr;
	String city;
	String district;
	String street;
	String streetNumber;

	public int getLocType() {
		return locType;
	}

	/** The time of the fix, "yyyy-MM-dd HH:mm:ss". */
	public String getTime() {
		return time;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public float getDirection() {
		return direction;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}
}
