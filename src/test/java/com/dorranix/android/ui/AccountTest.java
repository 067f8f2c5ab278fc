/*
 * Drives the account screens end to end against the seeded Backend: log-in, registration, profile
 * edits, third-party sign-in results and followed shops. Each test reaches the log-in screen the
 * way a user would, through the person centre, whose controller is kept in centre and reused by
 * the helpers. Results are checked on screen and in Backend.store. The preferences file is checked
 * to hold the nickname but never the password. Screens opened with next are built from the intent
 * the previous screen sent, so the checks follow the app's real navigation.
 */
package com.dorranix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorranix.android.AppTestBase;
import com.dorranix.android.util.AreaUtils;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.PullToRefreshListView;
import com.dorranix.background.dto.ShopListDTO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import backend.Backend;

public class AccountTest extends AppTestBase {
	/**
	 * Null at the start of each test, because JUnit makes a new instance for every test; openLogin
	 * opens the centre on first use.
	 */
	private ActivityController<PersonCenterActivity> centre;

	@Test
	public void registeredUserIsLoggedInAndSurvivesARestart() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.registerButton).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		// Each pass opens the area dialog, which lists three rows both times. It picks row 0 the
		// first time and row 1 the second, and the label then shows the district asserted below.
		for (int i = 0; i < 2; i++) {
			register.findViewById(R.id.area).performClick();
			ListView areas = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			assertEquals(3, areas.getCount());
			areas.performItemClick(areas.getAdapter().getView(i, null, areas), i, i);
		}
		assertEquals("南山区", ((TextView) register.findViewById(R.id.areaValue)).getText().toString());
		submitRegister(login, register, "alice@example.com", "secret1", "爱丽丝", "14712345678");
		assertTrue(login.isFinishing());
		assertNull(prefs().getString("password", null));
		// The seeded account is user 1, so the new account is user 2, and its area_id is the
		// district that was picked.
		assertEquals(202, Backend.store.users.get(2).getArea_id());
		// Pausing and resuming the centre makes it redraw its log-in label. The label shows the
		// account name cut at the @ and followed by three dots.
		centre.pause().resume();
		assertEquals("alice...", text(centre.get(), R.id.login_state));

		String token = HttpManager.token;
		assertEquals(2, Backend.store.tokens.get(token).getUser_id());
		// The restart check clears the in-memory login and only creates LoadActivity. From what
		// was stored, that must bring back the same user and token.
		CommonUtils.currentUser = null;
		HttpManager.token = null;
		Robolectric.buildActivity(LoadActivity.class).create();
		assertEquals("爱丽丝", CommonUtils.currentUser.getNickname());
		assertEquals("alice@example.com", CommonUtils.currentUser.getUsername());
		assertEquals(token, HttpManager.token);
	}

	@Test
	public void registerChecksItsFieldsAndShowsTheBackEndsMessage() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.registerButton).performClick();
		final RegisterActivity register = next(login, RegisterActivity.class);
		// Each row holds an email, password, nickname, mobile and the expected toast. These checks
		// run before any request, so the toast is read right after the click. An empty nickname
		// passes, and the fifth row shows that eleven digits alone are not enough for a mobile.
		String[][] cases = {
				{ "", "secret1", "", "", "用户名不能为空" },
				{ "alice@", "secret1", "", "", "用户名格式不正确，请填写邮箱" },
				{ "alice@example.com", "12345", "", "", "密码必须在6-20个字符" },
				{ "alice@example.com", "secret1", "ab", "", "昵称必须在6-20个字符" },
				{ "alice@example.com", "secret1", "", "12345678901", "手机号格式不正确，请输入11位数字" },
				{ "alice@example.com", "secret1", "", "1391234567", "手机号格式不正确，请输入11位数字" } };
		for (String[] c : cases) {
			fill(register, c[0], c[1], c[2], c[3]);
			register.findViewById(R.id.submitButton).performClick();
			assertEquals(Arrays.toString(c), c[4], ShadowToast.getTextOfLatestToast());
		}
		// This is the seeded account's email, so the back end refuses it as a duplicate. The toast
		// needs a wait, the screen stays open and no user is added.
		fill(register, "test@example.com", "secret1", "", "");
		register.findViewById(R.id.submitButton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(register.isFinishing());
		assertEquals(1, Backend.store.users.size());
	}

	@Test
	public void loginFromPersonCentreReturnsThereLoggedIn() {
		final LoginActivity login = openLogin();
		// The centre passes its own class name in destActivity. After log-in, the log-in screen
		// finishes and starts that screen.
		assertEquals(PersonCenterActivity.class.getName(), login.getIntent().getStringExtra("destActivity"));
		setText(login, R.id.account, "test@example.com");
		setText(login, R.id.password, "123456");
		login.findViewById(R.id.loginButton).performClick();
		PersonCenterActivity back = next(login, PersonCenterActivity.class);
		assertTrue(login.isFinishing());
		// The label is cut at the @. The nickname is stored in preferences and the password is
		// not.
		assertEquals("test@...", text(back, R.id.login_state));
		assertEquals("小明", prefs().getString("nickName", null));
		assertNull(prefs().getString("password", null));
		back.findViewById(R.id.set_account).performClick();
		// Once a user is logged in, set_account leads to the profile screen instead of
		// LoginActivity.
		UpdateUserActivity update = next(back, UpdateUserActivity.class);
		assertEquals("test@example.com", text(update, R.id.userName));
	}

	@Test
	public void qqAndSinaLeadToSignInAndTheirResultLogsIn() {
		// Built directly, not through the centre, so no destActivity is set.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.qqLoginButton).performClick();
		// Both buttons start their screens for a result, and getNextStartedActivityForResult takes
		// each one in turn.
		Intent qq = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(QQAuthActivity.class.getName(), qq.getComponent().getClassName());
		assertTrue(qq.getBooleanExtra("isLogin", false));
		login.findViewById(R.id.sinaLoginButton).performClick();
		Intent sina = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(LoginSinaWeiboActivity.class.getName(), sina.getComponent().getClassName());
		// The sign-in screen's result is fed back by hand with an openId and a nickname. The app
		// then logs in through the back end, and the nickname becomes the username.
		shadowOf(login).receiveResult(sina, Activity.RESULT_OK,
				new Intent().putExtra("openId", "sina-42").putExtra("nickname", "微博用户"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals("微博用户", CommonUtils.currentUser.getUsername());
		assertEquals("微博用户", prefs().getString("nickName", null));
		// The token's user must be the account that the back end linked to that openId.
		assertEquals(Backend.store.openIds.get("sina-42").intValue(),
				Backend.store.tokens.get(HttpManager.token).getUser_id());
	}

	@Test
	public void personCentreLinks() {
		openCentre();
		// views and screens are parallel arrays, and clicking views[i] must start screens[i].
		// While logged out, set_account leads to LoginActivity.
		int[] views = { R.id.untapped_coupon_layout, R.id.latestcoupon_layout, R.id.store_shop_layout,
				R.id.zhiyo_act_layout, R.id.contactzhiyoLayout, R.id.set_account };
		Class<?>[] screens = { StaticCouponActivity.class, LatestCouponActivity.class, AttentionShopActivity.class,
				ActListViewActivity.class, InteractiveActivity.class, LoginActivity.class };
		assertEquals("未登录", text(centre.get(), R.id.login_state));
		for (int i = 0; i < views.length; i++) {
			centre.get().findViewById(views[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(centre.get()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void updateProfileSavesNicknameMobileAndGender() {
		login("test@example.com", "123456");
		centre.get().findViewById(R.id.set_account).performClick();
		final UpdateUserActivity update = next(centre.get(), UpdateUserActivity.class);
		// The profile fields start from the seeded account.
		assertEquals("13800138000", text(update, R.id.mobileNum));
		setText(update, R.id.nickName, "小红豆");
		// Ten digits are refused before any request, so the toast check below needs no wait.
		setText(update, R.id.mobileNum, "1390013900");
		update.findViewById(R.id.commiteButton).performClick();
		assertEquals("手机号格式不正确，请输入11位数字", ShadowToast.getTextOfLatestToast());
		setText(update, R.id.mobileNum, "17700177000");
		update.findViewById(R.id.female).performClick();
		update.findViewById(R.id.commiteButton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return update.isFinishing();
			}
		});
		// users.get(1) is the seeded account being edited.
		assertEquals("小红豆", Backend.store.users.get(1).getNickname());
		assertEquals("17700177000", Backend.store.users.get(1).getMobile());
		assertEquals(1, Backend.store.users.get(1).getGender());
		assertEquals("小红豆", prefs().getString("nickName", null));
		assertNull(prefs().getString("password", null));
	}

	@Test
	public void followedShopsBelongToTheirUser() {
		LoginActivity login = openLogin();
		register(login, "alice@example.com", "爱丽丝");
		follow(101);
		// Shop 105 is followed after 101 but listed first, because the list runs newest first.
		follow(105);
		AttentionShopActivity shops = openFollowed();
		assertEquals("星光电影城,蜀香火锅,", names(shops));
		ListView list = (ListView) shops.findViewById(R.id.listView);
		// Position 0 is the refresh header, so position 2 is the second shop, 101.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(101, next(shops, ShopIndexActivity.class).getIntent().getIntExtra("shopId", 0));

		// A second account sees none of the first account's shops.
		register(openLogin(), "bob@example.com", "Bob");
		assertEquals("", names(openFollowed()));

		final LoginActivity again = openLogin();
		// The log-in screen is filled in with the last account used.
		assertEquals("bob@example.com", text(again, R.id.account));
		setText(again, R.id.account, "alice@example.com");
		// A wrong password shows the back end's message and keeps the screen open. The right
		// password then logs back in, and the first account's shops return.
		setText(again, R.id.password, "wrong1");
		again.findViewById(R.id.loginButton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		setText(again, R.id.password, "secret1");
		again.findViewById(R.id.loginButton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return again.isFinishing();
			}
		});
		assertEquals("星光电影城,蜀香火锅,", names(openFollowed()));
	}

	@Test
	public void followedShopsLoadMoreRefreshAndUnfollow() {
		login("test@example.com", "123456");
		for (int id = 101; id <= 112; id++) {
			follow(id);
		}
		final AttentionShopActivity shops = openFollowed();
		final ListView list = (ListView) shops.findViewById(R.id.listView);
		final View more = shops.findViewById(R.id.loadItemButton);
		// The list adds a header row and a footer row, so the data rows number getCount() - 2. The
		// first page holds 10 of the 12 shops.
		assertEquals(10, list.getCount() - 2);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() - 2 == 12;
			}
		});
		assertEquals(View.GONE, more.getVisibility());
		// The list runs newest first, so after loading more the last row is the first shop
		// followed, 101.
		assertEquals("蜀香火锅", ((ShopListDTO) list.getItemAtPosition(12)).getName());

		// Long-pressing row 1, the newest shop (112), and confirming removes it from the user's
		// favourites in the back end.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() - 2 == 11;
			}
		});
		assertEquals(11, Backend.store.favourites.get("u1").size());
		assertFalse(Backend.store.favourites.get("u1").contains(112));

		((PullToRefreshListView) list).onRefresh();
		// Calling onRefresh directly reloads from the first page. The list shows 10 rows again,
		// the more button comes back, and row 1 is now the newest remaining shop, 111.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() - 2 == 10;
			}
		});
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals("动感健身中心", ((ShopListDTO) list.getItemAtPosition(1)).getName());
	}

	@Test
	public void followedShopsReplyAfterLeavingIsDropped() {
		login("test@example.com", "123456");
		follow(101);
		// Replies are held so the screen can be destroyed before its load is answered.
		// releaseReplies then delivers the reply to the destroyed screen, and the test passes if
		// nothing throws.
		Backend.hold();
		ActivityController<AttentionShopActivity> shops = Robolectric.buildActivity(AttentionShopActivity.class).setup();
		shops.pause().stop().destroy();
		releaseReplies(shops.get(), "handler");
	}

	/** The person centre, once 深圳 has been chosen at start-up. */
	private PersonCenterActivity openCentre() {
		// Stores city 2 locally and selects it, as start-up would have done.
		AreaUtils.insert(RuntimeEnvironment.getApplication(), Backend.store.cities.get(2));
		CommonUtils.cityID = 2;
		centre = Robolectric.buildActivity(PersonCenterActivity.class).setup();
		return centre.get();
	}

	/** The log-in screen as the person centre leads to it: directly, or through "switch account". */
	private LoginActivity openLogin() {
		if (centre == null) {
			openCentre();
		}
		centre.get().findViewById(R.id.set_account).performClick();
		// When a user is logged in, logging out on the profile screen and confirming the dialog
		// leads to LoginActivity.
		if (CommonUtils.currentUser == null) {
			return next(centre.get(), LoginActivity.class);
		}
		UpdateUserActivity update = next(centre.get(), UpdateUserActivity.class);
		update.findViewById(R.id.logoutButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return next(update, LoginActivity.class);
	}

	private void login(String account, String password) {
		LoginActivity login = openLogin();
		setText(login, R.id.account, account);
		setText(login, R.id.password, password);
		login.findViewById(R.id.loginButton).performClick();
		// Waits for the centre to be started again through destActivity.
		next(login, PersonCenterActivity.class);
	}

	private void register(LoginActivity login, String email, String nick) {
		login.findViewById(R.id.registerButton).performClick();
		submitRegister(login, next(login, RegisterActivity.class), email, "secret1", nick, "");
	}

	private void submitRegister(LoginActivity login, final RegisterActivity register, String email, String password,
			String nick, String mobile) {
		fill(register, email, password, nick, mobile);
		register.findViewById(R.id.submitButton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return register.isFinishing();
			}
		});
		// Registration logs the new account in straight away.
		assertEquals(email, CommonUtils.currentUser.getUsername());
		// Robolectric does not pass results between separately built activities, so the register
		// screen's result is handed to the log-in screen by hand; the log-in screen then finishes.
		shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(),
				shadowOf(register).getResultIntent());
	}

	private void follow(int shopId) {
		final ShopIndexActivity shop = Robolectric.buildActivity(ShopIndexActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopIndexActivity.class).putExtra("shopId", shopId))
				.setup().get();
		// Waits for the shop page to load before following, then waits for the button to show its
		// followed label.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shop.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE;
			}
		});
		shop.findViewById(R.id.addAttentionButton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "已关注".equals(text(shop, R.id.addAttentionButton));
			}
		});
	}

	private AttentionShopActivity openFollowed() {
		centre.get().findViewById(R.id.store_shop_layout).performClick();
		final AttentionShopActivity shops = next(centre.get(), AttentionShopActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// loadDataLayout1 going away marks the first load as done.
				return shops.findViewById(R.id.loadDataLayout1).getVisibility() == View.GONE;
			}
		});
		return shops;
	}

	private static String names(AttentionShopActivity shops) {
		ListView list = (ListView) shops.findViewById(R.id.listView);
		StringBuilder sb = new StringBuilder();
		// Skips the header at position 0 and the footer at the end. Each name is followed by a
		// comma, so a list with no shops gives an empty string.
		for (int i = 1; i < list.getCount() - 1; i++) {
			sb.append(((ShopListDTO) list.getItemAtPosition(i)).getName()).append(',');
		}
		return sb.toString();
	}

	private static void fill(RegisterActivity register, String email, String password, String nick, String mobile) {
		setText(register, R.id.userName, email);
		setText(register, R.id.password, password);
		setText(register, R.id.nickName, nick);
		setText(register, R.id.mobileNum, mobile);
	}

	private static void setText(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs() {
		// The app's preferences file, checked for nickName and for the absence of password.
		return RuntimeEnvironment.getApplication().getSharedPreferences("customerInfo", Context.MODE_PRIVATE);
	}
}
