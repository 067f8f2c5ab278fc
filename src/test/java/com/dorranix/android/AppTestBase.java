/*
 * Gives every Robolectric test the same starting point and shared tools. Before each test,
 * resetApp reseeds the Backend and clears the app's static fields. waitUntil and next run the main
 * looper between checks, so the app's background threads can deliver their results. next also
 * checks which screen was started and builds it, and startApp chains these steps through the
 * first-run flow. nullBackEnd and stop switch the request port to a local HttpServer for failure
 * tests, and must be called in pairs.
 */
package com.dorranix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorranix.android.ui.LoadActivity;
import com.dorranix.android.ui.MainActivity;
import com.dorranix.android.ui.R;
import com.dorranix.android.ui.SetCityActivity;
import com.dorranix.android.ui.SoftwareDescriptionActivity;
import com.dorranix.android.util.CityUtils;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.DatabaseService;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.LocationUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import backend.Backend;

/**
 * Base of the app's Robolectric tests: a freshly seeded back-end replacement, no static state
 * left from an earlier test, and waits that run the main looper until the app's own background
 * work has answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** 深圳's centre in the replacement's data. */
	public static final double LAT = 22.54, LNG = 114.06;

	/**
	 * Backend.start runs first so the seeded data is fresh. The static fields are cleared because
	 * they live on in the JVM and would otherwise carry a login, a token or a city into the next
	 * test.
	 */
	@Before
	public void resetApp() {
		Backend.start();
		DatabaseService.setInstance(null);
		HttpManager.token = null;
		CommonUtils.currentUser = null;
		CommonUtils.type = null;
		CommonUtils.cityName = null;
		CommonUtils.cityID = -1;
		LocationUtils.setCurrentLocation(null);
	}

	/** Runs the main looper until the condition holds, failing after thirty seconds. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (true) {
				// Idling first lets queued main-thread work, such as replies posted by background
				// threads, run before each check. The condition is also checked once more after
				// the deadline has passed.
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				// Short sleeps give the app's background threads time to post their results.
				Thread.sleep(10);
			}
		} catch (RuntimeException e) {
			// Runtime failures pass through unchanged. AssertionErrors are Errors, so they are not
			// caught either; only checked exceptions from the condition or the sleep are wrapped.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Lets the replies held since Backend.hold() go, waits until the screen's handler (the field of
	 * that name) has one, and runs the main looper: the reply reaches a screen that may be destroyed.
	 */
	public static void releaseReplies(Object screen, String handlerField) {
		final Handler handler = ReflectionHelpers.getField(screen, handlerField);
		Backend.release();
		long end = System.currentTimeMillis() + 30000;
		// The wait polls without idling the main looper, so the reply stays queued on the handler.
		// It is then delivered in a single idle call to the screen after that screen was
		// destroyed, and the test passes if the delivery throws nothing.
		while (!handler.hasMessages(CommonUtils.WHAT_SUCCESS) && !handler.hasMessages(CommonUtils.WHAT_FAIL)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Points the app's requests at a back end that answers calls under the path with HTTP 500 for
	 * the first `failures` and a Hessian 1 null for the rest, counting them in calls[0]; other paths
	 * answer 404. stop(server) points the requests back.
	 */
	public static HttpServer nullBackEnd(String path, final int failures, final int[] calls) throws IOException {
		// Port 0 lets the system choose a free port, and the loopback address keeps the server
		// local.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// With failures 2, calls one and two get 500 and every later call gets the null
				// reply. calls[0] counts every request, so it reads 3 after three requests.
				if (calls[0]++ < failures) {
					// A length of -1 sends no response body.
					ex.sendResponseHeaders(500, -1);
				} else {
					byte[] reply = { 'r', 1, 0, 'N', 'z' };
					ex.sendResponseHeaders(200, reply.length);
					ex.getResponseBody().write(reply);
				}
				ex.close();
			}
		});
		server.start();
		// Only one saved port is kept, so each nullBackEnd must be followed by stop before the
		// next one.
		backEndPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	private static String backEndPort;

	public static void stop(HttpServer server) {
		System.setProperty("http.proxyPort", backEndPort);
		server.stop(0);
	}

	/** Waits until the activity has started another one, and starts that one as the host would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(final Activity from, Class<T> type) {
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each start is seen only
				// once.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		if (!type.getName().equals(started[0].getComponent().getClassName())) {
			throw new AssertionError("started " + started[0].getComponent().getClassName());
		}
		// setup takes the activity through create, start and resume, so its views can be queried
		// at once.
		return (T) Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Load -> intro -> located city -> home list, as a new user goes with a GPS fix in 深圳. */
	public static MainActivity startApp() {
		setLocation(LAT, LNG);
		final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		SoftwareDescriptionActivity intro = next(load, SoftwareDescriptionActivity.class);
		// Waits for the city data loaded during start-up before leaving the intro.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return CityUtils.query(load).size() > 0;
			}
		});
		// Five taps on the intro view lead on to SetCityActivity; next fails if any other screen
		// starts.
		for (int i = 0; i < 5; i++) {
			intro.findViewById(R.id.softwaredescription).performClick();
		}
		final SetCityActivity setCity = next(intro, SetCityActivity.class);
		// linearLayout is clicked only after gpsLinearLayout has gone, and next then checks that
		// MainActivity starts.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return setCity.findViewById(R.id.gpsLinearLayout).getVisibility() == View.GONE;
			}
		});
		setCity.findViewById(R.id.linearLayout).performClick();
		MainActivity main = next(setCity, MainActivity.class);
		final View list = main.findViewById(R.id.pullToloadListView);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE;
			}
		});
		return main;
	}

	/** Gives the device a GPS fix. */
	public static void setLocation(double lat, double lng) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled before the fix is sent.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		// Both clocks are set to now, so the fix is fresh by wall time and by elapsed time.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(manager).simulateLocation(location);
	}

	/** The texts of the visible TextViews under the view, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Invisible and gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons extend TextView, so their labels are collected too, while empty texts add no
		// line. Views are walked depth first in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
