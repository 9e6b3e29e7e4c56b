/*
 * Adds latitude and longitude, kept as strings, to the app-open data for the shake request;
 * toString appends them after the parent's fields.
 */
package com.lenovo.cloudPrint.crm;

/**
 * Crm摇一摇数据包bean
 *
 */
public class CrmAppYaoYiYao extends CrmAppOpenDataBean {

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public String toString() {
		return super.toString() + ", " + "Latitude:" + Latitude + ", " + "Longitude:" + Longitude;
	}

	private String Latitude;
	private String Longitude;
}
