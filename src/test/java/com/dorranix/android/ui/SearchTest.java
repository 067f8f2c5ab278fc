/*
 * Takes a user from app start to the search tab and checks keyword search, the filter spinners,
 * the area and category pickers, paging, and a reply that arrives after the results screen has
 * gone. The static helpers shops, tapRow, row and clickChild are package-visible and work on any
 * screen that uses the listView and loadDataLayout1 ids. Results are compared as comma-joined id
 * strings, read only after shops has waited for the expected row count with loading hidden.
 */
package com.dorranix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorranix.android.AppTestBase;
import com.dorranix.android.util.PullToRefreshListView;
import com.dorranix.background.dto.ShopListDTO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Backend;

public class SearchTest extends AppTestBase {

	/** From a fresh install through start-up to the search tab, as a new user gets there. */
	static SearchActivity openSearch() {
		MainActivity main = startApp();
		main.findViewById(R.id.search).performClick();
		return next(main, SearchActivity.class);
	}

	/** The shop ids of the screen's list once it has n rows and nothing is loading. */
	static String shops(Activity screen, final int n) {
		// The header wrapper is removed, so item i is the i-th shop.
		final ListAdapter adapter = ((HeaderViewListAdapter) ((ListView) screen.findViewById(R.id.listView)).getAdapter())
				.getWrappedAdapter();
		final View loading = screen.findViewById(R.id.loadDataLayout1);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting on the count alone could catch a list mid-load, so the loading layout
				// must be hidden too.
				return adapter.getCount() == n && loading.getVisibility() == View.GONE;
			}
		});
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// For n = 2 with shops 101 and 106 this builds "101,106", because a comma goes in only
			// when something is already written.
			sb.append(sb.length() > 0 ? "," : "").append(((ShopListDTO) adapter.getItem(i)).getId());
		}
		return sb.toString();
	}

	/** Taps row i of the screen's list as the user would. */
	static void tapRow(Activity screen, int i) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// performItemClick counts header rows in its position, so the header count is added; the
		// row view is freshly built and the id passed is i.
		list.performItemClick(adapter.getView(i, null, list), i + list.getHeaderViewsCount(), i);
	}

	/** The row of the container whose text is name. */
	static View row(ViewGroup container, String name) {
		for (int i = 0; i < container.getChildCount(); i++) {
			View v = container.getChildAt(i);
			// texts ends each text with a newline, as the "华强北\n车公庙\n…" strings show, so matching
			// name plus newline at the start keeps a name from matching a longer one that begins
			// with it.
			if (texts(v).startsWith(name + "\n")) {
				return v;
			}
		}
		// The failure message lists every text in the container, to show what was there instead.
		throw new AssertionError(name + " not in " + texts(container));
	}

	@Test
	public void keywordSearchListsMatchingShopsAndOpensTheShop() {
		SearchActivity search = openSearch();
		search.findViewById(R.id.searchButton).performClick();
		// An empty keyword is refused with a toast, and no screen is opened.
		assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		((EditText) search.findViewById(R.id.keywords)).setText(" 火锅 ");
		search.findViewById(R.id.searchButton).performClick();
		SearchResultActivity result = next(search, SearchResultActivity.class);
		assertEquals("101,106", shops(result, 2));
		tapRow(result, 1);
		// Row 1 is shop 106, and its page receives that id as the shopId extra.
		assertEquals(106, next(result, ShopIndexActivity.class).getIntent().getIntExtra("shopId", -1));
	}

	@Test
	public void filtersNarrowTheResultsAndAChainOpensItsList() {
		SearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.keywords)).setText("KTV");
		search.findViewById(R.id.searchButton).performClick();
		SearchResultActivity result = next(search, SearchResultActivity.class);
		assertEquals("102,107,112", shops(result, 3));

		// setSelection(int) would also call the listener directly under Robolectric.
		((Spinner) result.findViewById(R.id.couponSpinner)).setSelection(1, false);
		// Coupon position 1 drops 107 and keeps 102 and 112.
		assertEquals("102,112", shops(result, 2));

		result.findViewById(R.id.areaSpinner).performClick();
		// The area picker is a dialog whose ExpandableListView carries the tag "area".
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		clickChild((ExpandableListView) dialog.findViewWithTag("area"), "罗湖区", "东门");
		assertEquals("112", shops(result, 1));
		// The area choice combines with the coupon filter, leaving 112, and the spinner shows the
		// chosen area.
		assertEquals("东门", ((TextView) result.findViewById(R.id.areaSpinner)).getText().toString());

		tapRow(result, 0);
		// Shop 112 belongs to a chain, so tapping it opens the chain list with all three branches
		// rather than the shop page.
		ShopChainsActivity chains = next(result, ShopChainsActivity.class);
		assertEquals(112, chains.getIntent().getIntExtra("shopId", -1));
		assertEquals("102,107,112", shops(chains, 3));
	}

	@Test
	public void loadMoreAddsTheSecondPageAndRefreshStartsOver() {
		SearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.keywords)).setText("深圳");
		search.findViewById(R.id.searchButton).performClick();
		SearchResultActivity result = next(search, SearchResultActivity.class);
		String page1 = "101,102,103,104,105,106,107,108,109,110";
		assertEquals(page1, shops(result, 10));
		View more = result.findViewById(R.id.loadItemButton);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// Pages hold ten shops: the second adds the remaining six, and the button is then hidden.
		assertEquals(page1 + ",111,112,113,114,115,116", shops(result, 16));
		assertEquals(View.GONE, more.getVisibility());

		((PullToRefreshListView) result.findViewById(R.id.listView)).onRefresh();
		assertEquals(page1, shops(result, 10));
		assertEquals(View.VISIBLE, more.getVisibility());
	}

	@Test
	public void hotDistrictAndMoreDistrictsListTheirShops() {
		SearchActivity search = openSearch();
		ViewGroup cbd = (ViewGroup) search.findViewById(R.id.CBD);
		// The hot-district block shows three districts and a more row.
		assertEquals("华强北\n车公庙\n购物公园\n更多\n", texts(cbd));
		row(cbd, "华强北").performClick();
		assertEquals("106,107,108", shops(next(search, SearchResultActivity.class), 3));

		row(cbd, "更多").performClick();
		AreaListActivity areas = next(search, AreaListActivity.class);
		// In the full area list, a district under its group opens results filtered to that
		// district.
		clickChild((ExpandableListView) areas.findViewById(R.id.expandListView), "南山区", "科技园");
		SearchResultActivity result = next(areas, SearchResultActivity.class);
		assertEquals("116", shops(result, 1));
		assertEquals("科技园", ((TextView) result.findViewById(R.id.areaSpinner)).getText().toString());
	}

	@Test
	public void categoryAndItsSubCategoryListTheirShops() {
		SearchActivity search = openSearch();
		// A category row opens its sub-category list, which starts with an all row.
		row((ViewGroup) search.findViewById(R.id.type_category), "美食").performClick();
		AllCBDActivity types = next(search, AllCBDActivity.class);
		ViewGroup rows = (ViewGroup) types.findViewById(R.id.listLayout);
		assertEquals("所有\n火锅\n西餐\n粤菜\n日韩料理\n", texts(rows));
		row(rows, "火锅").performClick();
		SearchResultActivity result = next(types, SearchResultActivity.class);
		assertEquals("101,106", shops(result, 2));
		assertEquals("火锅", ((TextView) result.findViewById(R.id.typeSpinner)).getText().toString());

		row(rows, "所有").performClick();
		// The all row lists every shop of the category, five here.
		assertEquals("101,103,106,109,115", shops(next(types, SearchResultActivity.class), 5));
	}

	@Test
	public void resultsReplyAfterLeavingIsDropped() {
		// Replies are held so the results request is still open when the screen is destroyed.
		Backend.hold();
		ActivityController<SearchResultActivity> result = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putExtra("keywords", "火锅")).setup();
		result.pause().stop().destroy();
		// The held replies are let go only after destroy, aimed at the activity's handler field.
		releaseReplies(result.get(), "handler");
	}

	/** Expands the group and clicks its child, as a tap on the child row would. */
	static void clickChild(ExpandableListView list, String group, String child) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Group rows must match their whole text, exactly group plus newline.
			if (!texts(adapter.getGroupView(g, false, null, list)).equals(group + "\n")) {
				continue;
			}
			// Expanding first puts the group's children into the flat list that the click position
			// counts through.
			list.expandGroup(g);
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View v = adapter.getChildView(g, c, false, null, list);
				if (texts(v).equals(child + "\n")) {
					list.performItemClick(v, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
					return;
				}
			}
		}
		// Reaching here means no group/child pair with these texts was found.
		throw new AssertionError(group + "/" + child);
	}
}
