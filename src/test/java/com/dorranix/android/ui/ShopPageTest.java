/*
 * Checks a shop's page and the screens it leads to, namely coupons, products, environment
 * pictures, comments, error reports and chain branches, as well as following a shop. Most tests go
 * through open, which builds the shop page, waits until its details have loaded, taps one view and
 * takes the screen that view started. List contents are read with rows, which counts data rows
 * without headers and footers, and with texts over the shown views. Other tests hold backend
 * replies and release them after the screen is destroyed, or empty a backend table and refresh, to
 * check that a late reply is dropped and that an empty answer empties the list.
 */
package com.dorranix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorranix.android.AppTestBase;
import com.dorranix.android.adapter.BaseListAdapter;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.PullToRefreshListView;
import com.dorranix.background.dto.ShopListDTO;
import com.dorranix.background.entity.Feedback;
import com.dorranix.background.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

public class ShopPageTest extends AppTestBase {

	@Before
	public void newDevice() {
		// As LoadActivity leaves things for a device that has not logged in.
		HttpManager.token = "device-1";
		User user = new User();
		user.setId(-1);
		CommonUtils.currentUser = user;
		CommonUtils.cityID = 2;
	}

	@Test
	public void shopFromListShowsItsPageAndIsRecentlyViewed() {
		BestShopActivity best = Robolectric.buildActivity(BestShopActivity.class).setup().get();
		AdapterView<?> list = (AdapterView<?>) best.findViewById(R.id.listView);
		// tapRow waits until the row has been laid out, since the list fills only when its reply
		// arrives.
		tapRow(list, "蜀香火锅");
		ShopIndexActivity page = loaded(next(best, ShopIndexActivity.class));
		String screen = texts(page.getWindow().getDecorView());
		// The whole screen text is the failure message, so a failure shows what was there; a shop
		// outside a chain shows no branch entry.
		assertTrue(screen, screen.contains("深圳市福田区福华三路88号") && screen.contains("更多优惠(11)")
				&& screen.contains("招牌产品(3)") && screen.contains("商家环境(4)") && screen.contains("网友点评(2)")
				&& screen.contains("凭券享8.8折") && !screen.contains("分店"));
		page.findViewById(R.id.dorranixCouponLayout).performClick();
		// The shop's own coupon opens with its id as the couponId extra.
		assertEquals(1001, shadowOf(page).getNextStartedActivity().getIntExtra("couponId", 0));

		tapRow(list, "欢唱KTV(购物公园店)");
		// A chain shop opens its branch list instead of its page.
		ShopChainsActivity chains = next(best, ShopChainsActivity.class);
		tapRow((AdapterView<?>) chains.findViewById(R.id.listView), "欢唱KTV(东门店)");
		page = loaded(next(chains, ShopIndexActivity.class));
		assertTrue(texts(page.getWindow().getDecorView()).contains("深圳市罗湖区东门中路2021号"));

		LatestCouponActivity latest = Robolectric.buildActivity(LatestCouponActivity.class).setup().get();
		screen = texts(latest.findViewById(R.id.listView));
		// The latest-coupon screen lists both shop pages just opened.
		assertTrue(screen, screen.contains("蜀香火锅") && screen.contains("欢唱KTV(东门店)"));
	}

