/*
 * Lets the logged-in user edit the nickname, mobile number and gender held in
 * CommonUtils.currentUser, or switch to another account. onCreate fills the form from that shared
 * user. The submit click validates the fields, writes them into the same user object and sends an
 * asynchronous "updateInfo" request through HttpManager. The handler field receives the reply on
 * the thread that created it. On success it copies the user into the "customerInfo" preferences
 * and closes the screen.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.background.delegate.UserDelegate;
import com.dorranix.background.entity.Request;
import com.dorranix.background.entity.User;
import com.dorranix.background.util.Result;
import com.mobclick.android.MobclickAgent;

import java.util.regex.Pattern;

public class UpdateUserActivity extends Activity implements View.OnClickListener{
	
	private static final int UPDATE_CODE = 20;
	private static final int LOGOUT_CODE = 19;
	private boolean isPhoneMust;//修改用户信息里的参数，判断是否手机为必填
	private ProgressDialog pDialog;
	private EditText mobileNum,nickName;
	private ImageButton backButton;
	private EditText emailAccount;//用户名
	private RadioButton maleButton,femaleButton;
	private Button logoutButton,submitButton;
	private SharedPreferences sp;
	private User currentUser;
	private SharedPreferences sharedPrefs;
	private SharedPreferences.Editor editor;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_user_layout);
		
		backButton = (ImageButton) findViewById(R.id.backButton);
		submitButton = (Button)findViewById(R.id.commiteButton);
		logoutButton = (Button)findViewById(R.id.logoutButton);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		this.emailAccount = (EditText) findViewById(R.id.userName);
		nickName = (EditText) findViewById(R.id.nickName);
		mobileNum = (EditText) findViewById(R.id.mobileNum);
		maleButton = (RadioButton)findViewById(R.id.male);
		femaleButton = (RadioButton)findViewById(R.id.female);
		// The form is filled only when someone is logged in. Gender 0 checks male and 1 checks
		// female; any other value leaves both unchecked.
		if(CommonUtils.currentUser != null) {
			currentUser = CommonUtils.currentUser;
			String userName = currentUser.getUsername();
			String nName = currentUser.getNickname();
			String mNum = currentUser.getMobile();
			int gender = currentUser.getGender();
			emailAccount.setText(userName==null?"":userName);
			emailAccount.setEnabled(false);
			emailAccount.setFocusable(false);
			nickName.setText(nName==null?"":nName);
			mobileNum.setText(mNum==null?"":mNum);
			if(gender==0) {
				maleButton.setChecked(true);
			}
			if(gender==1) {
				femaleButton.setChecked(true);
			}
		}
		// The launching intent decides whether a mobile number is required. It defaults to false
		// when the extra is absent.
		isPhoneMust = getIntent().getBooleanExtra("isPhoneMust", false);
		sp = getSharedPreferences("customerInfo", MODE_PRIVATE);
		// This single editor is created here and reused by the handler when an update succeeds.
		editor = sp.edit();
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
		switch(v.getId()) {
			case R.id.backButton:
				finish();
				break;
			case R.id.commiteButton:
				String emailString = emailAccount.getText().toString();
				String nickNameString = nickName.getText().toString();
				String mobileNumString = mobileNum.getText().toString();
				// 2 means neither radio button is checked; in that case the user's stored gender
				// is left unchanged.
				int gender = 2;
				if(emailString==null || "".equals(emailString.trim())){
					Toast.makeText(this, "用户名不能为空", Toast.LENGTH_LONG).show();
					emailAccount.requestFocus();
					return;
				}else{
					String account= emailAccount.getEditableText().toString();
					if(!(account != null && !"".equals(account) || Pattern.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*", emailString))){
						Toast.makeText(this, "用户名格式不正确，请填写邮箱", Toast.LENGTH_LONG).show();
						emailAccount.requestFocus();
						return;
					}
				}
				// An empty nickname passes. A non-empty one must be 3 to 20 characters long, so
				// "ab" is rejected while "abc" is accepted.
				if(nickNameString!=null && !"".equals(nickNameString.trim()) && (nickNameString.length()<3 || nickNameString.length()>20)){
					Toast.makeText(this, "昵称必须在6-20个字符", Toast.LENGTH_LONG).show();
					nickName.requestFocus();
					return;
				}
				// A blank mobile number is rejected only when isPhoneMust is true. A non-blank one
				// must always pass the format check.
				if("".equals(mobileNumString.trim())){
					if(isPhoneMust){
						Toast.makeText(this, "亲，获取超值优惠，手机号必填噢！", Toast.LENGTH_LONG).show();
						return;
					}
				}else{
					// The number must be exactly 11 digits, made of a two-digit prefix accepted by
					// the pattern followed by eight more digits.
					if(mobileNumString.length()!=11 || !Pattern.matches("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$", mobileNumString)){
						Toast.makeText(this, "手机号格式不正确，请输入11位数字", Toast.LENGTH_LONG).show();
						mobileNum.requestFocus();
						return;
					}
				}
				if(maleButton.isChecked()) {
					gender = 0;
				}
				if(femaleButton.isChecked()) {
					gender = 1;
				}
				// The progress dialog stays up until the handler receives the reply and dismisses
				// it.
				pDialog = ProgressDialog.show(UpdateUserActivity.this, "", "正在提交数据，请稍等...");
				// The edits go straight into the shared CommonUtils.currentUser. The success
				// handler later reads these same values back from it to save them.
				User user = CommonUtils.currentUser;
				user.setMobile(mobileNumString);
				user.setNickname(nickNameString);
				user.setUsername(emailString);
				if(gender!=2) {
					user.setGender(gender);
				}
				// The handler tells this reply apart from others by comparing msg.arg1 with
				// UPDATE_CODE.
				Request request = new Request(UserDelegate.class,HttpManager.userDelegate,"updateInfo",new Class[]{User.class}, new Object[]{user},UPDATE_CODE);
				HttpManager.getInstance().sendAsynRequest(request,handler);
				break;
			case R.id.logoutButton:
				// Nothing happens unless a user is logged in. After confirmation, LoginActivity is
				// opened and this screen is finished.
				if(CommonUtils.currentUser != null) {
					new AlertDialog.Builder(this).setMessage("您确定要切换账户吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(UpdateUserActivity.this, LoginActivity.class);
							UpdateUserActivity.this.startActivity(intent);
							UpdateUserActivity.this.finish();
						}

					}).setNegativeButton("取消", null).create().show();

				}
				break;
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies carrying any other request code are ignored, and the dialog is left as it
			// is.
			if(msg.arg1==UPDATE_CODE){
				if(pDialog!=null && pDialog.isShowing()){
					pDialog.dismiss();
				}
				switch(msg.what){
					case CommonUtils.WHAT_SUCCESS:
						Result result = (Result)msg.obj;
						// A result code of 0 means the server accepted the update; otherwise the
						// server's message is shown and the form stays open.
						if(result.getCode() == 0){
							User currentUser = CommonUtils.currentUser;
							editor.putString("userName",currentUser.getUsername());
							// The saved password is removed while autoLogin is set to true, and
							// the new profile fields are stored alongside.
							editor.remove("password");
							editor.putString("mobile", currentUser.getMobile());
							editor.putString("nickName", currentUser.getNickname());
							editor.putInt("gender", currentUser.getGender());
							editor.putBoolean("autoLogin", true);
							editor.commit();
							Toast.makeText(UpdateUserActivity.this, "恭喜您！更新成功。", Toast.LENGTH_SHORT).show();
							
							finish();
						}else{
							Toast.makeText(UpdateUserActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
						}
						break;
					case CommonUtils.WHAT_FAIL:
						// WHAT_FAIL shows a generic load-failure message. The user stays on the
						// form and can submit again.
						Toast.makeText(UpdateUserActivity.this, R.string.loadFail, Toast.LENGTH_LONG).show();
						break;
					default:
						break;
				}
			}
		}
	};
}
