/*
 * Shows a web page passed in the launching intent inside a WebView, with the current user's key
 * added as a query parameter. Links with special schemes clicked in the page become native
 * actions. MyWebViewClient catches every navigation: share: links open a chooser for two weibo
 * services or SMS, tel: links ask before calling, and jump: links go to jump. jump either starts
 * another screen directly or, for a coupon, sends an asynchronous order-detail request whose reply
 * comes back through handler. jump shows the progress dialog field and handler dismisses it, so
 * the two share it.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.background.delegate.OrderDelegate;
import com.dorranix.background.dto.CouponListDTO;
import com.dorranix.background.dto.ShopDetailDTO;
import com.dorranix.background.entity.Order;
import com.dorranix.background.entity.Request;
import com.dorranix.background.util.Result;
import com.mobclick.android.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShopActWebviewActivity extends Activity implements View.OnClickListener {
	private WebView webView;
	private String url;
	private ImageButton backButton;
	private String shareContent;
	private SharedPreferences sp;
	/**
	 * Tag sent with the order-detail request; handler matches it against msg.arg1 to know which
	 * reply arrived.
	 */
	private static final int JUMP_COUPON = 0x25;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to be requested before setContentView; it turns on the title-bar progress indicator
		// that onProgressChanged drives.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_actview_layout);
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		url = getIntent().getStringExtra("url");
		shareContent = getIntent().getStringExtra("content");
		// "?key=" is added directly, so the incoming url is expected to carry no query string yet,
		// and CommonUtils.currentUser must already be set when this screen opens.
		url = url + "?key=" + CommonUtils.currentUser.getIz_key();
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, final int newProgress) {
				super.onProgressChanged(view, newProgress);
				// WebChromeClient reports 0 to 100 while the window progress bar runs 0 to 10000,
				// so 50 percent becomes 5000 and 100 fills the bar.
				setProgress(newProgress * 100);
			}
		});
		webView.setWebViewClient(new MyWebViewClient());
		webView.loadUrl(url);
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
		finish();
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("share:")) {
				share();
			} else if (url.startsWith("tel:")) {
				// Takes everything after the first colon, so "tel:12345" gives "12345" for both
				// the dialog text and the call intent.
				final String phone = url.substring(url.indexOf(":") + 1);
				new AlertDialog.Builder(ShopActWebviewActivity.this).setMessage(
						"您确定要拨打该电话(" + phone + ")吗？").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String url = "tel:" + phone;
								// ACTION_CALL places the call directly instead of opening the
								// dialer, so the confirm dialog is the only step before dialing.
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse(url));
								startActivity(intent);
							}
						}).setNegativeButton("取消", null).create().show();
			} else if (url.startsWith("jump:")) {
				// format: jump:<jumpType>:<jumpId>
				String[] params = url.split(":");
				// Example: "jump:2:15" splits into "jump", "2", "15", giving jumpType 2 and jumpId
				// 15, which opens the shop index for shop 15.
				int jumpType = Integer.parseInt(params[1]);
				int jumpId = Integer.parseInt(params[2]);
				jump(jumpType, jumpId);
			} else {
				view.loadUrl(url);
			}

			return true;
		}

		/**
		 * Offers three targets by index. Items 0 and 1 each read a token pair from their own
		 * preferences file, then open the share screen when both values exist or a login screen
		 * when either is missing. Item 2 opens the SMS composer with shareContent plus a fixed
		 * suffix. Tapping an item acts at once, with no confirm button.
		 */
		public void share() {
			final String[] shareWays = new String[] { "新浪微博", "腾讯微博", "短信分享" };
			new AlertDialog.Builder(ShopActWebviewActivity.this).setTitle("请选择:")
					.setSingleChoiceItems(shareWays, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										sp = getSharedPreferences("SinaWeibo",
												Context.MODE_PRIVATE);
										String token = sp.getString("token",
												null);
										String tokenSecret = sp.getString(
												"tokenSecret", null);
										if (token != null && tokenSecret != null) {
											Intent intent = new Intent(
													ShopActWebviewActivity.this,
													ShareWeiboActivity.class);
											intent.putExtra("token", token);
											intent.putExtra("tokenSecret",
													tokenSecret);
											// The share and login screens take coupon fields; from
											// this page couponId is always 0 and the page's share
											// text fills couponName.
											intent.putExtra("couponId", 0);
											intent.putExtra("couponName",
													shareContent);
											startActivity(intent);
										} else {
											Intent intent = new Intent(
													ShopActWebviewActivity.this,
													LoginSinaWeiboActivity.class);
											intent.putExtra("couponId", 0);
											intent.putExtra("couponName",
													shareContent);
											startActivity(intent);
										}
									}
									if (which == 1) {
										sp = getSharedPreferences("QQWeibo",
												Context.MODE_PRIVATE);
										String token = sp.getString(
												"token", null);
										String tokenSecret = sp.getString(
												"tokenSecret", null);
										if (token != null && tokenSecret != null) {
											Intent intent = new Intent(
													ShopActWebviewActivity.this,
													ShareQWeiboActivity.class);
											intent.putExtra("token", token);
											intent.putExtra("tokenSecret",
													tokenSecret);
											intent.putExtra("couponId", 0);
											intent.putExtra("couponName",
													shareContent);
											// Only the QQ share branch sends isExists; the Sina
											// branch and both login branches leave it out.
											intent.putExtra("isExists", true);
											startActivity(intent);
										} else {
											Intent intent = new Intent(
													ShopActWebviewActivity.this,
													LoginQQWeiboActivity.class);
											intent.putExtra("couponId", 0);
											intent.putExtra("couponName",
													shareContent);
											startActivity(intent);
										}
									}
									if (which == 2) {
										// A bare "smsto:" URI carries no number, so the user picks
										// recipients in the messaging app.
										Uri uri = Uri.parse("smsto:");
										Intent intent = new Intent(
												Intent.ACTION_SENDTO, uri);
										intent.putExtra("sms_body",
												shareContent
														+ "[来自示例商城(www.sample-shop.example)]");
										startActivity(intent);
									}
								}
							}).create().show();
		}
	}

	/**
	 * Types 2 and 5 pass jumpId as a shop id, type 4 passes it as a coupon type id, and type 3
	 * uses it as the order id for a network lookup. Any other type does nothing and gives no
	 * feedback.
	 */
	public void jump(int jumpType, int jumpId) {
		switch (jumpType) {
		case 2:// 商铺首页
			Intent intent = new Intent(this, ShopIndexActivity.class);
			intent.putExtra("shopId", jumpId);
			startActivity(intent);
			break;
		case 3:// 优惠券详情
			// Stays up until handler runs; handler dismisses it on both success and failure.
			dialog = ProgressDialog.show(this, "", "正在获取数据...");
			@SuppressWarnings("unchecked")
			Request request = new Request(OrderDelegate.class,
					HttpManager.orderDelegate, "getOrderDetail",
					new Class[] { Integer.TYPE }, new Object[] { jumpId },
					JUMP_COUPON);
			// handler reads this request's tag back from msg.arg1 to route the reply to the coupon
			// branch.
			HttpManager.getInstance().sendAsynRequest(request, handler);
			break;
		case 4:// 普通优惠券列表
			Intent intent2 = new Intent(this, OrdinarilyCouponActivity.class);
			intent2.putExtra("typeId", jumpId);
			startActivity(intent2);
			break;
		case 5:// 连锁店面列表
			Intent intent3 = new Intent(this, ShopChainsActivity.class);
			intent3.putExtra("shopId", jumpId);
			startActivity(intent3);
			break;

		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before looking at the result, so the spinner goes away whatever the
			// outcome, including an unknown what value.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case CommonUtils.WHAT_SUCCESS:
				Object object = msg.obj;
				switch (msg.arg1) {
				// A success with a null body still has no usable data, so the user gets a
				// server-problem toast and no new screen opens.
				case JUMP_COUPON:
					if (object == null) {
						Toast.makeText(ShopActWebviewActivity.this,
								"亲，服务器出了一点小问题，请您稍后再试...%>_<%。",
								Toast.LENGTH_SHORT).show();
					} else {
						final Result result = (Result) msg.obj;
						// The Result carries both the order and the shop details; only the shop's
						// first coupon supplies the coupon name and validity dates.
						Order order = (Order) result.getAttribute("order");
						ShopDetailDTO shopDetail = (ShopDetailDTO) result
								.getAttribute("shopDetail");
						Intent intent = new Intent(ShopActWebviewActivity.this,
								CouponInfoActivity.class);
						CouponListDTO couponListDTO = shopDetail.getCoupons()
								.get(0);
						intent.putExtra("shopName", shopDetail.getName());
						intent.putExtra("couponId", order.getCoupon_id());
						intent.putExtra("capita", shopDetail.getCapita());
						intent.putExtra("mobile", shopDetail.getMobile());
						intent.putExtra("address", shopDetail.getAddress());
						intent.putExtra("description",
								shopDetail.getDescription());
						intent.putExtra("shopType", shopDetail.getType_name());
						intent.putExtra("type", shopDetail.getType());
						intent.putExtra("couponName", couponListDTO.getName());
						intent.putExtra("shopId", shopDetail.getId());
						Date start = couponListDTO.getStart_time();
						Date end = couponListDTO.getEnd_time();
						// A missing start or end date shows as long-term validity; otherwise both
						// dates are formatted as yyyy.MM.dd and joined with a hyphen.
						if (start == null || end == null) {
							intent.putExtra("couponUseLife", "长期有效");
						} else {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy.MM.dd");
							String time = sdf.format(start) + "-"
									+ sdf.format(end);
							intent.putExtra("couponUseLife", time);
						}
						intent.putExtra("isImage", shopDetail.isImage());
						startActivity(intent);
					}
					break;

				default:
					break;
				}
				break;
			case CommonUtils.WHAT_FAIL:
				Toast.makeText(ShopActWebviewActivity.this, "亲，获取数据的时候出了一点小问题，请稍候再试吧...",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
