/*
 * Shows an about screen built from the "configdata" preferences. onCreate reads a pipe-separated
 * about value, falling back to a string resource, and shows its first field as the body text and
 * its second as the phone number. It shows the latest version from preferences, or else the
 * installed package's versionName. Tapping the call row opens a confirmation dialog that dials the
 * stored number, the web row opens a browser on a fixed address, and back finishes the activity.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

public class AboutUsActivity extends Activity implements OnClickListener{

	private SharedPreferences configDataSP;
	/**
	 * Second field of the about value, kept after onCreate because the dialog's positive button
	 * reads it when the call is placed.
	 */
	private String shopPhone;
	
	private ImageButton backButton;
	private TextView aboutusContent,lastClientVersion,phoneNum,netAddr;
	private View callView,netAddrView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_layout);
        
        aboutusContent = (TextView) findViewById(R.id.aboutusContent);
        lastClientVersion = (TextView) findViewById(R.id.lastClientVersion);
        phoneNum = (TextView) findViewById(R.id.phoneNum);
        netAddr = (TextView) findViewById(R.id.netAddr);
        
        callView = findViewById(R.id.callView);
        netAddrView = findViewById(R.id.netAddrView);
        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        callView.setOnClickListener(this);
        netAddrView.setOnClickListener(this);
        
        //获取配置文件
        configDataSP = this.getSharedPreferences("configdata", Context.MODE_PRIVATE);
        //获取配置项
 		String aboutUsValue = configDataSP.getString("aboutUsVersionValue", getString(R.string.about_us)); 
 		// split takes a regex, so the pipe is escaped; for a value "Text|12345", field 0 is "Text"
 		// and field 1 is "12345", and the phone row shows field 1.
 		String[] split = aboutUsValue.split("\\|");
 		aboutusContent.setText(split[0]);
 		shopPhone = split[1];
 		phoneNum.setText("电话："+split[1]);
 		
 		//读取版本号
 		String defaultVersion = "1.0";
 		// The version shown starts as "1.0", is replaced by the installed versionName unless the
 		// lookup throws, and a stored clientVersionValue overrides both.
 		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			defaultVersion = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
 		lastClientVersion.setText("最新版本："+configDataSP.getString("clientVersionValue", defaultVersion));
 		netAddr.setText("网址：http://www.shopguide.example");
 		
	}
	
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics library sees when this screen is in the
		// foreground.
		MobclickAgent.onResume(this);
	}
	

	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPause(this);
	}
		
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			this.finish();
			break;
		case R.id.callView:
			//弹出拨号窗口
			new AlertDialog.Builder(this)
			.setMessage("您确定要拨打该电话吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//拨打电话
					String toDial = "tel:"+shopPhone;
					// ACTION_CALL places the call straight away rather than opening the dialer, so
					// the confirmation dialog above is the only step before dialing.
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(toDial));
					startActivity(intent);
				}
			})
			.setNegativeButton("取消", null)
			.create().show();
			break;
		case R.id.netAddrView:
			//跳转到浏览器
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.shopguide.example"));
			// Opens whatever browser handles ACTION_VIEW for the fixed web address shown in the
			// netAddr row.
			startActivity(intent);
			break;

		}
		
		
	}
	

	
	
	
}
