/*
 * Exercises the search screen's browsing paths: grid slots filled from a category picker and kept
 * in preferences, the three-page grid flipper, the super-coupon list with its gallery mode, the
 * famous-shops ranking, and shop lists that are destroyed before their reply arrives. The local
 * helpers synthesize touch swipes and step the main looper through animations. openSearch, shops
 * and tapRow come from SearchTest, and shops gives comma-joined shop ids in display order, so each
 * assertion checks both content and ordering against the backend seed data.
 */
package com.dorranix.android.ui;

import static com.dorranix.android.ui.SearchTest.openSearch;
import static com.dorranix.android.ui.SearchTest.shops;
import static com.dorranix.android.ui.SearchTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorranix.android.AppTestBase;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import backend.Backend;

public class BrowseTest extends AppTestBase {

	/** The icon button of the grid slot with the given layout id. */
	private static View slot(Activity search, int id) {
		return search.findViewById(id).findViewById(R.id.categoryIconButton);
	}

	/**
	 * A hidden label reads as "", so an emptied slot compares equal to "" whatever text the view
	 * still holds.
	 */
	private static String slotName(Activity search, int id) {
		TextView name = (TextView) search.findViewById(id).findViewById(R.id.categoryName);
		return name.getVisibility() == View.VISIBLE ? name.getText().toString() : "";
	}

	/** A quick horizontal swipe over the view. */
	private static void swipe(View v, float fromX, float toX) {
		// All three events share one down time, sit 20 ms apart and stay at y 40, so the 40 ms
		// gesture reads as a fast horizontal fling; from 300 to 20 moves forward, from 20 to 300
		// moves back.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 40, 0));
	}

