package com.dorranix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.dorranix.android.AppTestBase;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.background.entity.Feedback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Backend;

public class MoreTest extends AppTestBase {

	private static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void moreTabShowsCityAndLeadsToItsScreens() {
		CommonUtils.cityName = "深圳";
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertTrue(texts(more.findViewById(R.id.set_city)).contains("深圳"));
		int[] links = { R.id.set_city, R.id.share_set, R.id.softSetLayout, R.id.iambusiness, R.id.aboutus };
		Class<?>[] screens = { SetCityActivity.class, SetShareActivity.class, SetSoftActivity.class,
				BusinessActivity.class, AboutUsActivity.class };
		for (int i = 0; i < links.length; i++) {
			more.findViewById(links[i]).performClick();
			assertEquals(screens[i].getName(), started(more).getComponent().getClassName());
		}
		more.findViewById(R.id.recommendDorranixLayout).performClick();
		Intent sms = started(more);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(more.getString(R.string.recommendContent), sms.getStringExtra("sms_body"));
	}

	@Test
	public void versionCheckSaysUpToDateOrOffersTheDownload() {
		final MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.newVfindLayout).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("已经是最新版本，不需要更新！", ShadowToast.getTextOfLatestToast());

		Backend.store.config.put(8, "1.1|http://wap.coupon-app.example/download/coupon11.apk");
		more.findViewById(R.id.newVfindLayout).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest != null && shadowOf(latest).getMessage().toString().contains("1.1");
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent download = started(more);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://wap.coupon-app.example/download/coupon11.apk", download.getDataString());
	}

	@Test
	public void aboutUsShowsConfigTextAndCallsOnlyAfterConfirmation() {
		setLocation(LAT, LNG);
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		final SharedPreferences config = load.getSharedPreferences("configdata", Context.MODE_PRIVATE);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return config.getString("aboutUsVersionValue", null) != null;
			}
		});
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.aboutus).performClick();
		AboutUsActivity about = next(more, AboutUsActivity.class);
		String screen = texts(about.getWindow().getDecorView());
		assertTrue(screen, screen.contains("优惠示例网为您提供身边商家的优惠券、活动和排行。"));
		assertTrue(screen, screen.contains("电话：0755-83000000"));

		about.findViewById(R.id.callView).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(null, started(about));
		about.findViewById(R.id.callView).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent call = started(about);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0755-83000000", call.getDataString());

		about.findViewById(R.id.netAddrView).performClick();
		assertEquals(Intent.ACTION_VIEW, started(about).getAction());
	}

	@Test
	public void businessFormRefusesEmptyOrBadContactAndSendsInterest() {
		final BusinessActivity business = Robolectric.buildActivity(BusinessActivity.class).setup().get();
		EditText name = (EditText) business.findViewById(R.id.shopName);
		EditText contact = (EditText) business.findViewById(R.id.contact);
		business.findViewById(R.id.submitButton).performClick();
		assertEquals("商户名不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("  ");
		contact.setText("0755-83001234");
		business.findViewById(R.id.submitButton).performClick();
		assertEquals("商户名不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("小王烧烤");
		contact.setText("");
		business.findViewById(R.id.submitButton).performClick();
		assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
		contact.setText("0755-8300");
		business.findViewById(R.id.submitButton).performClick();
		assertEquals("联系方式格式不正确，请填写电话或者邮箱", ShadowToast.getTextOfLatestToast());
		assertFalse(business.isFinishing());
		assertTrue(Backend.store.feedbacks.isEmpty());

		contact.setText("boss@example.com");
		((EditText) business.findViewById(R.id.shopAddress)).setText("深圳市福田区");
		business.findViewById(R.id.submitButton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return business.isFinishing();
			}
		});
		assertEquals(1, Backend.store.feedbacks.size());
		Feedback sent = Backend.store.feedbacks.get(0);
		assertEquals(Feedback.TYPE_CLIENT_INTEREST, sent.getType());
		assertEquals("小王烧烤", sent.getShop_name());
		assertEquals("boss@example.com", sent.getContact());
	}
}
