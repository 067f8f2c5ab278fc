/*
 * Settings screen for image display, push notifications and the operation guide, plus cache
 * clearing and a link to the new feature description. Each toggle starts from its stored value and
 * writes back on change: isShow and isOpen in the toggle preferences, isOpen in handlerIntro.
 * Turning push on starts the androidpn ServiceManager and sends setNotice with the XMPP username
 * and true to the push delegate; turning it off only stops the service. The cache dialog deletes
 * the two coupon image folders only after the user confirms the clear-now choice.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.ImageUtils;
import com.dorranix.background.delegate.PushDelegate;
import com.dorranix.background.entity.Request;
import com.mobclick.android.MobclickAgent;

import org.androidpn.client.ServiceManager;

public class SetSoftActivity extends Activity implements View.OnClickListener {

	private ImageButton backButton;
	private ToggleButton picToggleButton;
	private ToggleButton pushStateButton;
	private ToggleButton operationGudieButton;
	private LinearLayout cachLayout;
	private LinearLayout newFunctionDes;
	private SharedPreferences sharedPrefs;

	private SharedPreferences sp;
	private SharedPreferences handlerIntroSP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.softset_layout);
		newFunctionDes = (LinearLayout) this.findViewById(R.id.newFunctionDes);
		cachLayout = (LinearLayout) this.findViewById(R.id.cach_set);
		newFunctionDes.setOnClickListener(this);
		cachLayout.setOnClickListener(this);
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		sp = getSharedPreferences("toggle", MODE_PRIVATE);
		handlerIntroSP = getSharedPreferences("handlerIntro", MODE_PRIVATE);
		picToggleButton = (ToggleButton) findViewById(R.id.picToggleButton);
		pushStateButton = (ToggleButton) findViewById(R.id.pushState);
		operationGudieButton = (ToggleButton) findViewById(R.id.operationGudieButton);
		// Defaults when unset: pictures off, push on, guide off.
		boolean isOpenhandlerIntro = handlerIntroSP.getBoolean("isOpen", false);
		boolean isShowPic = sp.getBoolean("isShow", false);
		boolean isOpen = sp.getBoolean("isOpen", true);
		picToggleButton.setChecked(isShowPic);
		pushStateButton.setChecked(isOpen);
		operationGudieButton.setChecked(isOpenhandlerIntro);
		// Listeners are attached after the first setChecked calls, so loading the stored states
		// writes nothing back.
		picToggleButton.setOnCheckedChangeListener(new CheckedChangeListener());
		pushStateButton.setOnCheckedChangeListener(new CheckedChangeListener());
		operationGudieButton
				.setOnCheckedChangeListener(new CheckedChangeListener());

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
		switch (v.getId()) {
		case R.id.backButton:
			this.finish();
			break;
		case R.id.cach_set:// 缓存设置监听

			// Index 2 is preselected; choosing 1 or 2 only closes the dialog, and the choice is
			// not stored.
			String[] choices = { "马上清空", "保留1周", "保留1个月" };
			new AlertDialog.Builder(SetSoftActivity.this).setTitle("请选择:")// 操作对话框
					.setSingleChoiceItems(choices, 2, // 默认选中保留1个月
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Index 0 dismisses the list and opens a confirm dialog; the
									// folders are deleted only if the user confirms.
									if (which == 0) {
										new AlertDialog.Builder(
												SetSoftActivity.this)
												.setMessage(
														"您确定要清空吗？清空可能会失去保存的数据。")
												.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																ImageUtils
																		.getInstance()
																		.deleteAllImg(
																				"/dorranix/images/coupon/big");
																ImageUtils
																		.getInstance()
																		.deleteAllImg(
																				"/dorranix/images/coupon/smalle");
																Toast.makeText(
																		SetSoftActivity.this,
																		"缓存已清楚",
																		Toast.LENGTH_LONG)
																		.show();
															}

														})
												.setNegativeButton("取消", null)
												.create().show();

										dialog.dismiss();
									}

									if (which == 1) {
										dialog.dismiss();
									}
									if (which == 2) {
										dialog.dismiss();
									}

								}

							}).create().show();
			break;
		case R.id.newFunctionDes:// 软件新功能说明
			Intent intent = new Intent(this, SoftwareDescriptionActivity.class);
			this.startActivity(intent);
			break;
		}

	}

	class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		 
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int id = buttonView.getId();
			if (id == R.id.picToggleButton) {
				sp.edit().putBoolean("isShow", isChecked).commit();
			}

			if (id == R.id.pushState) {
				sp.edit().putBoolean("isOpen", isChecked).commit();// 推送开启状态
				final ServiceManager serviceManager = new org.androidpn.client.ServiceManager(
						SetSoftActivity.this);
				serviceManager.setNotificationIcon(R.drawable.notification);
				// client_preferences is opened on first use and kept for later changes; a missing
				// username is sent as an empty string.
				if (sharedPrefs == null)
					sharedPrefs = SetSoftActivity.this.getSharedPreferences(
							"client_preferences", MODE_PRIVATE);
				String xmpp_username = sharedPrefs.getString(
						"XMPP_USERNAME", "");
				// Only enabling sends setNotice; disabling stops the service locally and sends no
				// request to the server.
				if (isChecked) {
					serviceManager.startService();
					// 开启推送
					Request sendRequest = new Request(PushDelegate.class,
							HttpManager.pushDelegate, "setNotice",
							new Class[] { String.class, boolean.class },
							new Object[] { xmpp_username, true },
							0);
					// The reply goes to handler, whose handleMessage only calls the base method.
					HttpManager.getInstance().sendAsynRequest(sendRequest,
							handler);

				} else {
					serviceManager.stopService();
				}

			}

			if (id == R.id.operationGudieButton) {
				handlerIntroSP.edit().putBoolean("isOpen", isChecked).commit();
			}
		}

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

}
