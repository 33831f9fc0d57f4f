/*
 * Holds one location fix, with every value, numbers included, kept as text. Readers get the
 * coordinates through getLatitude and getLontitude. A caller that needs numbers must parse them
 * itself and handle null or empty strings, since nothing here checks the values.
 */
package com.prilavia.date.been.location;

/**
 * A location fix from the Baidu location client, every value as text.
 */
public class LocationResult {
	/**
	 * The fix time as text; no format is enforced here.
	 */
	private String response_time;
	private String latitude;
	private String lontitude;
	/**
	 * Accuracy radius, kept unparsed like the other values.
	 */
	private String radius;
	private String speed;
	private String satellite;
	private String direction;
	private String response_address;
	private String city;
	private String district;
	private String street;
	private String street_num;

	public String getLatitude() {
		return latitude;
	}

	public String getLontitude() {
		return lontitude;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLontitude(String lontitude) {
		this.lontitude = lontitude;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public void setResponse_address(String response_address) {
		this.response_address = response_address;
	}

	public void setResponse_time(String response_time) {
		this.response_time = response_time;
	}

	public void setSatellite(String satellite) {
		this.satellite = satellite;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setStreet_num(String street_num) {
		this.street_num = street_num;
	}
}