	/** Lets animations run until the view shows. */
	private static void runUntilShown(View v) {
		// Steps the looper 100 ms at a time for at most 50 steps (5 s of animation), then asserts
		// visibility, so a view that never shows fails here instead of in a later lookup.
		for (int i = 0; i < 50 && !v.isShown(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(View.VISIBLE, v.getVisibility());
	}

	@Test
	public void gridSlotPicksACategoryListsItsShopsAndIsRemovedByLongPress() {
		SearchActivity search = openSearch();
		// An empty slot opens the category picker; choosing 美食 then 火锅 must finish it with
		// RESULT_OK.
		slot(search, R.id.imageButton0).performClick();
		CategoryListActivity picker = next(search, CategoryListActivity.class);
		SearchTest.clickChild((ExpandableListView) picker.findViewById(R.id.expandListView), "美食", "火锅");
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The picker's result is fed back to the search screen by hand with receiveResult.
		shadowOf(search).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("火锅", slotName(search, R.id.imageButton0));
		// A newly built search screen shows the same name, which proves the pick is stored and not
		// only held by the first instance.
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals("火锅", slotName(again, R.id.imageButton0));

		// Once filled, the slot opens the typed shop list with the category as its title, listing
		// shops 101 and 106.
		slot(search, R.id.imageButton0).performClick();
		OrdinarilyCouponActivity shops = next(search, OrdinarilyCouponActivity.class);
		assertEquals("火锅", ((TextView) shops.findViewById(R.id.titleName)).getText().toString());
		assertEquals("101,106", shops(shops, 2));
		shops.findViewById(R.id.nearbyButton).performClick();
		// The nearby button passes on typeId 36, the type id this test data uses for 火锅.
		assertEquals(36, next(shops, NearbyActivity.class).getIntent().getIntExtra("typeId", -1));

		// A long press asks for confirmation; only after the positive button and an idle looper is
		// the slot emptied.
		slot(search, R.id.imageButton0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", slotName(search, R.id.imageButton0));
		// The stored pick is keyed by the slot's view id as a string in the categoryConfig
		// preferences, and removal deletes that key.
		assertFalse(search.getSharedPreferences("categoryConfig", Context.MODE_PRIVATE).contains("" + R.id.imageButton0));
		// An emptied slot goes back to opening the picker.
		slot(search, R.id.imageButton0).performClick();
		next(search, CategoryListActivity.class);
	}

	@Test
	public void gridSlotKeepsItsPickAfterAnotherSearchScreenCloses() {
		SearchActivity search = openSearch();
		// A second search screen is alive while the pick is made.
		ActivityController<SearchActivity> other = Robolectric.buildActivity(SearchActivity.class).setup();
		slot(search, R.id.imageButton0).performClick();
		CategoryListActivity picker = next(search, CategoryListActivity.class);
		SearchTest.clickChild((ExpandableListView) picker.findViewById(R.id.expandListView), "美食", "火锅");
		// Destroying the other instance before the result arrives must not stop the first screen
		// from filling its slot.
		other.pause().stop().destroy();
		shadowOf(search).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("火锅", slotName(search, R.id.imageButton0));
	}

	@Test
	public void gridSwipesThroughItsThreePages() {
		SearchActivity search = openSearch();
		ViewFlipper flipper = (ViewFlipper) search.findViewById(R.id.viewFlipper);
		// Three forward swipes stop at child 2, the last page, so the flipper does not wrap back
		// to 0.
		for (int i = 0; i < 3; i++) {
			swipe(flipper, 300, 20);
		}
		assertEquals(2, flipper.getDisplayedChild());
		// One backward swipe returns to child 1.
		swipe(flipper, 20, 300);
		assertEquals(1, flipper.getDisplayedChild());
	}

	@Test
	public void superCouponsShowTheirTotalAndFlipToTheGallery() {
		// The first icon under relativeLayout1 opens the super-coupon list.
		SearchActivity search = openSearch();
		((ViewGroup) search.findViewById(R.id.relativeLayout1)).getChildAt(0).findViewById(R.id.categoryIconButton)
				.performClick();
		SupperCouponActivity supper = next(search, SupperCouponActivity.class);
		assertEquals("102,106,110,112,116", shops(supper, 5));
		assertEquals("超值优惠(5)", ((TextView) supper.findViewById(R.id.titleText)).getText().toString());
		// modelButton switches between list and gallery, and each switch animates, so wait until
		// the target view shows before reading it.
		supper.findViewById(R.id.modelButton).performClick();
		runUntilShown(supper.findViewById(R.id.gallery));
		assertEquals(5, ((Gallery) supper.findViewById(R.id.gallery)).getAdapter().getCount());
		supper.findViewById(R.id.modelButton).performClick();
		runUntilShown(supper.findViewById(R.id.listView));
		// Row 1 is shop 106, the second id in the list above.
		tapRow(supper, 1);
		assertEquals(106, next(supper, ShopIndexActivity.class).getIntent().getIntExtra("shopId", -1));
	}

	@Test
	public void flingPastTheLastPictureLoadsTheNextPage() {
		// Giving seven more shops type 2 raises the super-coupon set from 5 to 12; only 10 fit on
		// the first page, so a second page of two exists.
		for (int id : new int[] {101, 103, 104, 105, 107, 108, 109}) {
			Backend.store.shops.get(id).shop.setType(2);
		}
		SearchActivity search = openSearch();
		((ViewGroup) search.findViewById(R.id.relativeLayout1)).getChildAt(0).findViewById(R.id.categoryIconButton)
				.performClick();
		SupperCouponActivity supper = next(search, SupperCouponActivity.class);
		assertEquals("101,102,103,104,105,106,107,108,109,110", shops(supper, 10));
		supper.findViewById(R.id.modelButton).performClick();
		Gallery gallery = (Gallery) supper.findViewById(R.id.gallery);
		runUntilShown(gallery);
		// Swiping forward on picture index 9, the last one loaded, fetches the next page, which
		// appends 112 and 116 and grows the gallery adapter to 12.
		swipe(gallery.getAdapter().getView(9, null, gallery), 300, 20);
		assertEquals("101,102,103,104,105,106,107,108,109,110,112,116", shops(supper, 12));
		assertEquals(12, gallery.getAdapter().getCount());
	}

	@Test
	public void shopListsDropAReplyThatComesAfterLeaving() {
		CommonUtils.cityID = 2;
		Backend.hold();
		// The shop list gets the same title and typeId extras that a grid slot passes, since it is
		// built here without the search screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrdinarilyCouponActivity.class);
		intent.putExtra("titleName", "火锅");
		intent.putExtra("typeId", 36);
		ActivityController<OrdinarilyCouponActivity> shops = Robolectric.buildActivity(OrdinarilyCouponActivity.class, intent).setup();
		shops.pause().stop().destroy();
		releaseReplies(shops.get(), "handler");

		// The super-coupon screen goes through the same hold, destroy and release steps; it needs
		// no extras.
		Backend.hold();
		ActivityController<SupperCouponActivity> supper = Robolectric.buildActivity(SupperCouponActivity.class).setup();
		supper.pause().stop().destroy();
		releaseReplies(supper.get(), "handler");
	}

	@Test
	public void famousShopsListLoadsMoreAndRefreshes() {
		SearchActivity search = openSearch();
		((ViewGroup) search.findViewById(R.id.relativeLayout1)).getChildAt(1).findViewById(R.id.categoryIconButton)
				.performClick();
		Top50Activity top = next(search, Top50Activity.class);
		SearchTest.row((ViewGroup) top.findViewById(R.id.linearLayout1), "关注度最高").performClick();
		BestShopActivity best = next(top, BestShopActivity.class);
		// The first page of the ranking holds ten shops in rank order.
		String page1 = "102,101,112,105,114,107,106,109,103,115";
		assertEquals(page1, shops(best, 10));
		best.findViewById(R.id.loadItemButton).performClick();
		// Load more appends one shop, 110, for eleven in all.
		assertEquals(page1 + ",110", shops(best, 11));
		((PullToRefreshListView) best.findViewById(R.id.listView)).onRefresh();
		assertEquals(page1, shops(best, 10));
		// After onRefresh the list is back to the first ten; row 0, shop 102, opens the chains
		// screen.
		tapRow(best, 0);
		assertEquals(102, next(best, ShopChainsActivity.class).getIntent().getIntExtra("shopId", -1));
	}
}
