/*
 * Resolves the device location and turns it into an address. getLocation registers the listener
 * once per manager and picks the newest of the listener's fix and each enabled provider's last
 * known location. It waits for a fresh fix only when there is none at all. getAddress wraps the
 * location in a LocationInfo and fills the address and locality from a JSON reply fetched via
 * HttpManager. sendAsynAddressRequest runs getAddress on a new thread and posts the result to a
 * handler. currentLocation is a plain static slot for callers, and computeDistance wraps
 * Location.distanceBetween.
 */
package com.dorranix.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorranix.android.adapter.MyLocationListener;
import com.dorranix.background.entity.LocationInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * The device location and its address. MyLocationListener is registered with every enabled
 * provider on first use; the newer of its fix and the providers' last known location is used.
 */
public class LocationUtils {
	/**
	 * Milliseconds, so a wait for a first fix lasts at most ten seconds.
	 */
	private static final long FIX_TIMEOUT = 10000;

	private static LocationInfo currentLocation;
	/** The manager MyLocationListener is registered with, or null. */
	private static LocationManager listeningManager;

	public static boolean isEnable(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only GPS and network count. The result is true if either is enabled, even when neither
		// has a fix yet.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Looks the address up off the UI thread and sends what 1 with arg1 = arg and obj = the
	 * LocationInfo, or null when there is no location.
	 */
	public static void sendAsynAddressRequest(final Context context,
			final MyLocationListener listener, final Handler handler, final int arg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LocationInfo info = getAddress(context, listener, false);
				// Always sent as success, even when info is null, so the receiver must check obj.
				Message msg = handler.obtainMessage(CommonUtils.WHAT_SUCCESS, info);
				msg.arg1 = arg;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Blocks until there is a location (at most FIX_TIMEOUT) and returns it with its address and
	 * locality, or null. The address fields stay null when the lookup fails.
	 *
	 * @param offset unused: every caller passes false
	 */
	public static LocationInfo getAddress(Context context, MyLocationListener listener,
			boolean offset) {
		Location location = getLocation(context, listener);
		if (location == null) {
			return null;
		}
		LocationInfo info = new LocationInfo();
		info.setLatitude(location.getLatitude());
		info.setLongitude(location.getLongitude());
		// The third argument is the point as latitude,longitude text: 31.23 and 121.47 give
		// 31.23,121.47.
		String url = String.format(HttpManager.parseAddress, "true", "zh-CN",
				location.getLatitude() + "," + location.getLongitude());
		ByteArrayOutputStream out = HttpManager.getInstance().getOutputStream(url);
		// When the request fails, the caller still gets the coordinates, with address and locality
		// left null.
		if (out == null) {
			return info;
		}
		try {
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			// Any status other than OK keeps only the coordinates.
			if (!"OK".equals(json.optString("status"))) {
				return info;
			}
			JSONArray results = json.getJSONArray("results");
			// The address comes from the first result only. The null fallback leaves it null when
			// that result has no formatted_address.
			info.setAddress(results.getJSONObject(0).optString("formatted_address", null));
			// Scanning stops after the first result that yields a locality. Within that result
			// every component is checked, so the last component typed locality wins.
			for (int i = 0; i < results.length() && info.getLocality() == null; i++) {
				JSONArray components = results.getJSONObject(i).optJSONArray("address_components");
				for (int j = 0; components != null && j < components.length(); j++) {
					JSONObject component = components.getJSONObject(j);
					JSONArray types = component.optJSONArray("types");
					for (int k = 0; types != null && k < types.length(); k++) {
						if ("locality".equals(types.getString(k))) {
							info.setLocality(component.getString("long_name"));
						}
					}
				}
			}
		} catch (JSONException e) {
			// A malformed reply keeps whatever fields were filled before the error.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return info;
	}

	private static Location getLocation(Context context, MyLocationListener listener) {
		LocationManager lm = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
		// Only enabled providers are listed. With none, nothing is registered and no last known
		// location exists, so the call goes straight to the wait below.
		List<String> providers = lm.getProviders(true);
		startListening(lm, providers, listener);
		Location location = listener.getLocation();
		for (String provider : providers) {
			try {
				Location last = lm.getLastKnownLocation(provider);
				// The newer fix by time wins. A listener fix five minutes old loses to a network
				// fix one minute old.
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		if (location == null) {
			// This blocks the calling thread for up to FIX_TIMEOUT, which is why the address
			// lookup runs on its own thread.
			location = listener.waitForLocation(FIX_TIMEOUT);
		}
		return location;
	}

	private static synchronized void startListening(LocationManager lm, List<String> providers,
			MyLocationListener listener) {
		// Compared by reference: a second call with the same manager returns at once, so the
		// listener is not registered twice.
		if (listeningManager == lm) {
			return;
		}
		for (String provider : providers) {
			try {
				// Updates arrive at most every 60 s or 100 m. They are delivered on the main
				// looper, so the calling thread needs no looper of its own.
				lm.requestLocationUpdates(provider, 60000, 100, listener, Looper.getMainLooper());
				// Set only after a registration succeeds. If every provider throws
				// SecurityException, the next call tries again.
				listeningManager = lm;
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized void removeListener(Context context, MyLocationListener listener) {
		LocationManager lm = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(listener);
		// Cleared so that the next getLocation registers the listener again.
		listeningManager = null;
	}

	public static LocationInfo getCurrentLocation() {
		return currentLocation;
	}

	public static void setCurrentLocation(LocationInfo location) {
		currentLocation = location;
	}

	/**
	 * The distance between two points in metres.
	 */
	public static int computeDistance(double lat1, double lng1, double lat2, double lng2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		// The float result in metres is truncated toward zero, so 1234.9 becomes 1234.
		return (int) results[0];
	}
}
