/*
 * Drives the nearby-shops screen through Robolectric against the Backend store. It checks which
 * shops the screen lists for a given location, distance, coupon kind and category, and how it
 * pages, refreshes, locates the user again and shows shops on a map. Each test opens the screen
 * first and only then sets the user's location. expectShops is the common wait: it polls until the
 * filters are enabled, the loading layout is hidden and the listed ids match, and every check
 * after a user action goes through it before views are read. The list's adapter wraps header rows,
 * which the helpers strip off before reading shops.
 */
package com.dorranix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorranix.android.AppTestBase;
import com.dorranix.android.adapter.MyLocationListener;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.PullToRefreshListView;
import com.dorranix.background.dto.ShopListDTO;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.Store;

public class NearbyTest extends AppTestBase {

	/** A chosen city, and a device whose GPS is on but has no fix yet: the fix comes once the screen is up. */
	@Before
	public void chooseCityAndTurnGpsOn() {
		CommonUtils.cityID = 2;
		// The cast decides which onLocationChanged overload the null goes to.
		MyLocationListener.getInstance().onLocationChanged((Location) null);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@Test
	public void nearbyTabListsTheShopsAroundTheUser() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Reaching the screen through the main tab checks the tab's wiring as well as the list.
		main.findViewById(R.id.nearby).performClick();
		NearbyActivity nearby = next(main, NearbyActivity.class);
		// The location arrives after the screen is up, as @Before prepared, and expectShops then
		// waits for the list that follows.
		setLocation(LAT, LNG);
		expectShops(nearby, 101, 102, 103);
		assertEquals("广东省深圳市福田区购物公园", text(nearby, R.id.locationTextView));
		// Row 0 counts from the first shop, not the header, because distanceShown reads the
		// wrapped adapter.
		assertEquals("151m", distanceShown(nearby, 0));
	}

	@Test
	public void eachDistanceListsOnlyTheShopsWithinItNearestFirst() {
		NearbyActivity nearby = open();
		expectShops(nearby, 101, 102, 103);
		// Spinner positions are widening radii: each step keeps the earlier shops in the same
		// order and adds farther ones after them, here 104 and 105.
		select(nearby, R.id.distanceSpinner, 1);
		expectShops(nearby, 101, 102, 103, 104, 105);
		select(nearby, R.id.distanceSpinner, 2);
		expectShops(nearby, 101, 102, 103, 104, 105, 106, 109);
		// Row 6 is the seventh and farthest shop, 109, and its distance appears in kilometres with
		// one decimal.
		assertEquals("1.6km", distanceShown(nearby, 6));
	}

	@Test
	public void couponKindAndCategoryNarrowTheList() {
		NearbyActivity nearby = open();
		expectShops(nearby, 101, 102, 103);
		select(nearby, R.id.distanceSpinner, 2);
		expectShops(nearby, 101, 102, 103, 104, 105, 106, 109);
		// Coupon position 1 narrows the seven shops of the widest distance to 102 and 106, and the
		// distance choice is kept.
		select(nearby, R.id.couponSpinner, 1);
		expectShops(nearby, 102, 106);

		// The category picker is a dialog, and its ExpandableListView is found by walking the
		// dialog's views for the first one of that type.
		nearby.findViewById(R.id.typeSpinner).performClick();
		ExpandableListView types = (ExpandableListView) find(
				ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ExpandableListView.class);
		types.expandGroup(1);
		// The click needs the flat list position of group 1, child 1, which counts group rows and
		// expanded children, so the group is expanded first to put the child in that flat list.
		int position = types.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
		// A freshly built child view, with no view to recycle, stands in for the tapped row, and
		// the id passed to the click is the child index 1.
		View hotpot = types.getExpandableListAdapter().getChildView(1, 1, false, null, types);
		types.performItemClick(hotpot, position, 1);
		// With coupon kind and category both set only 106 is left, and the spinner shows the
		// chosen child's name.
		expectShops(nearby, 106);
		assertEquals("火锅", text(nearby, R.id.typeSpinner));
		// Clearing the coupon kind keeps the category, so the list becomes the hotpot shops within
		// the widest distance, 101 and 106.
		select(nearby, R.id.couponSpinner, 0);
		expectShops(nearby, 101, 106);
	}

