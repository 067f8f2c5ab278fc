package com.dorranix.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

public class LoginQQWeiboActivity extends Activity implements View.OnClickListener {
	private WebView webView;
	private ImageButton backButton;
	private OAuthClient client;
	private OAuth oauth;
	/**
	 * -1 means no coupon; sharing needs both this id and couponName.
	 */
	private int couponId;
	private String couponName;
	private ProgressDialog pDialog;
	private SharedPreferences sp;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) { 
		setContentView(R.layout.loginsina_layout);
        super.onCreate(savedInstanceState);       
        
        backButton=(ImageButton)findViewById(R.id.backButton);
        backButton.setOnClickListener(this);   
        
        couponId=getIntent().getIntExtra("couponId", -1);
        couponName=getIntent().getStringExtra("couponName");
        
        webView =(WebView) findViewById(R.id.webView);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		
		pDialog=ProgressDialog.show(this, "", "正在链接...");
		// The token request uses the network, so it runs on a separate thread while the dialog
		// shows.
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
			// This callback URL is the prefix MyWebViewClient matches to detect that authorization
			// has finished.
			oauth = new OAuth("zhiyo://success");   
			oauth.setOauth_consumer_key("YOUR_QQ_WEIBO_CONSUMER_KEY");
			oauth.setOauth_consumer_secret("YOUR_QQ_WEIBO_CONSUMER_SECRET");          
			client= new OAuthClient();   
			try {
				oauth=client.requestToken(oauth);
				// A status of 1 is treated as failure: the dialog closes and no page is loaded.
				if(oauth.getStatus()==1){
					pDialog.dismiss();
					return;
				}	
				String oauth_token =oauth.getOauth_token();   
				String url = "http://open.t.qq.com/cgi-bin/authorize?oauth_token="+oauth_token; 		
				final Uri uri = Uri.parse(url);	
				// loadUrl is posted back to the WebView's own thread, because the WebView must not
				// be driven from this worker thread.
				webView.post(new Runnable(){
					public void run() {
						webView.loadUrl(uri.toString());
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after a page load has been posted or after an exception, so the dialog
			// always closes.
			if(pDialog.isShowing())
				pDialog.dismiss();
		}
	};
	
	class MyWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	if(url.trim().startsWith("zhiyo://success")){
        		Uri uri = Uri.parse(url);
        		String oauth_verifier = uri.getQueryParameter("oauth_verifier");
        		oauth.setOauth_verifier(oauth_verifier);
        		try {
        			oauth=client.accessToken(oauth);
        			sp=getSharedPreferences("QQWeibo",MODE_PRIVATE);
            		SharedPreferences.Editor editor=sp.edit();
            		editor.putString("token",oauth.getOauth_token());
    				editor.putString("tokenSecret", oauth.getOauth_token_secret());
    				editor.putString("weiboName", "qq");
    				editor.commit();
    				// Sharing starts only when both coupon values were passed in; otherwise the
    				// screen just closes after saving.
    				if(couponId!=-1&&couponName!=null){
    					Intent intent=new Intent(LoginQQWeiboActivity.this,ShareQWeiboActivity.class);
    					intent.putExtra("token", oauth.getOauth_token());
    					intent.putExtra("tokenSecret", oauth.getOauth_token_secret());
    					intent.putExtra("couponId", couponId);
    					intent.putExtra("couponName", couponName);
    					startActivity(intent);
    				}
    				finish();
    				view.destroy();
    				return true;
    			} catch (Exception e) {
    				e.printStackTrace();
    				Toast.makeText(LoginQQWeiboActivity.this, R.string.loadFail, Toast.LENGTH_LONG).show();
    				finish();
    				return true;
    			}
        	}
        	// Every other URL is loaded in this same WebView, and returning true stops the WebView
        	// from loading it a second time.
        	view.loadUrl(url);
            return true;
        }
	}
	
	@Override   
    public void onClick(View v) {   
        finish();
    }   
   
}
