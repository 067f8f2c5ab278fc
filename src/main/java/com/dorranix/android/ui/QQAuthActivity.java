/*
 * Runs a QQ OAuth implicit login inside a WebView and hands the resulting identity back to the
 * activity that started it. onCreate loads the authorize page, and the WebViewClient watches for
 * the redirect to the custom scheme and pulls the access token out of it. It then chains two
 * TencentOpenAPI calls: openid first, and userInfo once the OpenId arrives. The token and openId
 * fields carry values between those callbacks, and the last step saves nickname, token and openId
 * to the QQLogin preferences and finishes with RESULT_OK plus extras. Every failure path just
 * finishes without setting a result.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dorranix.android.util.CommonUtils;
import com.dorranix.background.entity.User;
import com.mobclick.android.MobclickAgent;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;
import com.tencent.tauth.http.TDebug;

public class QQAuthActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "QQAuthActivity";  
  private  WebView webView;  
  private ImageButton backButton;
  /**
   * Filled when the redirect yields a token, then read inside the userInfo callback and when
   * saving preferences.
   */
  private String maccess_token;  
  /**
   * Set on the UI thread from the openid result before userInfo is requested; the qq_ prefix is
   * added only in the returned extras.
   */
  private String openId;  
  /**
   * response_type=token asks for the token in the redirect fragment rather than a code, which is
   * why the redirect handler rewrites '#'.
   */
  private String accesstoken_url = "https://graph.qq.com/oauth2.0/authorize?response_type=token&client_id=YOUR_QQ_APP_ID&redirect_uri=dorranix://auth.qq.com&display=mobile";  
  private SharedPreferences sp = null;  
  private boolean isLogin = false;
  

  @Override  
  protected void onCreate(Bundle savedInstanceState) {  
    super.onCreate(savedInstanceState);  
    setContentView(R.layout.qqoauth_layout);  
    sp = getSharedPreferences("QQLogin", MODE_PRIVATE);  
    isLogin = getIntent().getBooleanExtra("isLogin", false);
    backButton = (ImageButton) findViewById(R.id.backButton);
    backButton.setOnClickListener(this);
    webView = (WebView) findViewById(R.id.webView);
    
    webView.getSettings().setJavaScriptEnabled(true);  
    webView.getSettings().setBuiltInZoomControls(true); 
    webView.setWebViewClient(new WebViewClient() {  
  
      @Override  
      public boolean shouldOverrideUrlLoading(WebView view, String url) {  
        // Only the redirect target is handled here; any other URL falls through to being loaded in
        // this same WebView.
        if (url.trim().startsWith("dorranix://auth.qq.com")) {  
          String queryUrl = url.replaceAll("#", "?");  
          Uri uri = Uri.parse(queryUrl);  
          final String access_token = uri.getQueryParameter("access_token");  
          if (access_token != null) {  
            maccess_token = access_token;  
            // Callbacks may arrive off the main thread, so each success hops back with
            // runOnUiThread before touching fields or starting the next request.
            TencentOpenAPI.openid(access_token, new Callback() {  
  
              @Override  
              public void onSuccess(final Object obj) {  
                runOnUiThread(new Runnable() {  
  
                  @Override  
                  public void run() {  
                    openId = ((OpenId) obj).getOpenId();  
                    TencentOpenAPI.userInfo(maccess_token, "YOUR_QQ_APP_ID", openId, new Callback() {  
  
                      @Override  
                      public void onSuccess(Object info) {  
                        UserInfo userInfo = (UserInfo) info;  
                        SharedPreferences.Editor editor = sp.edit();  
                        editor.putString("qq_nickName", userInfo.getNickName());  
                        editor.putString("qq_accesstoken", maccess_token);  
                        editor.putString("qq_openId", openId);  
                        // commit writes synchronously, so the preferences are stored before the
                        // activity finishes.
                        editor.commit();  
                        // A user object already held in CommonUtils, if any, takes the QQ nickname
                        // as its username.
                        User user = CommonUtils.currentUser;
                        if(user!=null){
                        	user.setUsername(userInfo.getNickName());
                        } 
                        Intent data = new Intent();
                        data.putExtra("openId", "qq_"+openId);
                        data.putExtra("nickname", userInfo.getNickName());
                        setResult(RESULT_OK, data);
                        finish();
                      }  
  
                      @Override  
                      public void onFail(int ret, String msg) {  
                        // No result is set here, so the caller receives RESULT_CANCELED.
                        finish();
                      }  
                    });  
                  }  
                });  
  
              }  
  
              @Override  
              public void onFail(int ret, final String msg) {  
                runOnUiThread(new Runnable() {  
  
                  @Override  
                  public void run() {  
                    TDebug.msg(msg, getApplicationContext());  
                    finish();
                  }  
                });  
              }  
            });  
          } else {
            // A redirect without access_token, such as a denied login, ends the activity with no
            // result.
            finish();
          }
          view.destroy();  
        } else {  
          if (view != null) {  
            view.loadUrl(url);  
          }  
        }  
        // Always true: the WebView never navigates on its own, because non-redirect URLs are
        // loaded explicitly above.
        return true;  
      }  
  
      @Override  
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
        handler.cancel(); // 证书无效时取消加载   
      }  
    });  
    webView.loadUrl(accesstoken_url);  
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
	// Back reports RESULT_OK but with no extras, so no openId or nickname reaches the caller.
	setResult(RESULT_OK);
	finish();
}
  
}
