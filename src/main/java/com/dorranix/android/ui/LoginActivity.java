/*
 * Signs a user in, either with an account and password or with an openId and nickname returned by
 * the QQ or Sina Weibo screens, by sending an asynchronous "login" or "thirdPartLogin" request
 * through HttpManager. The single handler receives every reply, saves the returned user and token
 * to the "customerInfo" preferences and to HttpManager.token and CommonUtils.currentUser, and then
 * either returns RESULT_OK to the caller or opens the screen named by the "destActivity" extra.
 * The handler writes through the editor opened in onCreate, so onCreate must run before any reply
 * arrives.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.background.delegate.UserDelegate;
import com.dorranix.background.entity.Request;
import com.dorranix.background.entity.User;
import com.dorranix.background.util.Result;
import com.mobclick.android.MobclickAgent;

public class LoginActivity extends Activity implements View.OnClickListener{
	private ImageButton backButton;
	private ImageButton sinaLoginButton;
	private ImageButton qqLoginButton;
	private Button loginButton;
	private Button registerButton;
	
	private EditText accountText;
	private EditText passwordText;
	
	private ProgressDialog pDialog;
	
	private String account,pw;
	private Intent destIntent;
	/**
	 * Stays null when there is no "destActivity" extra or the class cannot be loaded; null means a
	 * successful login returns RESULT_OK instead of starting a new screen.
	 */
	private Class destActivity;
	
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	/**
	 * The dialog is closed before the switch, so it goes away on success, on failure and for any
	 * other message type.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(pDialog!=null&&pDialog.isShowing()){
				pDialog.dismiss();
			}
			switch(msg.what){
			case CommonUtils.WHAT_SUCCESS:
				Result result=(Result)msg.obj;
				// Code 0 means the server accepted the login; any other code shows the message
				// from the Result and leaves this screen open.
				if(result.getCode()==0){
					User currentUser=(User)result.getAttributes().get("user");
					String token=currentUser.getIz_key();
					//保存用户信息至缓存
					editor.putString("token", token);
					// The nickname is also copied onto the User object, so later readers of
					// CommonUtils.currentUser see a non-null username.
					if(currentUser.getUsername()==null){//非注册用户使用昵称作为用户名写入缓存
						editor.putString("userName",currentUser.getNickname());
						currentUser.setUsername(currentUser.getNickname());
					}else{
						editor.putString("userName",currentUser.getUsername());
					}
					// The stored password is removed and only the token is kept, with autoLogin
					// set to true.
					editor.remove("password");
					editor.putBoolean("autoLogin", true);
					editor.putString("nickName",currentUser.getNickname());
					editor.putString("mobile",currentUser.getMobile());
					editor.putInt("gender",currentUser.getGender());
					editor.putInt("id",currentUser.getId());
					editor.commit();
					// The globals are set only after commit, so the preferences and the in-memory
					// session agree.
					HttpManager.token=token;
					CommonUtils.currentUser=currentUser;
					if(destActivity==null){
						setResult(RESULT_OK);
					}else{
						// Starting the target and then finishing keeps the login screen off the
						// back stack.
						Intent intent=new Intent(LoginActivity.this,destActivity);
						startActivity(intent);
					}
					finish();
				}else{
					Toast.makeText(LoginActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
				}
				break;
			case CommonUtils.WHAT_FAIL:
				// WHAT_FAIL means the request itself failed, as opposed to being rejected, so a
				// generic load-failure text is shown.
				Toast.makeText(LoginActivity.this,R.string.loadFail, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login_layout);
        super.onCreate(savedInstanceState);    
        
        destIntent=getIntent();

		try {
			// The class is loaded by name; if loading fails, the exception is only printed and
			// destActivity stays null.
			String className=destIntent.getStringExtra("destActivity");
			if(className!=null){
				destActivity = getClassLoader().loadClass(className);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        loginButton=(Button)findViewById(R.id.loginButton);
        registerButton=(Button)findViewById(R.id.registerButton);
        backButton=(ImageButton)findViewById(R.id.backButton);
        sinaLoginButton=(ImageButton)findViewById(R.id.sinaLoginButton);
        qqLoginButton=(ImageButton)findViewById(R.id.qqLoginButton);
        accountText=(EditText)findViewById(R.id.account);
        passwordText=(EditText)findViewById(R.id.password);
        
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sinaLoginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        
        // The editor is opened once here and reused by the handler for every later save.
        sp=getSharedPreferences("customerInfo",MODE_PRIVATE);
    	editor=sp.edit();
        // Fills the form from the user already held in memory, if there is one.
        User user=CommonUtils.currentUser;
        if(user!=null){
        	//非注册用户使用昵称作为用户名
        	if(user.getUsername()!=null)
        		accountText.setText(user.getUsername());
        	else
        		accountText.setText(user.getNickname());
        	passwordText.setText(user.getPassword());
        }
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
		switch(v.getId()){
		case R.id.backButton:
			finish();
			break;
		case R.id.loginButton:
			account=accountText.getText().toString().trim();
			pw = passwordText.getText().toString().trim();
			// Both fields are trimmed first, so an input of only spaces becomes "" and shows the
			// alert without sending any request.
			if("".equals(account)||"".equals(pw)){
				new AlertDialog.Builder(this)
				.setMessage("账号或密码不能为空")
				.setPositiveButton("确定", null)
				.create().show();
				return;
			}
			pDialog=ProgressDialog.show(LoginActivity.this, "", "正在验证，请稍等...");
			// Asks HttpManager to call UserDelegate's "login" method with its (String, String)
			// signature and these two values; the reply reaches the handler above.
			Request request=new Request(UserDelegate.class,HttpManager.userDelegate,"login",new Class[]{String.class,String.class},new Object[]{account,pw},0);
			HttpManager.getInstance().sendAsynRequest(request,handler);
			break;
		case R.id.registerButton:
			Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
			// The register, QQ and Sina screens all share one request code, so onActivityResult
			// handles them together; QQ and Sina also get isLogin so they return login data.
			startActivityForResult(intent, CommonUtils.REQUEST_CODE);
			break;
		case R.id.qqLoginButton:
			intent=new Intent(LoginActivity.this,QQAuthActivity.class);
			intent.putExtra("isLogin", true);
			startActivityForResult(intent, CommonUtils.REQUEST_CODE);
			break;
		case R.id.sinaLoginButton:
			intent=new Intent(LoginActivity.this,LoginSinaWeiboActivity.class);
			intent.putExtra("isLogin", true);
			startActivityForResult(intent, CommonUtils.REQUEST_CODE);
			break;
		}
	}
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        //得到新Activity 关闭后返回的数据  
		if(requestCode==CommonUtils.REQUEST_CODE){
	        // A result other than RESULT_OK is only logged, and the login screen stays open.
	        if(resultCode==Activity.RESULT_OK){
	        	if(data!=null){
	        		String openId=data.getStringExtra("openId");
	        		String nickname=data.getStringExtra("nickname");
	        		// Both values are needed for thirdPartLogin. If either is missing, the screen
	        		// just finishes; for example, when the Sina screen could not read a screen
	        		// name, its nickname is null.
	        		if(openId!=null&&nickname!=null){
	        			pDialog=ProgressDialog.show(LoginActivity.this, "", "正在验证，请稍等...");
	        			Request request=new Request(UserDelegate.class,HttpManager.userDelegate,"thirdPartLogin",new Class[]{String.class,String.class},new Object[]{openId,nickname},0);
	        			HttpManager.getInstance().sendAsynRequest(request,handler);
	        		}else{
	        			finish();
	        		}
	        	}else if(destActivity==null){//若该Activity由stack中某个activity调用，将结果返回给该Acitvity
	        		setResult(Activity.RESULT_OK);
	        		finish();
	        	}else{
	        		finish();
	        	}
	        }else{
	        	Log.i("LoginActivity","out");
	        }
		}
     }
}
