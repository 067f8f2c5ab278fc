/*
 * Builds the 更多 screen. Taps on its rows open the city, share, software, business or about
 * screens, an SMS compose screen with recommendation text, or start an online version check. The
 * version check shows a progress dialog and sends getConfigdata tagged with get_config_version.
 * The handler closes that dialog on any reply, then compares the returned version with the
 * installed versionName. The city label is refreshed from CommonUtils.cityName on each resume.
 */
package com.dorranix.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.background.delegate.BaseDelegate;
import com.dorranix.background.entity.Request;
import com.mobclick.android.MobclickAgent;

import java.util.List;

/**
 * 更多Activity
 */
public class MoreActivity extends IndexActivity implements View.OnClickListener{
	private LinearLayout setCityLayout;
	private LinearLayout setShareLayout;
	private LinearLayout recommendLayout;
	private LinearLayout businessLayout;
	private LinearLayout aboutusLayout;
	private LinearLayout newVfindLayout;
	private LinearLayout softSetLayout;
	private TextView city;
	/**
	 * Kept so that the handler can dismiss the check dialog; each new check replaces it.
	 */
	private ProgressDialog dialog;
	/**
	 * Passed both as the remote call's argument and as the request's last argument; the handler
	 * acts on a success only when msg.arg1 equals it.
	 */
	private static final int get_config_version = 8;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.more_layout);
		super.onCreate(savedInstanceState);
		currentButton = moreButton;
		setCityLayout = (LinearLayout)findViewById(R.id.set_city);
		setShareLayout = (LinearLayout)findViewById(R.id.share_set);
		businessLayout = (LinearLayout)findViewById(R.id.iambusiness);
		aboutusLayout = (LinearLayout)findViewById(R.id.aboutus);
		softSetLayout = (LinearLayout)findViewById(R.id.softSetLayout);
		newVfindLayout = (LinearLayout)findViewById(R.id.newVfindLayout);
		recommendLayout = (LinearLayout)findViewById(R.id.recommendDorranixLayout);
		setCityLayout.setOnClickListener(this);
		setShareLayout.setOnClickListener(this);
		businessLayout.setOnClickListener(this);
		aboutusLayout.setOnClickListener(this);
		softSetLayout.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		newVfindLayout.setOnClickListener(this);
		city = (TextView)findViewById(R.id.city);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		city.setText(CommonUtils.cityName);
		currentButton = moreButton;
		resetCurrentButton();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_city://设置城市：city
			Intent intent = new Intent(this, SetCityActivity.class);
			startActivity(intent);
			break;
		case R.id.share_set://分享设置：share
			Intent shareIntent = new Intent(this, SetShareActivity.class);
			startActivity(shareIntent);
			break;
		case R.id.softSetLayout://软件设置
			Intent softSetIntent = new Intent(this, SetSoftActivity.class);
			startActivity(softSetIntent);
			break;
		case R.id.recommendDorranixLayout://推荐指优
			// A smsto: address with no number opens a compose screen with the recipient left blank
			// and the body prefilled.
			Uri uri = Uri.parse("smsto:");   
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);   
			smsIntent.putExtra("sms_body", getString(R.string.recommendContent));   
			startActivity(smsIntent); 
			break;
		case R.id.iambusiness://我是商家：business
			Intent businessIntent = new Intent(this, BusinessActivity.class);
			startActivity(businessIntent);
			break;
		case R.id.newVfindLayout://版本更新
			// Shown before the request is sent so that the handler has a dialog to close; a repeat
			// tap creates a new one.
			dialog = ProgressDialog.show(this, "", "正在检测...");
	        Request request = new Request(BaseDelegate.class,
	    		HttpManager.baseDelegate, "getConfigdata",
	    		new Class<?>[] { int.class },
	    		new Object[] {get_config_version}, get_config_version);
			HttpManager.getInstance().sendAsynRequest(request, handler);
			break;
		case R.id.aboutus://关于指优：aboutus
			Intent aboutUsIntent = new Intent(this, AboutUsActivity.class);
			startActivity(aboutUsIntent);
			break;
			
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed first for every reply, failures and unknown what codes included.
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			switch (msg.what) {
			case CommonUtils.WHAT_SUCCESS://请求成功
					if(msg.arg1==get_config_version){//获取新版本
						List<String> clientVersionList = (List<String>)msg.obj;
						// The first entry is split on a literal | (escaped because split takes a
						// regex), so a value "X|Y" gives version X and download address Y.
						String[] clientVersion = clientVersionList.get(0).split("\\|");
						final String version = clientVersion[0];
						final String apkAddr = clientVersion[1];
						if(version!=null){
							try {
	    						// Only an exactly equal versionName string counts as current; any
	    						// other value, higher or lower, shows the update dialog.
	    						PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA); 
	    						String nowVersion = packageInfo.versionName; 
	    						if(version.equals(nowVersion)){//已经是最新版本
		    						Toast.makeText(MoreActivity.this, "已经是最新版本，不需要更新！", Toast.LENGTH_LONG).show();
		    					}else{
		    						new AlertDialog.Builder(MoreActivity.this).setMessage("检测到有新的版本（"+version+"）,建议更新").setPositiveButton("更新", new DialogInterface.OnClickListener() {
		    							
		    							@Override
		    							public void onClick(DialogInterface dialogInterface, int which) {
		    								// 更新 opens apkAddr with ACTION_VIEW in whatever app
		    								// handles that address; 取消 only closes the dialog.
		    								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(apkAddr));
		    	                    		startActivity(i);
		    							}
		    						}).setNegativeButton("取消", null).create().show();
		    					}
							} catch (Exception e) {
								e.printStackTrace();
							}
	    				}
					}
					break;
			case CommonUtils.WHAT_FAIL://失败
				// A failure only shows the toast, because the progress dialog was already closed
				// above.
				Toast.makeText(MoreActivity.this, R.string.loadFail, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

}
