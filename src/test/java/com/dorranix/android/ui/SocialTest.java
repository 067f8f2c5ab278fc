/*
 * Drives the social sign-in and sharing screens under Robolectric. Each test builds an activity
 * and plays the web service's reply by handing a callback URL to the screen's WebViewClient. It
 * then checks whether the screen finished, the latest toast, stored preferences and
 * CommonUtils.currentUser. signIn passes a service screen's result back to LoginActivity by hand,
 * and post drives a share screen until it closes.
 */
package com.dorranix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.dorranix.android.AppTestBase;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.background.entity.User;
import com.tencent.weibo.api.T_API;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import weibo4android.Weibo;

public class SocialTest extends AppTestBase {

	/**
	 * The share tests compare a whole POSTED list's text, such as "[typed text]", so a post left
	 * over from an earlier test would add an entry and break the match; clearing before every test
	 * keeps each comparison exact.
	 */
	@Before
	public void forgetPosts() {
		Weibo.POSTED.clear();
		T_API.POSTED.clear();
	}

	/** Plays the sign-in service: once the screen has opened its page, the page returns to the callback. */
	private static void serviceReturns(Activity screen, String callback) {
		final WebView web = (WebView) screen.findViewById(R.id.webView);
		// The callback is held back until the screen has installed its WebViewClient and loaded a
		// first URL, so it arrives only after the screen has started its page, in the order a real
		// service answers.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getWebViewClient() != null && shadowOf(web).getLastLoadedUrl() != null;
			}
		});
		// The callback reaches the screen only by this direct call; the returned boolean is
		// ignored here, and the test that cares about it makes the call itself.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
		// Idling the main looper runs whatever the screen posted in reaction, such as a toast or
		// finish, so callers can assert on it straight away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in on LoginActivity through the button's service and hands the service's answer back. */
	private static String signIn(int button, Class<? extends Activity> service, String callback) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(button).performClick();
		// The request is only peeked, not consumed, and is kept so that receiveResult below can
		// pair the service's answer with the request LoginActivity made.
		Intent request = shadowOf(login).peekNextStartedActivity();
		Activity auth = next(login, service);
		serviceReturns(auth, callback);
		// The result code and intent are read only after the service screen is confirmed to have
		// finished, so they are its final answer.
		assertTrue(auth.isFinishing());
		Intent answer = shadowOf(auth).getResultIntent();
		// Robolectric does not deliver activity results on its own, so the service's code and
		// intent are handed to LoginActivity here.
		shadowOf(login).receiveResult(request, shadowOf(auth).getResultCode(), answer);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// The nickname is taken from the answer intent's "nickname" extra and must then match both
		// the in-memory current user and the "nickName" key in "customerInfo"; the two key
		// spellings differ in case.
		String nickname = answer.getStringExtra("nickname");
		assertNotNull(CommonUtils.currentUser);
		assertEquals(nickname, CommonUtils.currentUser.getNickname());
		assertEquals(nickname, login.getSharedPreferences("customerInfo", Context.MODE_PRIVATE)
				.getString("nickName", null));
		return nickname;
	}

	/**
	 * The QQ callback carries its token in the URL fragment after '#'; only the nickname's prefix
	 * is fixed, so the rest of the name may vary.
	 */
	@Test
	public void qqSignInLogsInWithTheNicknameQqGave() {
		String nickname = signIn(R.id.qqLoginButton, QQAuthActivity.class,
				"dorranix://auth.qq.com#access_token=QQTOKEN1&expires_in=7776000");
		assertTrue(nickname, nickname.startsWith("QQ用户"));
	}

	/**
	 * An empty access_token with expires_in=0 counts as a failed token: the screen must close and
	 * show exactly the toast text checked below.
	 */
	@Test
	public void qqSignInThatFailsAfterTheTokenClosesTheScreen() {
		Activity qq = Robolectric.buildActivity(QQAuthActivity.class).setup().get();
		serviceReturns(qq, "dorranix://auth.qq.com#access_token=&expires_in=0");
		assertTrue(qq.isFinishing());
		assertEquals("access_token 无效", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The Sina callback uses a different scheme and carries oauth_token and oauth_verifier as
	 * query parameters rather than in a fragment.
	 */
	@Test
	public void sinaSignInLogsInWithTheWeiboName() {
		String nickname = signIn(R.id.sinaLoginButton, LoginSinaWeiboActivity.class,
				"zhiyo://success?oauth_token=x&oauth_verifier=V1");
		assertTrue(nickname, nickname.startsWith("微博用户"));
	}

	@Test
	public void weiboSignInPagesMoveOnAndAFailedTokenClosesTheScreen() {
		Activity sina = Robolectric.buildActivity(LoginSinaWeiboActivity.class).setup().get();
		// A page on the service's own host is passed through, and another such URL is left to the
		// WebView, so shouldOverrideUrlLoading returns false for it.
		serviceReturns(sina, "http://api.t.sina.example/oauth/authorize?page=2");
		WebView web = (WebView) sina.findViewById(R.id.webView);
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://api.t.sina.example/oauth/login"));
		// An empty oauth_verifier is treated as a failure and closes the Sina screen.
		serviceReturns(sina, "zhiyo://success?oauth_verifier=");
		assertTrue(sina.isFinishing());
		// The QQ weibo screen meets the same empty verifier by finishing, showing loadFail and
		// storing no token under "QQWeibo".
		Activity qq = Robolectric.buildActivity(LoginQQWeiboActivity.class).setup().get();
		serviceReturns(qq, "zhiyo://success?oauth_verifier=");
		assertTrue(qq.isFinishing());
		assertEquals(qq.getString(R.string.loadFail), ShadowToast.getTextOfLatestToast());
		assertNull(qq.getSharedPreferences("QQWeibo", Context.MODE_PRIVATE).getString("token", null));
	}

	@Test
	public void shareSettingsBindAndUnbindAccountsAndSurviveReopening() {
		ActivityController<SetShareActivity> controller = Robolectric.buildActivity(SetShareActivity.class).setup();
		SetShareActivity share = controller.get();
		ToggleButton sina = (ToggleButton) share.findViewById(R.id.sina_weibo);
		ToggleButton qq = (ToggleButton) share.findViewById(R.id.qq_weibo);
		assertFalse(sina.isChecked() || qq.isChecked());
		sina.performClick();
		serviceReturns(next(share, LoginSinaWeiboActivity.class), "zhiyo://success?oauth_verifier=V2");
		qq.performClick();
		serviceReturns(next(share, LoginQQWeiboActivity.class), "zhiyo://success?oauth_verifier=V3");
		// The toggles are checked only after a pause and resume, so the bindings made by the two
		// sign-ins are asserted after that cycle.
		controller.pause().resume();
		assertTrue(sina.isChecked() && qq.isChecked());

		// A fresh screen must show both accounts bound, so the binding survives in stored state
		// rather than in the first instance.
		share = Robolectric.buildActivity(SetShareActivity.class).setup().get();
		sina = (ToggleButton) share.findViewById(R.id.sina_weibo);
		assertTrue(sina.isChecked() && ((ToggleButton) share.findViewById(R.id.qq_weibo)).isChecked());
		// Clicking a checked toggle unbinds: the Sina token is removed from "SinaWeibo" while the
		// QQ binding is kept, as the third instance below shows.
		sina.performClick();
		assertNull(share.getSharedPreferences("SinaWeibo", Context.MODE_PRIVATE).getString("token", null));
		share = Robolectric.buildActivity(SetShareActivity.class).setup().get();
		assertFalse(((ToggleButton) share.findViewById(R.id.sina_weibo)).isChecked());
		assertTrue(((ToggleButton) share.findViewById(R.id.qq_weibo)).isChecked());
	}

	/** Types the text on the share screen, sends it and waits for the answer. */
	private static void post(final ShareWeiboActivity screen, String text) {
		((EditText) screen.findViewById(R.id.weiboStatus)).setText(text);
		screen.findViewById(R.id.postWeiboButton).performClick();
		// The share screen closes once the post has been answered; the success toast is asserted
		// only after that.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponShareSignsInToSinaFirstThenPostsTheTypedText() {
		Intent coupon = new Intent().putExtra("shopId", 101).putExtra("couponId", 1001)
				.putExtra("couponName", "蜀香火锅代金券").putExtra("shopName", "蜀香火锅").putExtra("codeType", 1);
		CouponInfoActivity info = Robolectric.buildActivity(CouponInfoActivity.class, coupon).setup().get();
		info.findViewById(R.id.shareButton).performClick();
		// Item 0 of the share dialog picks Sina; the activity-share test below picks QQ with item
		// 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		LoginSinaWeiboActivity login = next(info, LoginSinaWeiboActivity.class);
		serviceReturns(login, "zhiyo://success?oauth_verifier=V4");
		// After sign-in, the login screen opens the share screen with the coupon name already
		// filled in as the text.
		ShareWeiboActivity share = next(login, ShareWeiboActivity.class);
		assertEquals("蜀香火锅代金券", ((EditText) share.findViewById(R.id.weiboStatus)).getText().toString());
		post(share, "蜀香火锅代金券，一起去吃！");
		// Only the text typed over the prefilled name reaches the post list.
		assertEquals("[蜀香火锅代金券，一起去吃！]", Weibo.POSTED.toString());
	}

	@Test
	public void activityShareWithAStoredQqTokenPostsTheTypedText() {
		// With a QQ token and secret already stored, choosing QQ leads straight to the share
		// screen without a sign-in page.
		RuntimeEnvironment.getApplication().getSharedPreferences("QQWeibo", Context.MODE_PRIVATE).edit()
				.putString("token", "atQQ").putString("tokenSecret", "asQQ").commit();
		CommonUtils.currentUser = new User();
		CommonUtils.currentUser.setIz_key("k1");
		Intent act = new Intent().putExtra("url", "http://wap.coupon-app.example/act/301").putExtra("content", "周末火锅五折");
		ShopActWebviewActivity page = Robolectric.buildActivity(ShopActWebviewActivity.class, act).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView);
		// The page asks to share by navigating to a "share:" URL, which the WebViewClient
		// intercepts to show the share dialog.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "share:");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShareQWeiboActivity share = next(page, ShareQWeiboActivity.class);
		post(share, "周末火锅五折，快来！");
		assertEquals("[周末火锅五折，快来！]", T_API.POSTED.toString());
	}
}
