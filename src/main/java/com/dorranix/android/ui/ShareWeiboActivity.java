/*
 * Lets the user edit a share text, prefilled from the couponName extra, and posts it to a weibo
 * service with the token pair from the intent. A click disables the button, shows a progress
 * dialog and runs send on a new thread. That thread reports success or failure to a UI-thread
 * handler, which dismisses the dialog, shows a toast and finishes the activity. Subclasses
 * override only send to post to another service.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.WeiboUtils;
import com.mobclick.android.MobclickAgent;

/**
 * 分享到新浪微博：编辑内容后连同商家图片一起发送
 */
public class ShareWeiboActivity extends Activity implements View.OnClickListener {

	protected String token, tokenSecret;
	/** 商家ID，用于取商家图片 */
	protected int shopId;
	private EditText weiboStatus;
	private Button postWeiboButton;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareweibo_layout);
		token = getIntent().getStringExtra("token");
		tokenSecret = getIntent().getStringExtra("tokenSecret");
		// The value comes from the couponId extra, and defaults to 0 when that extra is absent.
		shopId = getIntent().getIntExtra("couponId", 0);
		weiboStatus = (EditText) findViewById(R.id.weiboStatus);
		weiboStatus.setText(getIntent().getStringExtra("couponName"));
		postWeiboButton = (Button) findViewById(R.id.postWeiboButton);
		postWeiboButton.setOnClickListener(this);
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
		final String text = weiboStatus.getText().toString();
		// The button is disabled before the thread starts, so a second tap cannot post twice. It
		// is never enabled again, because every reply finishes the activity.
		postWeiboButton.setEnabled(false);
		pDialog = ProgressDialog.show(this, "", "正在发送...");
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(send(text) ? CommonUtils.WHAT_SUCCESS : CommonUtils.WHAT_FAIL);
			}
		}.start();
	}

	/** 在后台线程中调用 */
	protected boolean send(String text) {
		return WeiboUtils.sendSINAweibo(shopId, token, tokenSecret, text);
	}

	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there and
	 * may touch views. The worker thread only sends it a message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			if (msg.what == CommonUtils.WHAT_SUCCESS) {
				Toast.makeText(ShareWeiboActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ShareWeiboActivity.this, "分享失败，请稍候再试...", Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	};
}
