/*
 * Checks the software settings screen: the picture switch, the push switch, clearing the image
 * cache, and the function introduction screen. Each switch is checked again on a newly opened
 * screen to show that its state outlives the activity. The picture switch is also checked through
 * its effect on the shop rows of another screen.
 */
package com.dorranix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.dorranix.android.AppTestBase;

import org.androidpn.client.ServiceManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import backend.Backend;

public class SettingsTest extends AppTestBase {

	private static SetSoftActivity open() {
		return Robolectric.buildActivity(SetSoftActivity.class).setup().get();
	}

	private static ToggleButton toggle(SetSoftActivity soft, int id) {
		return (ToggleButton) soft.findViewById(id);
	}

	/** The picture of the first row of 欢唱KTV's chain list. */
	private static int chainPictureVisibility() {
		// Shop 102 has a chain, so its chain list gives a shop row whose picture the switch
		// controls.
		ShopChainsActivity chains = Robolectric.buildActivity(ShopChainsActivity.class,
				new Intent().putExtra("shopId", 102)).setup().get();
		final ListView list = (ListView) chains.findViewById(R.id.listView);
		final Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Rows appear only once the list's reply has been handled, so the view is read after that.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() > 0;
			}
		});
		return rows.getView(0, null, list).findViewById(R.id.coupon_pic).getVisibility();
	}

	@Test
	public void pictureSwitchSurvivesReopeningAndHidesShopListPictures() {
		assertEquals(View.VISIBLE, chainPictureVisibility());
		SetSoftActivity soft = open();
		// Pictures start shown and the switch starts off.
		assertFalse(toggle(soft, R.id.picToggleButton).isChecked());
		toggle(soft, R.id.picToggleButton).performClick();
		// A newly built activity reads the stored state, so seeing it checked here proves it was
		// saved.
		assertTrue(toggle(open(), R.id.picToggleButton).isChecked());
		assertEquals(View.GONE, chainPictureVisibility());
	}

	@Test
	public void pushSwitchStopsAndStartsThePushClientAndSurvivesReopening() {
		SetSoftActivity soft = open();
		assertTrue(toggle(soft, R.id.pushState).isChecked());
		toggle(soft, R.id.pushState).performClick();
		// Turning push off stops the client at once.
		assertFalse(ServiceManager.isRunning());
		soft = open();
		assertFalse(toggle(soft, R.id.pushState).isChecked());
		toggle(soft, R.id.pushState).performClick();
		assertTrue(ServiceManager.isRunning());
		// The backend's notices map must hold true before push is turned off again.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.TRUE.equals(Backend.store.notices.get(""));
			}
		});
		soft = open();
		assertTrue(toggle(soft, R.id.pushState).isChecked());
		toggle(soft, R.id.pushState).performClick();
		assertFalse(ServiceManager.isRunning());
	}

	@Test
	public void clearCacheEmptiesImageFoldersOnlyAfterConfirmationAndIntroOpens() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The two coupon image folders, big and smalle, each get one file to be removed.
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dorranix/images/coupon/";
		File big = new File(root + "big/101.png"), small = new File(root + "smalle/101.png");
		big.getParentFile().mkdirs();
		small.getParentFile().mkdirs();
		assertTrue(big.createNewFile() && small.createNewFile());

		SetSoftActivity soft = open();
		soft.findViewById(R.id.cach_set).performClick();
		// Item 0 of the settings list dialog leads to a confirmation dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Dialog button clicks go through the main looper, so it is run before the files are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Declining leaves both files in place.
		assertTrue(big.exists() && small.exists());

		soft.findViewById(R.id.cach_set).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming removes the file from each folder.
		assertFalse(big.exists() || small.exists());

		soft.findViewById(R.id.newFunctionDes).performClick();
		SoftwareDescriptionActivity intro = next(soft, SoftwareDescriptionActivity.class);
		// The test keeps tapping until the introduction screen finishes, and it must then start no
		// other screen.
		while (!intro.isFinishing()) {
			intro.findViewById(R.id.softwaredescription).performClick();
		}
		assertEquals(null, shadowOf(intro).getNextStartedActivity());
	}
}
