/*
 * Collects and checks sign-up details, sends a register request through HttpManager, and stores
 * the returned account locally. onClick handles three views. Back simply finishes. Submit
 * validates fields in order and stops at the first failure with a toast and focus on that field.
 * The area row shows a dialog listing child areas. ItemClickListener keeps the chosen Area in the
 * area field, which submit reads. The server reply is delivered to handler, which on success
 * writes the user and token to the customerInfo preferences and finishes.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorranix.android.util.AreaUtils;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.background.delegate.UserDelegate;
import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.Request;
import com.dorranix.background.entity.User;
import com.dorranix.background.util.Result;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private ImageButton backButton;
	private Button submitButton;
	private EditText emailAccount, passwordText, nickName, mobileNum;
	private View moreInfo, areaView;
	private RadioButton maleButton, femaleButton;
	private ProgressDialog pDialog;
	private TextView areaValue;
	private SharedPreferences sp;
	/**
	 * Null until an item is picked in the area dialog; submit then falls back to the top-level
	 * Area returned by AreaUtils.query.
	 */
	private Area area;
	/**
	 * Opened once in onCreate and reused by handler for the success write.
	 */
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.register_layout);
		super.onCreate(savedInstanceState);
		backButton = (ImageButton) findViewById(R.id.backButton);
		submitButton = (Button) findViewById(R.id.submitButton);

		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		emailAccount = (EditText) findViewById(R.id.userName);
		passwordText = (EditText) findViewById(R.id.password);
		nickName = (EditText) findViewById(R.id.nickName);
		mobileNum = (EditText) findViewById(R.id.mobileNum);
		moreInfo = findViewById(R.id.moreInfo);
		areaView = findViewById(R.id.area);
		areaValue = (TextView) findViewById(R.id.areaValue);

		moreInfo.setOnClickListener(this);
		areaView.setOnClickListener(this);
		maleButton = (RadioButton) findViewById(R.id.male);
		femaleButton = (RadioButton) findViewById(R.id.female);
		sp = getSharedPreferences("customerInfo", Context.MODE_PRIVATE);
		editor = sp.edit();

	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.submitButton:
			String emailValue = emailAccount.getText().toString();
			String passwordValue = passwordText.getText().toString();
			String nickNameValue = nickName.getText().toString();
			String mobileNumValue = mobileNum.getText().toString();
			// 2 means no gender chosen; it becomes 0 for male or 1 for female and is sent only
			// when changed.
			int sex = 2;
			if (emailValue == null || "".equals(emailValue.trim())) {
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_LONG).show();
				emailAccount.requestFocus();
				return;
			} else {
				String regexp = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
				if (!Pattern.matches(regexp, emailValue)) {
					Toast.makeText(this, "用户名格式不正确，请填写邮箱",
							Toast.LENGTH_LONG).show();
					emailAccount.requestFocus();
					return;
				}
			}

			// Whitespace-only input is rejected as empty first; the length test then counts
			// untrimmed characters, so spaces count toward the 6 to 20 limit.
			if (passwordValue == null || "".equals(passwordValue.trim())) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
				passwordText.requestFocus();
				return;
			} else if (passwordValue.length() < 6
					|| passwordValue.length() > 20) {
				Toast.makeText(this, "密码必须在6-20个字符", Toast.LENGTH_LONG)
						.show();
				passwordText.requestFocus();
				return;
			}
			// Nickname is optional: empty or blank skips the check, otherwise it must be 3 to 20
			// characters.
			if (nickNameValue == null || "".equals(nickNameValue.trim())) {

			} else if (nickNameValue.length() < 3
					|| nickNameValue.length() > 20) {
				Toast.makeText(this, "昵称必须在6-20个字符", Toast.LENGTH_LONG).show();
				nickName.requestFocus();
				return;
			}
			// Mobile is optional too; when given it must be 11 digits starting with 13, 14, 15
			// (but not 154), 17 or 18, so 13812345678 passes and 15412345678 fails.
			if (mobileNumValue == null || "".equals(mobileNumValue.trim())) {

			} else {
				if (mobileNumValue.length() != 11
						|| !Pattern
								.matches(
										"^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$",
										mobileNumValue)) {
					Toast.makeText(this, "手机号格式不正确，请输入11位数字",
							Toast.LENGTH_LONG).show();
					mobileNum.requestFocus();
					return;
				}
			}
			if (maleButton.isChecked()) {
				sex = 0;
			}
			// Checked after male, so if both report checked the value ends as 1.
			if (femaleButton.isChecked()) {
				sex = 1;
			}

			// Shown before the request is sent; handler dismisses it on any reply.
			pDialog = ProgressDialog.show(this, "", "正在提交数据，请稍等...");

			User user = new User();
			user.setMobile(mobileNumValue);
			user.setNickname(nickNameValue);
			user.setPassword(passwordValue);
			user.setUsername(emailValue);
			if (sex != 2) {
				user.setGender(sex);
			}
			if (area == null) {
				area = AreaUtils.query(this);
			}
			// Without a selection this uses the id of the Area from AreaUtils.query, the parent of
			// the entries offered in the dialog.
			user.setArea_id(area.getId());

			// Names the UserDelegate method register with a single User argument; the reply
			// reaches handler asynchronously.
			Request request = new Request(UserDelegate.class,
					HttpManager.userDelegate, "register",
					new Class[] { User.class }, new Object[] { user },
					0);
			HttpManager.getInstance().sendAsynRequest(request, handler);
			break;
		case R.id.area:
			ListView list = (ListView) LayoutInflater.from(this).inflate(
					R.layout.listview, null);
			list.setBackgroundColor(Color.BLACK);
			List<Map<String, String>> data = new ArrayList<Map<String, String>>();

			// Only the children of the queried area are listed; their order must match what
			// ItemClickListener reads back by position.
			List<Area> areaList = AreaUtils.query(this).getChildren();
			for (Area a : areaList) {
				Map<String, String> m = new HashMap<String, String>();
				m.put("area", a.getName());
				data.add(m);
			}
			SimpleAdapter adapter = new SimpleAdapter(this, data,
					android.R.layout.simple_list_item_1, new String[] { "area" },
					new int[] { android.R.id.text1 });
			list.setAdapter(adapter);
			// Created before the listener so the listener can dismiss it once an item is chosen.
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			list.setOnItemClickListener(new ItemClickListener(this, dialog,
					areaValue));
			dialog.setTitle("地区列表");
			dialog.setView(list);
			dialog.show();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Maps a tapped row back to an Area and writes the row text into the area label; the
	 * activity's area field then feeds submit.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{
		Context context;
		AlertDialog dialog;
		TextView textView;
		ItemClickListener(Context context, AlertDialog dialog, TextView textView){
			this.context = context;
			this.dialog = dialog;
			this.textView = textView;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			TextView v = (TextView)view;
			textView.setText(v.getText());
			// Queries the area tree again and indexes its children by row position, relying on the
			// same order as the list built in onClick.
			area = AreaUtils.query(context).getChildren().get(position);
		}
		
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed first for every message, so the progress dialog never outlives the
			// request.
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			Result result = null;
			switch (msg.what) {
			case CommonUtils.WHAT_SUCCESS:
				result = (Result) msg.obj;
				// Code 0 marks success; any other code shows the server's message and keeps the
				// form open for correction.
				if (result.getCode() == 0) {
					User user = (User)result.getAttributes().get("user");
					String token = user.getIz_key();
					// The returned iz_key becomes the shared HttpManager token and the user
					// becomes CommonUtils.currentUser, so later requests run as this account.
					HttpManager.token = token;
					CommonUtils.currentUser = user;
					editor.putString("token", token);
					editor.putString("userName", user.getUsername());
					// Any saved password is dropped and autoLogin set, so only the token remains
					// stored for this account.
					editor.remove("password");
					editor.putBoolean("autoLogin", true);
					editor.putString("nickName", user.getNickname());
					editor.putString("mobile", user.getMobile());
					editor.putInt("gender", user.getGender());
					editor.putInt("id", user.getId());
					editor.commit();
					Toast.makeText(RegisterActivity.this, "恭喜您！注册成功。",
							Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(RegisterActivity.this, result.getMsg(),
							Toast.LENGTH_LONG).show();
				}
				break;
			// A failed request shows a generic load-failure message and leaves the form open.
			case CommonUtils.WHAT_FAIL:
				Toast.makeText(RegisterActivity.this, R.string.loadFail,
						Toast.LENGTH_LONG).show();
				break;
			}

		}
	};

}
