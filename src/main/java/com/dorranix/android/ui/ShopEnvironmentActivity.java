/*
 * Shows a shop's environment photos stacked vertically, one ImageView per photo. shopId and count
 * come from the intent. addItemView builds count frames and asks ImageDownloader to load
 * shop/<shopId>/environ_1 through environ_<count> under HttpManager.imageUrl. Each frame shows a
 * bundled default bitmap until its image arrives.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.ImageDownloader;
import com.mobclick.android.MobclickAgent;

public class ShopEnvironmentActivity extends Activity implements
		View.OnClickListener {
	private LinearLayout environmentView;
	private ImageButton backButton;
	private int shopId, count;
	private ImageDownloader imageDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shop_environment_layout);
		super.onCreate(savedInstanceState);
		shopId = getIntent().getIntExtra("shopId", -1);
		count = getIntent().getIntExtra("count", 0);
		environmentView = (LinearLayout) findViewById(R.id.environmentView);
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		imageDownloader = ImageDownloader.getInstance();
		addItemView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void addItemView() {
		// Indices start at 1 to match the image names; a count of 0, the default, adds no views.
		for (int i = 1; i <= count; i++) {
			ImageView imageView = new ImageView(this);
			// LayoutParams sizes are raw pixels, so each frame is 451 by 418 px at every screen
			// density.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					297 + 154, 261 + 157);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			layoutParams.bottomMargin = 15;
			imageView.setLayoutParams(layoutParams);
			imageView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.corner_bg));
			imageView.setPadding(10, 10, 10, 10);
			Bitmap defaultMap = BitmapFactory.decodeResource(getResources(),
					R.drawable.environ_default);
			// The default bitmap is passed so the frame is not empty while the download runs.
			imageDownloader.download(HttpManager.imageUrl + "shop/" + shopId
					+ "/environ_" + i, imageView, false, defaultMap);
			environmentView.addView(imageView);

		}
		environmentView.invalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;

		default:
			break;
		}
	}
}
