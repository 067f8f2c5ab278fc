package com.dorranix.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.OAuth;
import com.dorranix.background.entity.User;
import com.mobclick.android.MobclickAgent;

import weibo4android.Weibo;
import weibo4android.WeiboException;

public class LoginSinaWeiboActivity extends Activity implements View.OnClickListener {
	private WebView webView;
	private ImageButton backButton;
	private OAuth oauth;
	private int couponId;
	private String couponName;
	private ProgressDialog pDialog;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Set when LoginActivity starts this screen; it decides whether the result carries openId and
	 * nickname.
	 */
	private boolean isLogin=false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) { 
		setContentView(R.layout.loginsina_layout);
        super.onCreate(savedInstanceState);       
        
        backButton=(ImageButton)findViewById(R.id.backButton);
        backButton.setOnClickListener(this);   
        
        isLogin=getIntent().getBooleanExtra("isLogin", false);
        couponId=getIntent().getIntExtra("couponId", -1);
        couponName=getIntent().getStringExtra("couponName");
        
        webView =(WebView) findViewById(R.id.webView);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		
		// The helper is built here on the main thread, before the worker thread that uses it
		// starts.
		oauth=new OAuth("YOUR_SINA_APP_KEY","YOUR_SINA_APP_SECRET");
		pDialog=ProgressDialog.show(this, "", "正在链接...");
		new Thread(mRunnable).start();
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
	
	private Runnable mRunnable=new Runnable(){
		public void run() {
			oauth.getRequestToken(webView);
			if(pDialog.isShowing())
				pDialog.dismiss();
		}
	};
	
	class MyWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	if(url.trim().startsWith("zhiyo://success")){
        		Uri uri = Uri.parse(url);
        		String oauth_verifier = uri.getQueryParameter("oauth_verifier");
        		// Index 0 holds the access token and index 1 the token secret; null means the
        		// exchange failed, which shows a toast and closes the screen.
        		String[] strs=oauth.getAccessToken(oauth_verifier);
    			if(strs!=null){
    				sp=getSharedPreferences("SinaWeibo",MODE_PRIVATE);
            		editor=sp.edit();
            		editor.putString("token", strs[0]);
            		editor.putString("tokenSecret", strs[1]);
            		editor.putString("weiboName", "sina");
            		// A second call reads the account's screen name. On WeiboException, screenName
            		// stays null and userName is not written, but the token pair is still
            		// committed below.
            		Weibo weibo=new Weibo();
            		weibo.setToken(strs[0], strs[1]);
            		weibo.setOAuthConsumer("YOUR_SINA_APP_KEY","YOUR_SINA_APP_SECRET");
            		String screenName = null;
					try {
						screenName = weibo.getAuthenticatedUser().getName();
						Log.i("LoginSinaWeiboActivity",screenName);
						editor.putString("userName",screenName);
						User user=CommonUtils.currentUser;
						// Only a user in memory who has no username gets the screen name, so an
						// existing username is never replaced.
						if(user!=null&&user.getUsername()==null){
							user.setUsername(screenName);
						}
					} catch (WeiboException e) {
						e.printStackTrace();
					}
    				editor.commit();
        			// Coupon data takes priority over isLogin. Without it, a login caller gets
        			// openId "sina_" plus the token secret (for a secret "abc" that is "sina_abc")
        			// and the screen name, which may be null.
        			if(couponId!=-1&&couponName!=null){
    					Intent intent=new Intent(LoginSinaWeiboActivity.this,ShareWeiboActivity.class);
    					intent.putExtra("token", strs[0]);
    					intent.putExtra("tokenSecret", strs[1]);
    					intent.putExtra("couponId", couponId);
    					intent.putExtra("couponName", couponName);
    					startActivity(intent);
    				}else if(isLogin){
    					Intent it=new Intent();
    					it.putExtra("openId", "sina_"+strs[1]);
    					it.putExtra("nickname", screenName);
    					setResult(Activity.RESULT_OK,it);
    				}else{
    					setResult(Activity.RESULT_OK);
    				}
        			finish();
        			view.destroy();
    			}else{
    				Toast.makeText(LoginSinaWeiboActivity.this, R.string.loadFail, Toast.LENGTH_LONG).show();
    				finish();
    			}
    			return true;
        	}
            // Unlike the QQ screen, other URLs return false, so the WebView loads them itself.
            return false;
        }
	}
	
	@Override   
    public void onClick(View v) {  
		// Leaving outside the coupon flow still returns RESULT_OK, but with no data, which
		// LoginActivity treats as a finished sub-screen rather than a login.
		if(couponId==-1||couponName==null)
			setResult(Activity.RESULT_OK);
        finish();
    }   
   
}