	@Test
	public void loadMoreAddsTheNextPageAndPullToRefreshStartsOver() {
		// All 16 深圳 shops within 500 m, in id order: two pages.
		for (Store.ShopRow row : Backend.store.shops.values()) {
			if (row.shop.getId() < 200) {
				// Shop 101 gets 22540001 and shop 116 gets 22540016, one step apart each at a
				// common longitude.
				row.shop.setLatitude(22540000 + row.shop.getId() - 100);
				row.shop.setLongitude(114060000);
			}
		}
		NearbyActivity nearby = open();
		// The first page holds ten shops, and the load-more button shows while more remain.
		expectShops(nearby, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110);
		View more = nearby.findViewById(R.id.loadItemButton);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		expectShops(nearby, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116);
		// After the six shops of page two nothing is left, so the button is hidden.
		assertEquals(View.GONE, more.getVisibility());

		ListView list = (ListView) nearby.findViewById(R.id.listView);
		long t = SystemClock.uptimeMillis();
		// Touching down at y 10, moving down in 20-pixel steps to y 390 and lifting at 400 is the
		// pull gesture that triggers a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 400; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 400, 0));
		// The refresh starts paging over: only page one is listed and load more is offered again.
		expectShops(nearby, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110);
		assertEquals(View.VISIBLE, more.getVisibility());
	}

