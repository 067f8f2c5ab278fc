/*
 * Drives the activity-related screens through Robolectric and checks which screen each tap opens
 * and which extra it carries: the person centre's act list, the home-page banners, and the web
 * page shown for an act. Each test starts from startApp and steps from screen to screen with next,
 * then reads the started screen's intent. The same expected ids (shopId 101 and 102, typeId 8) are
 * checked from a banner, a list row and a page link, so the three entry points must agree on the
 * backend's seed data. The last test builds an act list while replies are held, destroys it, and
 * only then calls releaseReplies on it.
 */
package com.dorranix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorranix.android.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

public class ActTest extends AppTestBase {

	@Test
	public void actsOpenTheirPageOrTheShopsChains() {
		MainActivity main = startApp();
		main.findViewById(R.id.me).performClick();
		PersonCenterActivity me = next(main, PersonCenterActivity.class);
		me.findViewById(R.id.zhiyo_act_layout).performClick();
		ActListViewActivity acts = next(me, ActListViewActivity.class);
		final ListView list = (ListView) acts.findViewById(R.id.listView);
		// The list fills from a backend reply, so poll until it holds six rows before touching any
		// row.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 6;
			}
		});
		// The picture must already have a drawable before it is tapped, so an image that never
		// loads fails here rather than at the click.
		ImageView first = (ImageView) CouponTest.row(list, 1).findViewById(R.id.actPicView);
		assertNotNull(first.getDrawable());
		first.performClick();
		// A row with an act page opens the web screen, whose last loaded URL must be the page for
		// act 301 with a key query parameter appended.
		WebView web = (WebView) next(acts, ShopActWebviewActivity.class).findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://wap.coupon-app.example/act/301.html?key="));
		// Row 2 goes to the shop chains screen instead, carrying shopId 102.
		assertEquals(102, landing(acts, CouponTest.row(list, 2).findViewById(R.id.actPicView), ShopChainsActivity.class, "shopId"));
	}

	@Test
	public void pageLinksShareCallAndJumpToTheirScreens() {
		MainActivity main = startApp();
		// The first banner opens the same act page that the list's first row opens.
		banners(main).get(0).performClick();
		ShopActWebviewActivity page = next(main, ShopActWebviewActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webView);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// Page links are handled in shouldOverrideUrlLoading, so the test calls the client
		// directly with each link string instead of loading HTML.
		client.shouldOverrideUrlLoading(web, "share:");
		// Item 2 of the share chooser sends an SMS: an ACTION_SENDTO intent whose sms_body begins
		// with the act's title.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent sms = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").startsWith("蜀香火锅火锅节，全场8折！"));
		// With a token and secret stored in the QQWeibo preferences, item 1 of the chooser must
		// open the Weibo share screen, so the commit has to come before the second share link.
		page.getSharedPreferences("QQWeibo", Context.MODE_PRIVATE).edit()
				.putString("token", "t").putString("tokenSecret", "s").commit();
		client.shouldOverrideUrlLoading(web, "share:");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(ShareQWeiboActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// A tel link first asks for confirmation; the ACTION_CALL intent with the same number
		// appears only after the positive button is clicked and the main looper is idled.
		client.shouldOverrideUrlLoading(web, "tel:0755-83001101");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0755-83001101", call.getDataString());

		// jump links read as kind and id: kind 2 opens the shop page, 3 coupon info, 4 a typed
		// coupon list, 5 shop chains.
		client.shouldOverrideUrlLoading(web, "jump:2:101");
		assertEquals(101, next(page, ShopIndexActivity.class).getIntent().getIntExtra("shopId", 0));
		// For kind 3 the link carries 1012, yet the screen receives shopId 102, so this id is not
		// passed through as is.
		client.shouldOverrideUrlLoading(web, "jump:3:1012");
		assertEquals(102, next(page, CouponInfoActivity.class).getIntent().getIntExtra("shopId", 0));
		client.shouldOverrideUrlLoading(web, "jump:4:8");
		assertEquals(8, next(page, OrdinarilyCouponActivity.class).getIntent().getIntExtra("typeId", 0));
		client.shouldOverrideUrlLoading(web, "jump:5:102");
		assertEquals(102, next(page, ShopChainsActivity.class).getIntent().getIntExtra("shopId", 0));
	}

	@Test
	public void homeBannersLandOnTheirScreens() {
		MainActivity main = startApp();
		List<View> banners = banners(main);
		// banners collects two views per banner row, so six banners means three banner rows in the
		// feed.
		assertEquals(6, banners.size());
		banners.get(0).performClick();
		assertTrue(next(main, ShopActWebviewActivity.class).getIntent().getStringExtra("url").endsWith("/act/301.html"));
		assertEquals(101, landing(main, banners.get(1), ShopIndexActivity.class, "shopId"));
		assertEquals(102, landing(main, banners.get(2), CouponInfoActivity.class, "shopId"));
		assertEquals(8, landing(main, banners.get(3), OrdinarilyCouponActivity.class, "typeId"));
		assertEquals(102, landing(main, banners.get(4), ShopChainsActivity.class, "shopId"));
		// The last banner starts a search with areaId 2013 and mainTypeId 36 rather than opening a
		// single shop.
		banners.get(5).performClick();
		Intent search = next(main, SearchResultActivity.class).getIntent();
		assertEquals(2013, search.getIntExtra("areaId", 0));
		assertEquals(36, search.getIntExtra("mainTypeId", 0));
	}

	@Test
	public void actsReplyAfterLeavingIsDropped() {
		// Replies are held before the screen is built and released only after destroy, so any
		// reply reaches a screen that has already gone; the test passes as long as nothing throws.
		Backend.hold();
		ActivityController<ActListViewActivity> acts = Robolectric.buildActivity(ActListViewActivity.class).setup();
		acts.pause().stop().destroy();
		releaseReplies(acts.get(), "handler");
	}

	/** The home list's banner images, in feed order. */
	private static List<View> banners(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.pullToloadListView);
		List<View> banners = new ArrayList<View>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = CouponTest.row(list, i);
			// Only banner rows contain actImageView1, and each holds a left and a right banner,
			// added in that order; ordinary coupon rows are skipped.
			if (row.findViewById(R.id.actImageView1) != null) {
				banners.add(row.findViewById(R.id.actImageView1));
				banners.add(row.findViewById(R.id.actImageView2));
			}
		}
		return banners;
	}

	/** Clicks the view and returns the int extra under key of the screen that opens. */
	private static int landing(Activity from, View view, Class<? extends Activity> screen, String key) {
		view.performClick();
		// A missing extra reads as 0, which matches none of the expected ids, so a wrong key fails
		// the caller's assertion.
		return next(from, screen).getIntent().getIntExtra(key, 0);
	}
}
