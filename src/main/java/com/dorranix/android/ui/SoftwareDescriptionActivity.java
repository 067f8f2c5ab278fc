/*
 * Shows five intro images one at a time, advancing on each tap. A tap on the last image ends the
 * screen. When started with extras, that last tap stores the updateTime resource as an int under
 * isBestNew. It then opens SetCityActivity if no previous city is saved, or MainActivity
 * otherwise, and passes the same extras on. Without extras, the screen simply finishes.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorranix.android.util.CommonUtils;
import com.mobclick.android.MobclickAgent;

/**
 * 软件介绍。每点一下翻一页，最后一页之后进入下一步。
 */
public class SoftwareDescriptionActivity extends Activity implements View.OnClickListener {

	private static final int[] pages = { R.drawable.dess, R.drawable.desss,
			R.drawable.dessss, R.drawable.desssss, R.drawable.dessssss };
	private ImageView descriptionView;
	private int index = 0;
	/** LoadActivity的版本信息；从设置进入时为null */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.softwaredescription);
		bundle = getIntent().getExtras();
		descriptionView = (ImageView) findViewById(R.id.softwaredescription);
		descriptionView.setImageResource(pages[0]);
		descriptionView.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		// With five pages, taps at index 0 to 3 move to the next image; a tap at index 4 falls
		// through to the finishing steps.
		if (index < pages.length - 1) {
			index++;
			descriptionView.setImageResource(pages[index]);
			return;
		}
		if (bundle != null) {
			SharedPreferences configDataSP = getSharedPreferences(CommonUtils.SP_CONFIGDATA, MODE_PRIVATE);
			// The updateTime string must hold an integer, because parseInt throws on anything
			// else. commit writes the value before the next screen opens.
			configDataSP.edit().putInt("isBestNew", Integer.parseInt(getString(R.string.updateTime))).commit();
			Intent intent;
			if (configDataSP.getString(CommonUtils.SP_KEY_previCity, null) == null) {
				intent = new Intent(this, SetCityActivity.class);
			} else {
				intent = new Intent(this, MainActivity.class);
			}
			intent.putExtras(bundle);
			startActivity(intent);
		}
		// The screen finishes in both cases, so going back never returns to the intro.
		finish();
	}
}
