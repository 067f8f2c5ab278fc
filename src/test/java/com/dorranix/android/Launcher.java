package com.dorranix.android;

import android.app.Activity;
import android.view.View;

import com.dorranix.android.ui.LoadActivity;
import com.dorranix.android.ui.MainActivity;
import com.dorranix.android.ui.R;
import com.dorranix.android.ui.SetCityActivity;
import com.dorranix.android.ui.SoftwareDescriptionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Starts the app as its host would (README: "Start the app"): the back end's replacement runs,
 * the device has a network and a GPS fix in 深圳, and LoadActivity is launched. Like a new user,
 * it taps through the intro and takes the located city, then prints each screen reached.
 */
public class Launcher extends AppTestBase {

	@Test
	public void launch() {
		setLocation(LAT, LNG);
		Activity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		print(load);
		SoftwareDescriptionActivity intro = next(load, SoftwareDescriptionActivity.class);
		print(intro);
		View page = intro.findViewById(R.id.softwaredescription);
		while (!intro.isFinishing()) {
			page.performClick();
		}
		final SetCityActivity setCity = next(intro, SetCityActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return setCity.findViewById(R.id.gpsCity).getVisibility() == View.VISIBLE;
			}
		});
		print(setCity);
		setCity.findViewById(R.id.linearLayout).performClick();
		final MainActivity main = next(setCity, MainActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.pullToloadListView).getVisibility() == View.VISIBLE;
			}
		});
		print(main);
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		System.out.print(texts(activity.getWindow().getDecorView()));
	}
}