	@Test
	public void refreshButtonStartsPagingOverAndFailedRequestsLeaveTheListUsable() {
		// All 16 深圳 shops within 500 m, in id order: two pages.
		for (Store.ShopRow row : Backend.store.shops.values()) {
			if (row.shop.getId() < 200) {
				// As in the paging test, ids 101 to 116 move to latitudes 22540001 to 22540016, so
				// the list splits into pages of ten and six.
				row.shop.setLatitude(22540000 + row.shop.getId() - 100);
				row.shop.setLongitude(114060000);
			}
		}
		final NearbyActivity nearby = open();
		expectShops(nearby, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110);
		final View more = nearby.findViewById(R.id.loadItemButton);
		more.performClick();
		expectShops(nearby, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116);
		// The refresh button resets to page one just as the pull gesture does.
		nearby.findViewById(R.id.refreshButton).performClick();
		expectShops(nearby, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110);
		assertEquals(View.VISIBLE, more.getVisibility());

		// Dropping the store's shop table makes the following requests fail, and the screen must
		// stay usable after them.
		Backend.store.shops = null;
		more.performClick();
		// The button coming back is the sign that the failed load has finished.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return more.getVisibility() == View.VISIBLE;
			}
		});
		// The activity's private count field is still 1, so the failed page was not counted as
		// loaded.
		assertEquals(1, (int) ReflectionHelpers.<Integer>getField(nearby, "count"));
		select(nearby, R.id.distanceSpinner, 1);
		// A filter change after the failure shows an empty list, and the spinner stays enabled for
		// the next choice.
		expectShops(nearby);
		assertTrue(nearby.findViewById(R.id.distanceSpinner).isEnabled());
		final PullToRefreshListView list = (PullToRefreshListView) nearby.findViewById(R.id.listView);
		// Calling onRefresh directly skips the gesture, and the wait ends when the list's private
		// state field is back at 0 after the failing refresh.
		list.onRefresh();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.<Integer>getField(list, "state") == 0;
			}
		});
	}

	@Test
	public void refreshLocatesTheUserAgain() {
		NearbyActivity nearby = open();
		expectShops(nearby, 101, 102, 103);
		// The refresh button must use this new location rather than the first one, or 101 to 103
		// would be listed again.
		setLocation(22.547, 114.119);
		nearby.findViewById(R.id.refreshButton).performClick();
		expectShops(nearby, 112, 113);
		assertEquals("广东省深圳市罗湖区东门", text(nearby, R.id.locationTextView));
		// Shop 112 is now the nearest, shown 102 m away.
		assertEquals("102m", distanceShown(nearby, 0));
	}

	@Test
	public void locationOffOffersTheSettingsScreen() {
		// With both providers off, the screen asks the user to turn location on.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// AlertDialog hands button clicks to a Handler, so the main looper has to run before the
		// started activity can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(nearby).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void mapMarksEachListedShopAroundTheFirstAndTellsItsAddress() {
		NearbyActivity nearby = open();
		expectShops(nearby, 101, 102, 103);
		nearby.findViewById(R.id.modelButton).performClick();
		NearbyMapActivity map = next(nearby, NearbyMapActivity.class);
		final MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// toPixels needs the map to have a size, and it only has one after layout.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return mapView.getWidth() > 0;
			}
		});
		assertEquals(1, mapView.getOverlays().size());
		// There is one overlay, holding a marker for each listed shop, three here.
		assertEquals(3, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());
		List<ShopListDTO> shops = shops(nearby);
		Point centre = mapView.toPixels(new GeoPoint(shops.get(0).getLatitude(), shops.get(0).getLongitude()));
		// The map is centred on the first listed shop, so its marker sits at the middle of the
		// view.
		assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2), centre);
		for (ShopListDTO shop : shops) {
			Point p = mapView.toPixels(new GeoPoint(shop.getLatitude(), shop.getLongitude()));
			long t = SystemClock.uptimeMillis();
			// A bare ACTION_UP at a marker's pixel opens that shop's dialog; each tap makes a new
			// latest dialog, so the loop reads the one for the shop just tapped.
			mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(shop.getName(), shadowOf(dialog).getTitle().toString());
			assertEquals("地址：" + shop.getAddress(), shadowOf(dialog).getMessage().toString());
		}
	}

	@Test
	public void listReplyAfterLeavingIsDropped() {
		// Holding replies keeps the list request open until the screen has been destroyed.
		Backend.hold();
		ActivityController<NearbyActivity> controller = Robolectric.buildActivity(NearbyActivity.class).setup();
		final NearbyActivity nearby = controller.get();
		setLocation(LAT, LNG);
		// Waiting for the distance spinner to be enabled lets the screen act on the location
		// before it is torn down.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return nearby.findViewById(R.id.distanceSpinner).isEnabled();
			}
		});
		controller.pause().stop().destroy();
		// The held replies are let go only after destroy, naming the activity field handler, so a
		// reply meets a screen that has already left.
		releaseReplies(nearby, "handler");
	}

	private static NearbyActivity open() {
		NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		setLocation(LAT, LNG);
		return nearby;
	}

	/**
	 * Depth-first search that checks a view before its children and returns the first view of the
	 * type, or null when none matches.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		// For a view that is not a ViewGroup the loop condition fails at once, so a leaf ends its
		// branch of the search.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Picks a spinner item; Robolectric's setSelection(int) would tell the listener twice. */
	private static void select(NearbyActivity nearby, int spinner, int position) {
		((Spinner) nearby.findViewById(spinner)).setSelection(position, false);
	}

	private static String text(NearbyActivity nearby, int id) {
		return ((TextView) nearby.findViewById(id)).getText().toString();
	}

	/**
	 * Positions of the header wrapper include header and footer rows, whose items are not
	 * ShopListDTOs and are skipped, so the result holds only shop rows in list order.
	 */
	private static List<ShopListDTO> shops(NearbyActivity nearby) {
		ListView list = (ListView) nearby.findViewById(R.id.listView);
		List<ShopListDTO> shops = new ArrayList<ShopListDTO>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ShopListDTO) {
				shops.add((ShopListDTO) list.getAdapter().getItem(i));
			}
		}
		return shops;
	}

	private static List<Integer> ids(NearbyActivity nearby) {
		List<Integer> ids = new ArrayList<Integer>();
		for (ShopListDTO shop : shops(nearby)) {
			ids.add(shop.getId());
		}
		return ids;
	}

	/** Waits until the list has loaded and holds exactly these shops, in this order. */
	private static void expectShops(final NearbyActivity nearby, Integer... shopIds) {
		final List<Integer> expected = Arrays.asList(shopIds);
		try {
			// All three conditions must hold at once, so a list that passes through the expected
			// ids while still loading does not end the wait early.
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return nearby.findViewById(R.id.typeSpinner).isEnabled()
							&& nearby.findViewById(R.id.loadDataLayout1).getVisibility() == View.GONE
							&& expected.equals(ids(nearby));
				}
			});
		} catch (AssertionError e) {
			// If the wait gives up with an AssertionError, comparing the lists first reports the
			// expected and actual ids; if they happen to match, the original error about the
			// loading state is rethrown.
			assertEquals(expected, ids(nearby));
			throw e;
		}
	}

	private static String distanceShown(NearbyActivity nearby, int row) {
		ListView list = (ListView) nearby.findViewById(R.id.listView);
		// Positions of the wrapped adapter start at the first shop, so row 0 is a shop and not a
		// header, and each call builds a new row view.
		BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View view = rows.getView(row, null, list);
		return ((TextView) view.findViewById(R.id.distanceTextView)).getText().toString();
	}
}
