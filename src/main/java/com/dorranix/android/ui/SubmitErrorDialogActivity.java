/*
 * Lets the user send a free-text error report about one shop, whose id comes from the launching
 * intent. The text, shop id and current user id go into a Feedback that HttpManager sends
 * asynchronously while a progress dialog is shown. The handler takes the response on the main
 * thread: success thanks the user and closes the screen, and failure shows a message but leaves
 * the text in place so it can be submitted again.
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
import com.dorranix.android.util.HttpManager;
import com.dorranix.background.delegate.InteractiveDelegate;
import com.dorranix.background.entity.Feedback;
import com.dorranix.background.entity.Request;
import com.mobclick.android.MobclickAgent;

public class SubmitErrorDialogActivity extends Activity implements
		View.OnClickListener {
	
	private Button submitButton ;
	private Button cancelButton ;
	private EditText commentText ;
	private ProgressDialog pDialog ;
	/**
	 * Read from the "shopId" extra; -1 when the intent has none, and sent as is.
	 */
	private int shopId ;
	/**
	 * Created on the main thread, so the response is handled there. It dismisses the dialog for
	 * any message; a what other than success or failure only does that.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message message){
			super.handleMessage(message);
			if(pDialog != null && pDialog.isShowing())
			{
				pDialog.dismiss() ;
			}
			switch(message.what){
				case CommonUtils.WHAT_SUCCESS:
					Toast.makeText(SubmitErrorDialogActivity.this, "提交成功，谢谢您的报错，我们会及时处理！", Toast.LENGTH_LONG).show() ;
					SubmitErrorDialogActivity.this.finish() ;
					break ;
				case CommonUtils.WHAT_FAIL:
					Toast.makeText(SubmitErrorDialogActivity.this, R.string.loadFail, Toast.LENGTH_LONG).show() ;
					break ;
			}
		}
	} ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		this.setContentView(R.layout.error_dialog_layout) ;
		
		// 店铺ID
		
		shopId = this.getIntent().getIntExtra("shopId", -1) ;
		this.submitButton = (Button) this.findViewById(R.id.submitButton) ;
		this.cancelButton = (Button) this.findViewById(R.id.cancelButton) ;
		this.submitButton.setOnClickListener(this) ;
		this.cancelButton.setOnClickListener(this) ;
		this.commentText = (EditText) this.findViewById(R.id.commentText) ;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.submitButton :
				
				String content = this.commentText.getText().toString().trim() ;
				// The input is trimmed, so whitespace-only text is rejected here before any
				// request is built.
				if("".equals(content))
				{
					Toast.makeText(this, "报错内容不能为空", Toast.LENGTH_LONG).show() ;
					break ;
				}
				
				Feedback feedback = new Feedback() ;
				feedback.setContent(content) ;
				feedback.setShop_id(shopId) ;
				// Expects a signed-in user in CommonUtils.currentUser; its id is read directly.
				feedback.setUser_id(CommonUtils.currentUser.getId()) ;
				feedback.setType(7) ;
				
				// The dialog is assigned before sending, so the handler can find and dismiss it
				// whatever the response.
				pDialog = ProgressDialog.show(this, "", "正在提交数据,请稍等...") ;
				// Calls makeError on the interactive delegate with the feedback as its only
				// Feedback argument.
				Request request = new Request(InteractiveDelegate.class,HttpManager.interactiveDelegate,"makeError",new Class[]{Feedback.class},new Object[]{feedback},0) ;
				HttpManager.getInstance().sendAsynRequest(request, handler) ;
			
				break ;
			case R.id.cancelButton :
				this.finish() ;
				break ;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume() ;
		MobclickAgent.onResume(this) ;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this) ;
	}
}
