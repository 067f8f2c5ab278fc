/*
 * Form screen that sends a shop name, contact and address to the server as a Feedback, through the
 * interactive delegate's makeInterest call. onClick checks the fields in order and stops at the
 * first problem, showing a toast and focusing that field. A valid form shows a blocking progress
 * dialog and sends the request asynchronously. The handler dismisses the dialog, then finishes the
 * screen on result code 0 or shows the server's message otherwise.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.background.delegate.InteractiveDelegate;
import com.dorranix.background.entity.Feedback;
import com.dorranix.background.entity.Request;
import com.dorranix.background.util.Result;
import com.mobclick.android.MobclickAgent;

import java.util.regex.Pattern;

public class BusinessActivity extends Activity implements OnClickListener { 
	private ImageButton backButton;
	private Button submitButton;
	private EditText shopNameText;
	private EditText contactText;
	private EditText shopAddressText;
	private ProgressDialog pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_layout);
		backButton = (ImageButton) this.findViewById(R.id.backButton);
		submitButton = (Button) this.findViewById(R.id.submitButton);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		shopNameText = (EditText) this.findViewById(R.id.shopName);
		contactText = (EditText) this.findViewById(R.id.contact);
		shopAddressText = (EditText) this.findViewById(R.id.shopAddress);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.backButton :
			finish();
			break;
		case R.id.submitButton :
			String shopNameValue = shopNameText.getText().toString();
			String contactValue = contactText.getText().toString();
			String shopAddressValue = shopAddressText.getText().toString();
			// A name of only whitespace counts as empty. The address is not checked at all.
			if(shopNameValue==null || "".equals(shopNameValue.trim())) {
				Toast.makeText(BusinessActivity.this, "商户名不能为空", Toast.LENGTH_LONG).show();
				shopNameText.requestFocus();
				return;
			} 
			if(contactValue==null || "".equals(contactValue.trim())) {
				Toast.makeText(BusinessActivity.this, "联系方式不能为空", Toast.LENGTH_LONG).show();
				contactText.requestFocus();
				return;
			} else {
				// Pattern.matches needs the whole string to match. The phone pattern accepts 11
				// digits, or 7 or 8 digits with an optional 3- or 4-digit prefix and hyphen, then
				// an optional hyphen and 1 to 4 more digits. For example, 010-12345678 matches the
				// prefixed form.
				String phone = "((\\d{11})|^(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$";
				String email="\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
				// The contact is rejected only when it fits neither the phone pattern nor the
				// email pattern.
				if(!Pattern.matches(phone, contactValue)&&!Pattern.matches(email, contactValue)) {
					Toast.makeText(BusinessActivity.this, "联系方式格式不正确，请填写电话或者邮箱", Toast.LENGTH_LONG).show();
					contactText.requestFocus();
					return;
				}
			}
			Feedback feedback = new Feedback();
			feedback.setShop_name(shopNameValue);
			feedback.setContact(contactValue);
			feedback.setAddress(shopAddressValue);	
			// The dialog stays up until the handler runs, which dismisses it for both success and
			// failure.
			pDialog = ProgressDialog.show(this, "", "正在提交数据，请稍等...");
			Request request = new Request(InteractiveDelegate.class, HttpManager.interactiveDelegate, "makeInterest", 
					new Class[] { Feedback.class}, new Object[] {feedback}, 0);
			HttpManager.getInstance().sendAsynRequest(request, handler);
			break;
		}
	}
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(pDialog!=null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			switch (msg.what) {
			case CommonUtils.WHAT_SUCCESS:
				Result result = (Result)msg.obj;
				// Code 0 counts as success. Any other code shows the message carried in the
				// Result.
				if(result.getCode()==0) {
					Toast.makeText(BusinessActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(BusinessActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
				}
				break;
			case CommonUtils.WHAT_FAIL:
				Toast.makeText(BusinessActivity.this, R.string.loadFail, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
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
}
