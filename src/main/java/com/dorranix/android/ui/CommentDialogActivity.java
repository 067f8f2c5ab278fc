/*
 * Collects comment text and an optional support or oppose choice for the shop id passed in the
 * launching intent, then sends the comment asynchronously and hands the saved comment back to the
 * caller. A submit click builds the Comment, shows a progress dialog and queues the request. The
 * handler field receives the reply, closes that dialog, and on success sets the activity result
 * and finishes. Analytics calls bracket resume and pause.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.background.delegate.InteractiveDelegate;
import com.dorranix.background.entity.Comment;
import com.dorranix.background.entity.Request;
import com.dorranix.background.util.Result;
import com.mobclick.android.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 评论对话框Activity
 * 
 */
public class CommentDialogActivity extends Activity implements View.OnClickListener {
	private Button submitButton;
	private Button cancelButton;
	private EditText commentText;
	private RadioButton supportButton;
	private RadioButton nonsupportButton;
	/**
	 * Falls back to -1 when the intent has no "shopId" extra, and that value is sent unchanged.
	 */
	private int shopId;
	/**
	 * Created on each submit and dismissed by the handler when the reply arrives.
	 */
	private ProgressDialog pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_dialog_layout);
		shopId = getIntent().getIntExtra("shopId", -1);
        supportButton = (RadioButton) findViewById(R.id.supportButton);
        nonsupportButton = (RadioButton) findViewById(R.id.nonsupportButton);
		submitButton = (Button)findViewById(R.id.submitButton);
		cancelButton = (Button)findViewById(R.id.cancelButton);
		supportButton.setOnClickListener(this);
		nonsupportButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		commentText = (EditText) findViewById(R.id.commentText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitButton:
			// Trimming makes whitespace-only input count as empty, so it is rejected like blank
			// input.
			String commentStr = commentText.getText().toString().trim();
			if("".equals(commentStr)){
				Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_LONG).show();
			}else{
				Comment c = new Comment();
				c.setContent(commentStr);
				c.setShop_id(shopId);
				c.setUser_id(CommonUtils.currentUser.getId());
				// Praise is set only for a checked radio button; with neither checked, setPraise
				// is never called.
				if(supportButton.isChecked()){
					c.setPraise(true);
				}
				if(nonsupportButton.isChecked()){
					c.setPraise(false);
				}
				pDialog = ProgressDialog.show(this,"","正在提交数据,请稍等...");
				// Asks the delegate to run makeComment with the single Comment argument; the reply
				// is posted to handler.
				Request request = new Request(InteractiveDelegate.class,HttpManager.interactiveDelegate, "makeComment",
						new Class[]{Comment.class},new Object[]{c},0);
				HttpManager.getInstance().sendAsynRequest(request, handler);
			}
			break;
		case R.id.cancelButton:
			// 回复取消，销毁Activity
			this.finish();
			break;
		default:
			break;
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

	/**
	 * Created during construction with no looper argument, so it binds to the constructing
	 * thread's looper and runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 提交之后，dialog消失
			if(pDialog!=null && pDialog.isShowing()){
				pDialog.dismiss();
			}
			switch (msg.what) {
			// 提交成功
			case CommonUtils.WHAT_SUCCESS:
				Object obj = msg.obj;
				// A success reply with a null payload leaves the activity open and sets no result.
				if (obj != null) {
					Result commentResult = (Result) obj;
					Comment comment = (Comment) commentResult.getAttribute("comment");
					String commentContent = comment.getContent();
					Date commentDate = comment.getCreate_time();
					// Formats to minute precision with a 24-hour clock.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String commentTime = df.format(commentDate);
					String userName = comment.getUser_name();
					// Name fallback order: the saved comment's user name, then the current user's
					// username, then the guest label.
					if(userName==null){
						userName=CommonUtils.currentUser.getUsername();
					}
					userName = userName==null ? "游客" : userName; 
					Intent intent = new Intent();
					intent.putExtra("userName", userName);
					intent.putExtra("commentContent", commentContent);
					intent.putExtra("commentTime", commentTime);
					Toast.makeText(CommentDialogActivity.this, "提交成功，谢谢您的评论！",Toast.LENGTH_LONG).show();
					// The result is set before finish so the caller receives RESULT_OK with these
					// extras.
					setResult(Activity.RESULT_OK, intent);
					CommentDialogActivity.this.finish();
				}
				break;
			case CommonUtils.WHAT_FAIL:
				// On failure the activity stays open with the text kept, so the user can submit
				// again.
				Toast.makeText(CommentDialogActivity.this,
						R.string.loadFail, Toast.LENGTH_LONG)
						.show();
				break;

			default:
				break;
			}

		}
	};
}
