/*
 * Shows whether Sina Weibo and QQ Weibo accounts are linked, with one toggle for each that is
 * checked when that service's preferences hold a token. toggle runs at creation and again on every
 * onResume, so coming back from a login screen shows the new state. Checking a toggle opens the
 * matching login screen, and unchecking it clears all of that service's stored preferences.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.mobclick.android.MobclickAgent;

public class SetShareActivity extends Activity implements View.OnClickListener{

	private ImageButton backButton;
	private ToggleButton sinaWeiboButton;
	private ToggleButton qqWeiboButton;
	private SharedPreferences sinaSP;
	private SharedPreferences qqSP;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.set_share_layout);
		super.onCreate(savedInstanceState);
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		sinaWeiboButton = (ToggleButton) findViewById(R.id.sina_weibo);
		qqWeiboButton  = (ToggleButton) findViewById(R.id.qq_weibo);
		sinaSP = this.getSharedPreferences("SinaWeibo", MODE_PRIVATE);
		qqSP = this.getSharedPreferences("QQWeibo", MODE_PRIVATE);
		// toggle runs before the listeners are attached, so setting the first states neither opens
		// a login screen nor clears preferences.
		toggle();
		sinaWeiboButton.setOnCheckedChangeListener(new CheckedChangeListener());
		qqWeiboButton.setOnCheckedChangeListener(new CheckedChangeListener());
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached by now, and setChecked fires them when the state changes, so a
		// toggle left checked with no token after login turns off and clears that service's
		// preferences.
		toggle();
		MobclickAgent.onResume(this);
	}
	public void toggle(){
		String sinaToken = sinaSP.getString("token", null);
		if(sinaToken!=null){
			sinaWeiboButton.setChecked(true);
		}else{
			sinaWeiboButton.setChecked(false);
		}
		
		String qqToken = qqSP.getString("token", null);
		if(qqToken!=null){
			qqWeiboButton.setChecked(true);
		}else{
			qqWeiboButton.setChecked(false);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.backButton:
				// Reports RESULT_OK to the calling screen.
				setResult(RESULT_OK);
				this.finish();
				break;
		
		}
	}
	
	class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(buttonView.getId()==R.id.sina_weibo){
				if(isChecked){
					Intent intent = new Intent(SetShareActivity.this,LoginSinaWeiboActivity.class);
					SetShareActivity.this.startActivity(intent);
				}else{
					sinaSP.edit().clear().commit();
				}
			}
			if(buttonView.getId()==R.id.qq_weibo){
				if(isChecked){
					Intent intent = new Intent(SetShareActivity.this,LoginQQWeiboActivity.class);
					SetShareActivity.this.startActivity(intent);
				}else{
					qqSP.edit().clear().commit();
				}
			}
			
		}
	}
}
