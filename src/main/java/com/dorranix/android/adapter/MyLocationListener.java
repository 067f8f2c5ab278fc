/*
 * Keeps the newest location fix for the whole process as a singleton. A LocationManager delivers
 * fixes to onLocationChanged, which stores each one and wakes every thread blocked in
 * waitForLocation. All reads and writes hold the instance's monitor, so a waiter sees the fix the
 * callback wrote. The status and provider callbacks do nothing.
 */
package com.dorranix.android.adapter;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * The one location listener of the app. It keeps the latest fix and wakes the threads that wait
 * for one.
 */
public class MyLocationListener implements LocationListener {
	private static MyLocationListener instance;

	private Location location;

	private MyLocationListener() {
	}

	public static synchronized MyLocationListener getInstance() {
		if (instance == null) {
			instance = new MyLocationListener();
		}
		return instance;
	}

	public synchronized Location getLocation() {
		return location;
	}

	/**
	 * Waits up to timeout milliseconds for a fix and returns the latest one, or null.
	 */
	public synchronized Location waitForLocation(long timeout) {
		// It waits only when there is no fix yet, and only once. A timeout or early wakeup returns
		// null: with timeout 10000 and no update, the call returns null after about ten seconds.
		if (location == null) {
			try {
				wait(timeout);
			} catch (InterruptedException e) {
				// The interrupt flag is restored so the caller can still see it. The method then
				// returns whatever fix is held, possibly null.
				Thread.currentThread().interrupt();
			}
		}
		return location;
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		this.location = location;
		// notifyAll rather than notify, because several lookups may be blocked at the same time
		// and all of them need the new fix.
		notifyAll();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
