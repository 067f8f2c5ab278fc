/*
 * Serializable position: latitude and longitude, with optional locality and address text.
 */
package com.dorranix.background.entity;

import java.io.Serializable;

public class LocationInfo implements Serializable {

	private static final long serialVersionUID = 20111130L;

	private double latitude;
	private double longitude;
	private String locality;
	private String address;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public String toString() {
		// The address is used when it is set. When it is null the coordinates are joined, so 22.54
		// and 114.06 print as 22.54,114.06.
		return address != null ? address : latitude + "," + longitude;
	}
}
