/*
 * Starts the app as a new user and waits until startup has stored a token in "customerInfo". It
 * then checks that the category tree, the selected city and the home screen's text were set up
 * along the way.
 */
package com.dorranix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorranix.android.AppTestBase;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.TypeUtils;
import com.dorranix.background.entity.Type;

import org.junit.Test;

import java.util.concurrent.Callable;

public class StartupTest extends AppTestBase {

	@Test
	public void newUserGoesFromIntroThroughCityToHomeList() {
		final MainActivity main = startApp();
		final SharedPreferences customerInfo = main.getSharedPreferences("customerInfo", Context.MODE_PRIVATE);
		// Startup counts as finished once a token appears; the tree and city are read only after
		// that.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return customerInfo.getString("token", null) != null;
			}
		});
		Type root = TypeUtils.queryTreeType(main);
		// Category 1 with its eight children is the same tree that DataLayerTest builds from the
		// category SQL.
		assertEquals(1, root.getChildren().get(0).getId());
		assertEquals(8, root.getChildren().get(0).getChildren().size());
		assertEquals(2, CommonUtils.cityID);
		// City id 2 must also be the city named on the screen, so the screen's visible text is
		// searched for its name.
		String screen = texts(main.getWindow().getDecorView());
		assertTrue(screen, screen.contains("深圳"));
	}
}
