/*
 * Tests the contact-us chat opened from the person centre: sending messages and getting replies,
 * reloading history when the chat is opened again, paging older messages with the look-next
 * button, and a reply that arrives after the screen is destroyed. openChat logs the seed user in
 * once per test and keeps that person centre in a field, so later calls reuse the session and
 * reopen the chat from the same screen. Each message row is flattened to "name|text|gravity", so
 * the sender, the text and the side of the bubble are checked in one string: my rows sit right,
 * 小U's rows sit left.
 */
package com.dorranix.android.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorranix.android.AppTestBase;
import com.dorranix.android.util.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Backend;

public class ChatTest extends AppTestBase {
	/**
	 * Null until the first openChat; JUnit builds a new instance for each test, so every test logs
	 * in once.
	 */
	private PersonCenterActivity centre;

	@Test
	public void chatGetsTheReplyAndAJumpOpensItsShop() {
		final InteractiveActivity chat = openChat();
		// With no saved messages, opening the chat shows a toast saying the user has not contacted
		// them yet.
		assertEquals("亲，你还没有联系过指优。", ShadowToast.getTextOfLatestToast());
		send(chat, "你好");
		send(chat, "蜀香火锅怎么走？");
		LinearLayout rows = (LinearLayout) chat.findViewById(R.id.contentLinearLayout);
		// Each send adds the message and its reply, so the second message and its reply are rows 2
		// and 3.
		assertEquals("我：|蜀香火锅怎么走？|" + Gravity.RIGHT, row(rows, 2));
		assertEquals("小U：|小U为您找到了蜀香火锅，点击查看。|" + Gravity.LEFT, row(rows, 3));

		// Reopening reloads the saved history: four rows in order, with the automatic reply to the
		// first message at row 1.
		rows = (LinearLayout) openChat().findViewById(R.id.contentLinearLayout);
		assertEquals(4, rows.getChildCount());
		assertEquals("我：|你好|" + Gravity.RIGHT, row(rows, 0));
		assertEquals("小U：|您好，小U已收到您的留言，我们会尽快回复您！|" + Gravity.LEFT, row(rows, 1));
		assertEquals("我：|蜀香火锅怎么走？|" + Gravity.RIGHT, row(rows, 2));
		// Only the reply that found a shop shows its arrow, and tapping its bubble opens shop 101.
		View reply = rows.getChildAt(3).findViewById(R.id.linearLayout);
		assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById(R.id.arrowButton).getVisibility());
		reply.performClick();
		assertEquals(101, next(chat, ShopIndexActivity.class).getIntent().getIntExtra("shopId", 0));
	}

	@Test
	public void lookNextLoadsTheOlderPage() {
		InteractiveActivity chat = openChat();
		// Six sends make twelve rows in history.
		for (int i = 1; i <= 6; i++) {
			send(chat, "消息" + i);
		}
		InteractiveActivity again = openChat();
		final LinearLayout rows = (LinearLayout) again.findViewById(R.id.contentLinearLayout);
		View next = again.findViewById(R.id.lookNextButton);
		// A fresh open loads one page of ten rows, starting at 消息2, so 消息1 and its reply are the
		// oldest pair left out.
		assertEquals(10, rows.getChildCount());
		assertEquals("我：|消息2|" + Gravity.RIGHT, row(rows, 0));
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildCount() == 12;
			}
		});
		// Look next prepends that pair, giving 12 rows with 消息6 at row 10, and the button hides
		// once no older page remains.
		assertEquals("我：|消息1|" + Gravity.RIGHT, row(rows, 0));
		assertEquals("我：|消息6|" + Gravity.RIGHT, row(rows, 10));
		assertEquals(View.GONE, next.getVisibility());
	}

	@Test
	public void messagesSentBeforeLookNextStayAndShowOnce() {
		InteractiveActivity chat = openChat();
		for (int i = 1; i <= 6; i++) {
			send(chat, "消息" + i);
		}
		InteractiveActivity again = openChat();
		// Six more sends on the reopened chat add twelve rows to the ten loaded, 22 in all.
		for (int i = 7; i <= 12; i++) {
			send(again, "消息" + i);
		}
		LinearLayout rows = (LinearLayout) again.findViewById(R.id.contentLinearLayout);
		View next = again.findViewById(R.id.lookNextButton);
		// The first look-next brings no row that is not already on screen, so the count stays 22
		// with 消息2 on top and the button still shows.
		lookNext(next);
		assertEquals(22, rows.getChildCount());
		assertEquals("我：|消息2|" + Gravity.RIGHT, row(rows, 0));
		assertEquals("我：|消息12|" + Gravity.RIGHT, row(rows, 20));
		assertEquals(View.VISIBLE, next.getVisibility());
		// The second brings only 消息1 and its reply: 24 rows, with 消息3 at row 4 after 消息1, 消息2 and
		// their replies.
		lookNext(next);
		assertEquals(24, rows.getChildCount());
		assertEquals("我：|消息1|" + Gravity.RIGHT, row(rows, 0));
		assertEquals("我：|消息3|" + Gravity.RIGHT, row(rows, 4));
		assertEquals(View.GONE, next.getVisibility());
	}

	@Test
	public void aPageThatComesAfterLeavingIsDropped() {
		// A message is sent first so there is history to load; the new chat screen is then built
		// while replies are held and destroyed before they are released.
		send(openChat(), "你好");
		Backend.hold();
		ActivityController<InteractiveActivity> chat = Robolectric.buildActivity(InteractiveActivity.class).setup();
		chat.pause().stop().destroy();
		releaseReplies(chat.get(), "handler");
	}

	/** Logs the seed user in (first time) and opens "contact us" from the person centre. */
	private InteractiveActivity openChat() {
		// Logs in only on the first call; later calls go straight to the contact entry.
		if (centre == null) {
			centre = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
			centre.findViewById(R.id.set_account).performClick();
			LoginActivity login = next(centre, LoginActivity.class);
			((EditText) login.findViewById(R.id.account)).setText("test@example.com");
			((EditText) login.findViewById(R.id.password)).setText("123456");
			login.findViewById(R.id.loginButton).performClick();
			next(login, PersonCenterActivity.class);
			// The seed account logs in as user id 1.
			assertEquals(1, CommonUtils.currentUser.getId());
		}
		// The chat shows its scroll view only once history has loaded, so wait for that before
		// returning it.
		centre.findViewById(R.id.contactzhiyoLayout).performClick();
		final InteractiveActivity chat = next(centre, InteractiveActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return chat.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE;
			}
		});
		return chat;
	}

	private static void send(InteractiveActivity chat, String text) {
		final LinearLayout rows = (LinearLayout) chat.findViewById(R.id.contentLinearLayout);
		// Every send must add exactly two rows, the message and its reply; if no reply arrives,
		// the wait on before plus 2 fails.
		final int before = rows.getChildCount();
		((EditText) chat.findViewById(R.id.contentTextView)).setText(text);
		chat.findViewById(R.id.sendButton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildCount() == before + 2;
			}
		});
	}

	/** Taps "look next" and waits for its answer. */
	private static void lookNext(View next) {
		next.performClick();
		// The dialog is taken right after the click, so it is the one for this request; its
		// dismissal marks the page as answered even when no row is added.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
	}

	/** A message row as "name|text|gravity of its bubble". */
	private static String row(LinearLayout rows, int i) {
		View v = rows.getChildAt(i);
		View bubble = v.findViewById(R.id.linearLayout);
		// The gravity comes from the bubble's LinearLayout.LayoutParams, so a bubble with other
		// layout params would throw ClassCastException.
		return ((TextView) v.findViewById(R.id.userName)).getText() + "|"
				+ ((TextView) v.findViewById(R.id.commentText)).getText() + "|"
				+ ((LinearLayout.LayoutParams) bubble.getLayoutParams()).gravity;
	}
}