	@Test
	public void couponsShowTheShopsOwnAndLoadMoreAfterRefreshAppends() {
		final OtherCouponActivity coupons = open(102, R.id.otherCouponLayout, OtherCouponActivity.class);
		final AbsListView list = (AbsListView) coupons.findViewById(R.id.listView);
		waitUntil(rows(list, 3));
		String screen = texts(list);
		// Shop 102 shows its three coupons and not the coupon of shop 101.
		assertTrue(screen, screen.contains("欢唱3小时5折") && screen.contains("周一至周五白天场")
				&& screen.contains("2012/01/01-2030/12/31") && !screen.contains("凭券享8.8折"));

		final OtherCouponActivity more = open(101, R.id.otherCouponLayout, OtherCouponActivity.class);
		final AbsListView moreList = (AbsListView) more.findViewById(R.id.listView);
		waitUntil(rows(moreList, 10));
		// Calling the scroll listener with the idle state stands in for a scroll coming to rest,
		// after which the load-more button must appear.
		more.onScrollStateChanged(moreList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return more.loadItemButton.getVisibility() == View.VISIBLE;
			}
		});
		more.loadItemButton.performClick();
		// Shop 101 has one coupon beyond its first page of ten.
		waitUntil(rows(moreList, 11));
	}

	@Test
	public void couponsGiveAFailedPageBackAndDropAReplyAfterLeaving() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherCouponActivity.class);
		intent.putExtra("shopId", 101);
		OtherCouponActivity coupons = Robolectric.buildActivity(OtherCouponActivity.class, intent).setup().get();
		AbsListView list = (AbsListView) coupons.findViewById(R.id.listView);
		waitUntil(rows(list, 10));
		// After CouponTest.failsOffline has run on the button it must still be visible, and a
		// later click must load the eleventh coupon.
		CouponTest.failsOffline(coupons.loadItemButton);
		assertEquals(View.VISIBLE, coupons.loadItemButton.getVisibility());
		coupons.loadItemButton.performClick();
		waitUntil(rows(list, 11));

		Backend.hold();
		// Replies are held so that the second screen's coupon request is still open when it is
		// destroyed.
		ActivityController<OtherCouponActivity> left = Robolectric.buildActivity(OtherCouponActivity.class, intent).setup();
		left.pause().stop().destroy();
		releaseReplies(left.get(), "handler");
	}

	@Test
	public void productsShowInTheShopsGrid() {
		ShopFoodsActivity foods = open(101, R.id.foodName, ShopFoodsActivity.class);
		AdapterView<?> grid = (AdapterView<?>) foods.findViewById(R.id.gridView);
		waitUntil(rows(grid, 3));
		String screen = texts(grid);
		// Shop 101's grid holds its three products and none of shop 102's.
		assertTrue(screen, screen.contains("麻辣锅底") && screen.contains("手工虾滑") && !screen.contains("欢唱套餐"));

		foods = open(102, R.id.foodName, ShopFoodsActivity.class);
		grid = (AdapterView<?>) foods.findViewById(R.id.gridView);
		waitUntil(rows(grid, 2));
		assertTrue(texts(grid).contains("啤酒桶"));
	}

	@Test
	public void environmentShowsOnePictureEachWithTheDefaultImage() {
		ShopEnvironmentActivity environ = open(101, R.id.picCountTextView, ShopEnvironmentActivity.class);
		ViewGroup photos = (ViewGroup) environ.findViewById(R.id.environmentView);
		// Shop 101 has four environment pictures, and each must already show a bitmap, the default
		// image.
		assertEquals(4, photos.getChildCount());
		for (int i = 0; i < photos.getChildCount(); i++) {
			assertNotNull(((BitmapDrawable) ((ImageView) photos.getChildAt(i)).getDrawable()).getBitmap());
		}
		environ = open(102, R.id.picCountTextView, ShopEnvironmentActivity.class);
		assertEquals(3, ((ViewGroup) environ.findViewById(R.id.environmentView)).getChildCount());
	}

	@Test
	public void writtenCommentShowsInTheListAndEmptyOneIsRefused() {
		CommentActivity comments = open(102, R.id.commentLayout, CommentActivity.class);
		final AbsListView list = (AbsListView) comments.findViewById(R.id.listView);
		waitUntil(rows(list, 1));
		assertTrue(texts(list).contains("音响效果不错。"));

		comments.findViewById(R.id.commentButton).performClick();
		final CommentDialogActivity dialog = next(comments, CommentDialogActivity.class);
		((EditText) dialog.findViewById(R.id.commentText)).setText("  ");
		dialog.findViewById(R.id.submitButton).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());

		((EditText) dialog.findViewById(R.id.commentText)).setText("包房很干净");
		dialog.findViewById(R.id.submitButton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dialog.isFinishing();
			}
		});
		// The store now holds four comments, the new one included.
		assertEquals(4, Backend.store.comments.size());
		// Robolectric does not hand a finished activity's result back by itself, so it is passed
		// to the comment list here, which then reloads with the new comment.
		shadowOf(comments).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(),
				shadowOf(dialog).getResultIntent());
		waitUntil(rows(list, 2));
		assertTrue(texts(list).contains("包房很干净"));
	}

	@Test
	public void errorReportIsSentAsTypeSevenAndEmptyOneIsRefused() {
		final SubmitErrorDialogActivity report = open(102, R.id.submitErrorButton, SubmitErrorDialogActivity.class);
		EditText text = (EditText) report.findViewById(R.id.commentText);
		text.setText(" ");
		report.findViewById(R.id.submitButton).performClick();
		assertEquals("报错内容不能为空", ShadowToast.getTextOfLatestToast());
		// The refused report never reaches the backend.
		assertTrue(Backend.store.feedbacks.isEmpty());

		text.setText("电话已停用");
		report.findViewById(R.id.submitButton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return report.isFinishing();
			}
		});
		Feedback feedback = Backend.store.feedbacks.get(0);
		// The report is stored with type 7 and the shop's id.
		assertEquals(7, feedback.getType());
		assertEquals(102, feedback.getShop_id());
		assertEquals("电话已停用", feedback.getContent());
	}

	@Test
	public void branchesOfAChainAreListed() {
		ShopChainsActivity chains = open(102, R.id.chainCount, ShopChainsActivity.class);
		AdapterView<?> list = (AdapterView<?>) chains.findViewById(R.id.listView);
		waitUntil(rows(list, 3));
		String screen = texts(list);
		// All three branches of shop 102's chain are listed, and no other shop.
		assertTrue(screen, screen.contains("欢唱KTV(华强北店)") && screen.contains("欢唱KTV(东门店)")
				&& !screen.contains("蜀香火锅"));
	}

	@Test
	public void followingAddsTheShopToTheUsersFollowedShops() {
		final ShopIndexActivity page = shop(101);
		final Button follow = (Button) page.findViewById(R.id.addAttentionButton);
		follow.performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "已关注".equals(follow.getText().toString());
			}
		});
		// The first user's followed list holds just 101.
		assertEquals(Arrays.asList(101), Backend.store.favourites.values().iterator().next());

		ShopIndexActivity again = shop(101);
		// A reopened page shows the shop as followed: the button is disabled and the count reads
		// 26.
		assertFalse(again.findViewById(R.id.addAttentionButton).isEnabled());
		assertEquals("26人关注", ((TextView) again.findViewById(R.id.attentionTextView)).getText().toString());
		// Following is per shop, so 102's button is still enabled.
		assertTrue(((TextView) shop(102).findViewById(R.id.addAttentionButton)).isEnabled());
	}

	@Test
	public void followButtonOfAShopRowFollowsThatRowsShop() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.getSharedPreferences("toggle", Context.MODE_PRIVATE).edit().putBoolean("isShow", true).commit();
		final List<ShopListDTO> shops = new ArrayList<ShopListDTO>();
		for (int id : new int[] { 101, 102, 103 }) {
			ShopListDTO shop = new ShopListDTO();
			shop.setId(id);
			shops.add(shop);
		}
		// Shop 102 starts followed, so a press while it is bound must not add it again.
		shops.get(1).setFollow(true);
		// The adapter binds the row views to the entries of shops, and a follow marks the list's
		// own ShopListDTO, which the waits below read.
		BaseListAdapter adapter = new BaseListAdapter(host, shops);
		// One row that the adapter fills again and again, as a list recycles it.
		LinearLayout row = new LinearLayout(host);
		ImageView picture = new ImageView(host);
		picture.setId(R.id.coupon_pic);
		row.addView(picture);
		ImageButton follow = new ImageButton(host);
		follow.setId(R.id.attentionButton);
		row.addView(follow);
		host.setContentView(row);

		// Binding row 0 and then row 1 leaves the button tied to shop 102, which is already
		// followed.
		adapter.getView(0, row, null);
		adapter.getView(1, row, null);
		press(follow);
		adapter.getView(2, row, null);
		// After rebinding to row 2 the press follows 103, not a shop bound earlier.
		press(follow);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shops.get(2).isFollow();
			}
		});
		adapter.getView(0, row, null);
		press(follow);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shops.get(0).isFollow();
			}
		});
		// Favourites end as 103 then 101: each press follows the shop bound last, and the press on
		// followed 102 added nothing.
		assertEquals(Arrays.asList(103, 101), Backend.store.favourites.values().iterator().next());
	}

	/** A finger presses the view and lets go. */
	private static void press(View view) {
		// Pending main-looper work runs first, so the press meets a settled view.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// View posts its click when the finger lifts, so the looper runs again to perform it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bestShopsCommentsAndBranchesReplyAfterLeavingIsDropped() {
		// Each hold covers one screen's request, and its replies are released only after that
		// screen is destroyed.
		Backend.hold();
		ActivityController<BestShopActivity> best = Robolectric.buildActivity(BestShopActivity.class).setup();
		best.pause().stop().destroy();
		releaseReplies(best.get(), "handler");
		Backend.hold();
		ActivityController<CommentActivity> comments = Robolectric.buildActivity(CommentActivity.class,
				new Intent().putExtra("shopId", 102)).setup();
		comments.pause().stop().destroy();
		releaseReplies(comments.get(), "handler");
		Backend.hold();
		ActivityController<ShopChainsActivity> chains = Robolectric.buildActivity(ShopChainsActivity.class,
				new Intent().putExtra("shopId", 102)).setup();
		chains.pause().stop().destroy();
		releaseReplies(chains.get(), "handler");
	}

	@Test
	public void refreshThatFindsNothingEmptiesTopShopsCommentsAndBranches() {
		BestShopActivity best = Robolectric.buildActivity(BestShopActivity.class).setup().get();
		PullToRefreshListView shops = (PullToRefreshListView) best.findViewById(R.id.listView);
		waitUntil(rows(shops, 10));
		// Emptying the top-shop table and refreshing must clear all ten rows, not keep the old
		// ones.
		Backend.store.topShops.clear();
		shops.onRefresh();
		waitUntil(rows(shops, 0));

		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
				new Intent().putExtra("shopId", 102)).setup().get();
		final ListView commentList = (ListView) comments.findViewById(R.id.listView);
		waitUntil(rows(commentList, 1));
		Backend.store.comments.clear();
		// The idle scroll state makes the comment list ask again, now of an empty table.
		comments.onScrollStateChanged(commentList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The old comment's text must be gone from the shown rows as well as from the
				// count.
				return rows(commentList, 0).call() && !texts(commentList).contains("音响效果不错。");
			}
		});

		ShopChainsActivity chains = Robolectric.buildActivity(ShopChainsActivity.class,
				new Intent().putExtra("shopId", 102)).setup().get();
		PullToRefreshListView branches = (PullToRefreshListView) chains.findViewById(R.id.listView);
		waitUntil(rows(branches, 3));
		// Setting chain to 0 leaves shop 102 with no branches to list.
		Backend.store.shops.get(102).chain = 0;
		branches.onRefresh();
		waitUntil(rows(branches, 0));
	}

	/** The shop's page, as BaseListItemClickListener opens it, once its details have arrived. */
	private static ShopIndexActivity shop(int shopId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopIndexActivity.class);
		intent.putExtra("shopId", shopId);
		return loaded(Robolectric.buildActivity(ShopIndexActivity.class, intent).setup().get());
	}

	private static ShopIndexActivity loaded(final ShopIndexActivity page) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The scroll view becomes visible once the shop's details are in, which is what
				// loaded waits for.
				return page.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE;
			}
		});
		return page;
	}

	/** Opens the shop's page and taps the view that leads to the screen. */
	private static <T extends Activity> T open(int shopId, int viewId, Class<T> type) {
		// Each call builds a new shop page, so no earlier screen is reused.
		ShopIndexActivity page = shop(shopId);
		page.findViewById(viewId).performClick();
		return next(page, type);
	}

	/**
	 * Returned as a Callable so that waitUntil can poll it.
	 */
	private static Callable<Boolean> rows(final AdapterView<?> list, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				int n = list.getCount();
				if (list instanceof ListView) {
					ListView listView = (ListView) list;
					// Header and footer rows are subtracted so the count means data rows: a
					// ListView with one header, one footer and ten shops gives getCount 12 and n
					// 10. Grids and other AdapterViews are counted as they are.
					n -= listView.getHeaderViewsCount() + listView.getFooterViewsCount();
				}
				return n == count;
			}
		};
	}

	/** Taps the list row that shows the text, once it is there. */
	private static void tapRow(final AdapterView<?> list, final String text) {
		// A one-element array carries the found row out of the anonymous class, which can only
		// capture final variables.
		final View[] row = new View[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Only rows laid out as children are searched, so the text has to be on screen.
				for (int i = 0; i < list.getChildCount(); i++) {
					if (texts(list.getChildAt(i)).contains(text)) {
						row[0] = list.getChildAt(i);
						return true;
					}
				}
				return false;
			}
		});
		// getPositionForView gives the adapter position, headers included, which is what
		// performItemClick expects.
		list.performItemClick(row[0], list.getPositionForView(row[0]), 0);
	}
}
