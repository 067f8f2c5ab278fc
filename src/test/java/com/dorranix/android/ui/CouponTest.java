package com.dorranix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorranix.android.AppTestBase;
import com.dorranix.android.dto.LatestCoupon;
import com.dorranix.android.dto.StaticCoupon;
import com.dorranix.android.util.LatestCouponUtils;
import com.dorranix.android.util.StaticCouponUtils;
import com.dorranix.background.entity.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.Backend;

// On sdk 35 only native graphics decode the saved barcode that ImageView.setImageURI opens.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponTest extends AppTestBase {

	@Test
	public void takeTwoCouponsOneOfThemTwiceRedeemOneThenTheOtherFromMyCoupons() {
		MainActivity main = startApp();
		CouponInfoActivity beef = takeCoupon(openShop(main, 106));
		String screen = texts(beef.getWindow().getDecorView());
		assertTrue(screen, screen.contains("牛肉拼盘8折") && screen.contains("每桌限一份。") && screen.contains("每天最多验证5次"));
		AlertDialog dialog = pressValidate(beef);
		assertTrue(message(dialog), message(dialog).endsWith("验证码：" + order(1).getCode()));
		confirm(dialog);
		assertEquals(Order.STATUS_HAS_USED, order(1).getStatus());
		assertFalse(beef.findViewById(R.id.validateButton).isEnabled());
		assertFalse(StaticCouponUtils.findStaticCouponById(beef, 1018).isEnable());

		takeCoupon(openShop(main, 101)).finish();
		takeCoupon(openShop(main, 101)).finish();
		assertEquals(2, Backend.store.orders.size());
		main.findViewById(R.id.me).performClick();
		PersonCenterActivity me = next(main, PersonCenterActivity.class);
		me.findViewById(R.id.untapped_coupon_layout).performClick();
		StaticCouponActivity mine = next(me, StaticCouponActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.listView);
		assertEquals(5, list.getCount());
		list.performItemClick(row(list, 1), 1, 1);
		dialog = pressValidate(next(mine, CouponInfoActivity.class));
		assertTrue(message(dialog), message(dialog).contains("验证码：" + order(2).getCode()));
		confirm(dialog);
		assertEquals(Order.STATUS_HAS_USED, order(2).getStatus());
	}

	@Test
	public void sixthRedeemOfTheDayIsRefused() {
		int[] noCode = { 1003, 1008, 1014, 1015, 1020, 1025 };
		for (int i = 0; i < 5; i++) {
			confirm(pressValidate(open(noCode[i])));
		}
		assertTrue(message(pressValidate(open(noCode[5]))).contains("上限5次"));
		for (int id = 1; id <= 5; id++) {
			assertEquals(Order.STATUS_HAS_USED, order(id).getStatus());
		}
		assertEquals(Order.STATUS_NOT_USE, order(6).getStatus());
	}

	@Test
	public void codeTypeZeroHasNoCodeOneAndTwoTextThreeAndFourBarcode() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertFalse(message(pressValidate(open(1003))).contains("验证码"));
		assertTrue(message(pressValidate(open(1004))).endsWith("验证码：" + order(2).getCode()));
		AlertDialog dialog = pressValidate(open(1005));
		assertNotNull(BitmapFactory.decodeFile(barcode(1005).getPath()));
		assertNotNull(((ImageView) shadowOf(dialog).getView()).getDrawable());

		// The barcode is fetched only when 验证 is pressed: into memory without a card, and onto
		// the card when the saved copy has none.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		dialog = pressValidate(open(1009));
		assertNotNull(((ImageView) shadowOf(dialog).getView()).getDrawable());
		confirm(dialog);
		assertEquals(Order.STATUS_HAS_USED, order(4).getStatus());
		open(1010);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StaticCouponActivity mine = Robolectric.buildActivity(StaticCouponActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.listView);
		list.performItemClick(row(list, 1), 1, 1);
		confirm(pressValidate(next(mine, CouponInfoActivity.class)));
		assertTrue(barcode(1010).length() > 0);
		assertEquals(Order.STATUS_HAS_USED, order(5).getStatus());
	}

	@Test
	public void redeemThatDoesNotReachTheBackEndLeavesTheCouponUnused() {
		CouponInfoActivity coupon = open(1003);
		failsOffline(pressValidate(coupon).getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(coupon.findViewById(R.id.validateButton).isEnabled());
		assertTrue(StaticCouponUtils.findStaticCouponById(coupon, 1003).isEnable());
		assertEquals(0, coupon.getSharedPreferences("validateTime", Context.MODE_PRIVATE).getInt("validateTimes", 0));
		assertEquals(Order.STATUS_NOT_USE, order(1).getStatus());
		confirm(pressValidate(coupon));
		assertEquals(Order.STATUS_HAS_USED, order(1).getStatus());
		assertFalse(coupon.findViewById(R.id.validateButton).isEnabled());
	}

	@Test
	public void shareBySmsOpensTheComposerAndByWeiboTheWeiboLogin() {
		CouponInfoActivity coupon = takeCoupon(shopPage(101));
		coupon.findViewById(R.id.shareButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent sms = shadowOf(coupon).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("凭券享8.8折\n蜀香火锅\n"));
		coupon.findViewById(R.id.shareButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(LoginSinaWeiboActivity.class.getName(),
				shadowOf(coupon).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkMyCouponsLoadMoreWithoutRepeatsAndLongPressDeletes() {
		Context app = RuntimeEnvironment.getApplication();
		for (int id = 1001; id <= 1011; id++) {
			StaticCoupon coupon = new StaticCoupon();
			coupon.setCouponId(id);
			coupon.setCouponName("券" + id);
			coupon.setGetDate("2012/01/01 10:00:00");
			coupon.setEnable(true);
			StaticCouponUtils.insert(app, coupon);
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StaticCouponActivity mine = next(load, StaticCouponActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.listView);
		assertEquals(12, list.getCount());
		assertTrue(texts(row(list, 1)).contains("券1011"));
		row(list, 11).findViewById(R.id.loadItemButton).performClick();
		assertEquals(13, list.getCount());
		list.performItemClick(row(list, 11), 11, 11);
		next(mine, CouponInfoActivity.class);
		loadMoreAfterComingBack(mine, list);
		assertEquals(11, distinctTags(list, 0).size());

		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1));
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(12, list.getCount());
		assertNull(StaticCouponUtils.findStaticCouponById(mine, 1011));
		assertNull(shadowOf(mine).getNextStartedActivity());
	}

	@Test
	public void recentlyViewedListsShopsNewestFirstOpensAndDeletes() {
		for (int i = 0; i < 10; i++) {
			LatestCoupon old = new LatestCoupon();
			old.setShopId(103 + i);
			old.setShopName("旧店" + i);
			old.setAccessDate("2012/01/" + (10 + i) + " 10:00:00");
			LatestCouponUtils.insert(RuntimeEnvironment.getApplication(), old);
		}
		shopPage(101);
		LatestCouponActivity latest = Robolectric.buildActivity(LatestCouponActivity.class).setup().get();
		ListView list = (ListView) latest.findViewById(R.id.listView);
		assertEquals(12, list.getCount());
		assertEquals(101, row(list, 1).getTag(R.id.shop_name));
		assertEquals("旧店9", row(list, 2).getTag(R.id.shopName));
		row(list, 11).findViewById(R.id.loadItemButton).performClick();
		assertEquals(13, list.getCount());
		assertEquals(11, distinctTags(list, R.id.shop_name).size());

		list.performItemClick(row(list, 1), 1, 1);
		assertEquals(101, loaded(next(latest, ShopIndexActivity.class)).getIntent().getIntExtra("shopId", 0));
		loadMoreAfterComingBack(latest, list);
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1));
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(LatestCouponUtils.findLatestCouponById(latest, 101));
		assertEquals(12, list.getCount());
	}

	/** Comes back to the list from a row that it opened: the first page again, and load more still reaches the rest. */
	private static void loadMoreAfterComingBack(Activity screen, ListView list) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
		assertEquals(12, list.getCount());
		View footer = row(list, 11);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.findViewById(R.id.loadItemButton).performClick();
		assertEquals(13, list.getCount());
	}

	/** Taps the shop's row of the home list and waits for the shop page. */
	static ShopIndexActivity openShop(MainActivity main, int shopId) {
		ListView list = (ListView) main.findViewById(R.id.pullToloadListView);
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			if (Integer.valueOf(shopId).equals(row.getTag(R.id.shop_name))) {
				list.performItemClick(row, i, i);
				return loaded(next(main, ShopIndexActivity.class));
			}
		}
		throw new AssertionError("no row of shop " + shopId);
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static ShopIndexActivity shopPage(int shopId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopIndexActivity.class);
		intent.putExtra("shopId", shopId);
		return loaded(Robolectric.buildActivity(ShopIndexActivity.class, intent).setup().get());
	}

	private static ShopIndexActivity loaded(final ShopIndexActivity shop) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shop.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE;
			}
		});
		return shop;
	}

	private static CouponInfoActivity takeCoupon(ShopIndexActivity shop) {
		shop.findViewById(R.id.dorranixCouponLayout).performClick();
		return shown(next(shop, CouponInfoActivity.class));
	}

	/** CouponInfoActivity as a caller that only knows the coupon opens it. */
	private static CouponInfoActivity open(int couponId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponInfoActivity.class);
		intent.putExtra("couponId", couponId);
		return shown(Robolectric.buildActivity(CouponInfoActivity.class, intent).setup().get());
	}

	private static CouponInfoActivity shown(final CouponInfoActivity coupon) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return coupon.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE;
			}
		});
		return coupon;
	}

	/** Presses 验证 and returns the dialog that it opens, after any barcode download. */
	private static AlertDialog pressValidate(Activity coupon) {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		coupon.findViewById(R.id.validateButton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void confirm(AlertDialog dialog) {
		final int toasts = ShadowToast.shownToastCount();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Context owner = dialog.getContext();
		while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		if (owner instanceof CouponInfoActivity) {
			// The validation goes out in the background: its reply disables 验证 or says it failed.
			final View validate = ((Activity) owner).findViewById(R.id.validateButton);
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return !validate.isEnabled() || ShadowToast.shownToastCount() > toasts;
				}
			});
		}
	}

	/**
	 * Taps the view while the network is down (the app's requests go to a closed port), waits until
	 * its request, retry included, has failed and said so, and brings the network back.
	 */
	static void failsOffline(View view) {
		String port = System.getProperty("http.proxyPort");
		final int toasts = ShadowToast.shownToastCount();
		try {
			ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			closed.close();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		view.performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == toasts + 1;
			}
		});
		System.setProperty("http.proxyPort", port);
	}

	private static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private static Order order(long id) {
		for (Order order : Backend.store.orders) {
			if (order.getId() == id) {
				return order;
			}
		}
		throw new AssertionError("no order " + id);
	}

	private static File barcode(int couponId) {
		return new File(Environment.getExternalStorageDirectory(), "dorranix/images/coupon/validate/" + couponId + ".png");
	}

	/** The rows' tags under the key (0: the plain tag), header and footer left out. */
	private static Set<Object> distinctTags(ListView list, int key) {
		Set<Object> tags = new HashSet<Object>();
		for (int i = 1; i < list.getCount() - 1; i++) {
			View row = row(list, i);
			tags.add(key == 0 ? row.getTag() : row.getTag(key));
		}
		return tags;
	}
}
