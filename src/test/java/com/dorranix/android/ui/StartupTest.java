package com.dorranix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.dorranix.android.AppTestBase;
import com.dorranix.android.util.CityUtils;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.TypeUtils;
import com.dorranix.background.entity.Type;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class StartupTest extends AppTestBase {

	@Test
	public void newUserGoesFromIntroThroughCityToHomeList() {
		setLocation(LAT, LNG);
		final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		SoftwareDescriptionActivity intro = next(load, SoftwareDescriptionActivity.class);
		final SharedPreferences customerInfo = load.getSharedPreferences("customerInfo", Context.MODE_PRIVATE);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return customerInfo.getString("token", null) != null && CityUtils.query(load).size() > 0;
			}
		});
		Type root = TypeUtils.queryTreeType(load);
		assertEquals(1, root.getChildren().get(0).getId());
		assertEquals(8, root.getChildren().get(0).getChildren().size());

		for (int i = 0; i < 5; i++) {
			intro.findViewById(R.id.softwaredescription).performClick();
		}
		final SetCityActivity setCity = next(intro, SetCityActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return setCity.findViewById(R.id.gpsCity).getVisibility() == View.VISIBLE;
			}
		});
		setCity.findViewById(R.id.linearLayout).performClick();
		final MainActivity main = next(setCity, MainActivity.class);
		assertEquals(2, CommonUtils.cityID);
		final ListView list = (ListView) main.findViewById(R.id.pullToloadListView);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE;
			}
		});
		String screen = texts(main.getWindow().getDecorView());
		assertTrue(screen, screen.contains("深圳"));
	}
}
