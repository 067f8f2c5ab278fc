/*
 * Handles taps on a row of navigation buttons by starting the activity mapped to the tapped view's
 * id. The button held in IndexActivity.currentButton marks the screen already shown, and a tap on
 * a view with that id does nothing, so the current screen is not opened again.
 * IndexActivity.currentButton must be set before any click, since its id is read first.
 */
package com.dorranix.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorranix.android.ui.IndexActivity;
import com.dorranix.android.ui.MainActivity;
import com.dorranix.android.ui.MoreActivity;
import com.dorranix.android.ui.NearbyActivity;
import com.dorranix.android.ui.PersonCenterActivity;
import com.dorranix.android.ui.R;
import com.dorranix.android.ui.SearchActivity;

public class MyOnClickListener implements View.OnClickListener {
	private Activity activity;

	public MyOnClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		final int buttonId = IndexActivity.currentButton.getId();
		if (v.getId() != buttonId) {
			switch (v.getId()) {
			case R.id.nearby:
				intent = new Intent(activity, NearbyActivity.class);
				break;
			case R.id.search:
				 intent = new Intent(activity, SearchActivity.class);
				break;
			case R.id.mycoupon:
				intent = new Intent(activity, MainActivity.class);
				break;
			case R.id.me:
				intent = new Intent(activity, PersonCenterActivity.class);
				break;
			case R.id.more:
				intent = new Intent(activity, MoreActivity.class);
				break;
			}
			// An id that matches no case leaves intent null, so nothing is started.
			if (intent != null) {
				activity.startActivity(intent);
			}
		}
	}
}
