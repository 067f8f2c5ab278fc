/*
 * Shows one coupon's shop and coupon details and lets the user validate it, with at most five
 * validations per 24-hour window counted in the "validateTime" preferences. When the intent
 * carries a codeType of 0 or more, every field comes from extras and the page shows at once.
 * Otherwise a "getOrder" request is sent, and the handler fills in the order data, stores a
 * StaticCoupon record and may fetch a validation-code image before showing the page. A validation
 * runs in order: onClick checks the window, validate(int) shows a confirm dialog chosen by
 * codeType, and the shared dialog listener sends a "validate" request. All async replies arrive at
 * the single handler, which tells them apart by msg.arg1 when msg.what is WHAT_SUCCESS.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorranix.android.dto.StaticCoupon;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.ImageDownloader;
import com.dorranix.android.util.ImageUtils;
import com.dorranix.android.util.StaticCouponUtils;
import com.dorranix.background.delegate.OrderDelegate;
import com.dorranix.background.entity.Order;
import com.dorranix.background.entity.Request;
import com.dorranix.background.util.Result;
import com.mobclick.android.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;

/**
 * The validate, share and back buttons all register this activity as their listener, and onClick
 * tells them apart by view id.
 */
public class CouponInfoActivity extends Activity implements View.OnClickListener {

	private TextView shopNameView, capitaTextView,mobileTextView, couponNameView,shopAddressTextView,couponDescription,couponUseLife,couponUseHelper;
	private ImageView shopPicView, unableButton;
	/**
	 * Comes from the "orderId" extra (default 0) or from the fetched Order, and is the argument of
	 * the validate request.
	 */
	private int orderId;

	private Button validateButton;
	private ImageButton shareButton, backButton;
	private String shopName, capita, description, address, mobile, shopType, couponName,couponlife;
	private int type,shopId;
	private int couponId;
	private View loadDataLayout, scrollView;
	/**
	 * Is -1 when the extra is absent, which selects the fetch path in onCreate. In validate, 0
	 * shows a plain confirm, 1 and 2 show the text code, and 3 and 4 show a code image.
	 */
	private int codeType;
	/**
	 * Comes from the "validateCode" extra or from Order.getCode(). It is shown in the confirm
	 * dialog or turned into an image.
	 */
	private String code;
	/**
	 * validateTimeSP holds "prevTime", when the current window began, and "validateTimes", the
	 * confirmed validations in it. sp is reassigned each time a share target is picked.
	 */
	private SharedPreferences sp,validateTimeSP;
	/**
	 * isValidate is set only when validate must download the code image first, so the next
	 * GET_VALIDATECODE reply opens a confirm dialog instead of just revealing the page.
	 */
	private boolean isEnable,isValidate = false,isImage = false;

	/**
	 * The values the handler compares against msg.arg1 to tell which request a reply belongs to.
	 */
	private static final int GET_ORDER = 20;
	public static final int GET_VALIDATECODE = 19;
	public static final int GET_VALIDATECODE2 = 21;
	private static final int VALIDATE = 22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_info);
		loadDataLayout = findViewById(R.id.loadDataLayout1);
		scrollView = findViewById(R.id.scrollView);

		shopNameView = (TextView) findViewById(R.id.shopName);
		capitaTextView = (TextView) findViewById(R.id.capitaTextView);
		mobileTextView = (TextView) findViewById(R.id.mobileTextView);
		couponNameView = (TextView) findViewById(R.id.couponNameView);
		unableButton = (ImageView) findViewById(R.id.unableImageView);
		shopAddressTextView = (TextView) findViewById(R.id.shopAddressTextView);
		couponDescription = (TextView) findViewById(R.id.couponDescription);
		couponUseLife = (TextView) findViewById(R.id.couponUselife);
		couponUseHelper = (TextView) findViewById(R.id.couponUseHelp);
		
		// This local shadows the sp field. The stored help text replaces the layout's text only
		// when a value exists.
		SharedPreferences sp = getSharedPreferences("configdata", MODE_PRIVATE);
		String couponUseHelpText = sp.getString("couponHelpVersionValue", null);
		if(couponUseHelpText != null){
			couponUseHelper.setText(couponUseHelpText);
		}
		
		shopPicView = (ImageView) findViewById(R.id.shopPicView);
		validateButton = (Button) findViewById(R.id.validateButton);
		validateButton.setOnClickListener(this);
		shareButton = (ImageButton) findViewById(R.id.shareButton);
		shareButton.setOnClickListener(this);
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);

		Intent intent = getIntent();
		shopName = intent.getStringExtra("shopName");
		capita = intent.getStringExtra("capita");
		mobile = intent.getStringExtra("mobile");
		address = intent.getStringExtra("address");
		shopId = intent.getIntExtra("shopId", -1);
		couponId = intent.getIntExtra("couponId", -1);
		description = intent.getStringExtra("description");		 
		shopType = intent.getStringExtra("shopType");
		type = intent.getIntExtra("type", 0);
		couponName = intent.getStringExtra("couponName");
		couponlife = intent.getStringExtra("couponUseLife");
		if(couponlife!=null){
			couponUseLife.setText("有效期："+couponlife);
		}
		
		// Defaults to usable. When false, the unusable marker shows and the validate button stays
		// disabled.
		isEnable = intent.getBooleanExtra("isEnable", true);
		
		isImage = intent.getBooleanExtra("isImage", false);
		if(isEnable)
			unableButton.setVisibility(View.GONE);
		else
			unableButton.setVisibility(View.VISIBLE);
		validateButton.setEnabled(isEnable);
		codeType = intent.getIntExtra("codeType", -1);

		shopNameView.setText(shopName);
		capitaTextView.setText("人均："+capita);
		mobileTextView.setText("电话：" + mobile);
		shopAddressTextView.setText("地址："+address);
		couponNameView.setText(couponName);
		// A non-negative code type means the caller already holds the order, so no request is
		// needed.
		if (codeType >= 0) {

			// Uses the shop image cached on external storage under shopId. If the file is missing,
			// the view keeps its layout image.
			String parentFileUrl = "/dorranix/images/coupon/smalle/"
					+ shopId + ".png";
			String imgFileUrl = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + parentFileUrl;

			File file = new File(imgFileUrl);

			if (file.exists()) {

				shopPicView.setImageURI(Uri.fromFile(file));
			}

			orderId = intent.getIntExtra("orderId", 0);
			code = intent.getStringExtra("validateCode");

			loadDataLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			couponDescription.setText(description);
			validateButton.setEnabled(isEnable);

		} else {

			// Calls "getOrder" on the order delegate with couponId as its one int argument. The
			// handler expects GET_ORDER in msg.arg1 for the reply.
			Request request = new Request(OrderDelegate.class,
					HttpManager.orderDelegate, "getOrder",
					new Class[] { int.class },
					new Object[] { couponId }, GET_ORDER);

			HttpManager.getInstance().sendAsynRequest(request, handler);

			// The bundled default image is shown until the shop's list image downloads. The next
			// call also saves that image to external storage.
			Bitmap defaultImage = BitmapFactory.decodeResource(
					getResources(), R.drawable.coupon_default);
			ImageDownloader.getInstance().download(
					HttpManager.imageUrl + "shop/" + shopId + "/list",
					shopPicView, false, defaultImage);
			
			
			ImageUtils.getInstance().downloadCouponImg2sdcard(shopId, "list", 0);
		}
		// Opened last in onCreate, but it must exist before any click, because onClick reads it.
		validateTimeSP = getSharedPreferences("validateTime", MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.validateButton) {
			// The window is 24 hours from the last reset, not a calendar day. For example, after a
			// reset at 09:00, a click at 08:59 the next day still counts against the old window,
			// and a click at 09:01 resets it. With no stored time, prevTime is 0, so the first
			// click always resets.
			long prevTime = validateTimeSP.getLong("prevTime", 0);
			long currentTime = System.currentTimeMillis();
			int times = validateTimeSP.getInt("validateTimes", 0);
			// 第二天，将时间和次数重新赋值
			
			if(prevTime+24*60*60*1000 >= currentTime){
				// Five confirmed validations in one window block any further attempt until the
				// window expires.
				if(times >= 5){
					new AlertDialog.Builder(this).setMessage("您今天的验证次数已达到上限5次，不能再使用验证，谢谢使用！")
					.setPositiveButton("确定",null)
					.create().show();
				}else{
					// The argument is the number of validations left in the window and is only
					// shown to the user. For example, times = 3 shows 2. The counter itself is
					// raised only when a confirmed validation succeeds.
					validate(5-times);
				}
					
			}else{
				// Starts a new window now and clears the count, each value committed in its own
				// edit, then offers the full five.
				validateTimeSP.edit().putLong("prevTime", currentTime).commit();
				validateTimeSP.edit().putInt("validateTimes", 0).commit();
				validate(5);
			}
		} else if (v.getId() == R.id.shareButton) {

			// The positions 0, 1 and 2 of these choices are the which values tested in the
			// listener below.
			String shareWays[] = { "新浪微博", "腾讯微博", "短信分享" };

			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("请选择:")
					.setSingleChoiceItems(shareWays, 0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									if (which == 0) {

										// If both a token and a secret are stored, the user goes
										// straight to the share screen. Otherwise the login screen
										// opens first.
										sp = getSharedPreferences("SinaWeibo",
												MODE_PRIVATE);
										String token = sp.getString("token",
												null);
										String tokenSecret = sp.getString(
												"tokenSecret", null);
										if (token != null
												&& tokenSecret != null) {
											Intent intent = new Intent(
													CouponInfoActivity.this,
													ShareWeiboActivity.class);
											intent.putExtra("token", token);
											intent.putExtra("tokenSecret",
													tokenSecret);
											intent.putExtra("couponId", shopId);
											intent.putExtra("couponName",
													couponName);
											CouponInfoActivity.this
													.startActivity(intent);
										} else {
											Intent intent = new Intent(
													CouponInfoActivity.this,
													LoginSinaWeiboActivity.class);
											intent.putExtra("couponId", shopId);
											intent.putExtra("couponName",
													couponName);
											CouponInfoActivity.this
													.startActivity(intent);
										}

									}

									if (which == 1) {

										sp = getSharedPreferences("QQWeibo",
												MODE_PRIVATE);
										String token = sp.getString("token",
												null);
										String tokenSecret = sp.getString(
												"tokenSecret", null);
										if (token != null
												&& tokenSecret != null) {
											Intent intent = new Intent(
													CouponInfoActivity.this,
													ShareQWeiboActivity.class);
											intent.putExtra("token", token);
											intent.putExtra("tokenSecret",
													tokenSecret);
											intent.putExtra("couponId", shopId);
											intent.putExtra("couponName",
													couponName);
											// Only the QQ share screen receives this flag.
											intent.putExtra("isExists", true);
											CouponInfoActivity.this
													.startActivity(intent);
										} else {
											Intent intent = new Intent(
													CouponInfoActivity.this,
													LoginQQWeiboActivity.class);
											intent.putExtra("couponId", shopId);
											intent.putExtra("couponName",
													couponName);
											CouponInfoActivity.this
													.startActivity(intent);
										}

									}
									if (which == 2) {

										// A "smsto:" address with no recipient opens the messaging
										// app with the body filled in.
										Uri uri = Uri.parse("smsto:");
										Intent intent = new Intent(
												Intent.ACTION_SENDTO, uri);
										intent.putExtra(
												"sms_body",
												couponName + "\n" + shopName
														+ "\n" + description
														+ "\n" + address + "\n"
														+ "[来自优惠示例网(www.coupondemo.example)]");
										startActivity(intent);
									}

								}
							});

			builder.create().show();

		} else if (v.getId() == R.id.backButton) {
			finish();
		}
	}

	/**
	 * Every confirm dialog shares this listener, and only its positive button sends the
	 * validation. The reply arrives tagged VALIDATE.
	 */
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				Request request = new Request(OrderDelegate.class,
						HttpManager.orderDelegate, "validate",
						new Class[] { long.class },
						new Object[] { orderId }, VALIDATE);
				HttpManager.getInstance().sendAsynRequest(request, handler);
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

	/**
	 * Used when external storage is not mounted. It fetches the barcode image for code into memory
	 * on a worker thread and posts the bitmap tagged GET_VALIDATECODE2, or posts WHAT_FAIL when
	 * nothing came back.
	 */
	class DownloadRunnable implements Runnable {
		String url;
		String code;

		DownloadRunnable(String url, String code) {
			this.url = url;
			this.code = code;
		}

		@Override
		public void run() {
			// The image address is barcodeUrl followed directly by the code.
			String url = HttpManager.barcodeUrl + code;
			ByteArrayOutputStream output = HttpManager.getInstance()
					.getOutputStream(url);
			if (output != null) {
				byte[] datas = output.toByteArray();
				Bitmap bmp = BitmapFactory.decodeByteArray(datas, 0,
						datas.length);
				// The handler was created with the activity on the main thread, so the bitmap is
				// shown there and not on this worker thread.
				Message msg = handler.obtainMessage(CommonUtils.WHAT_SUCCESS,
						bmp);
				msg.arg1 = GET_VALIDATECODE2;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(CommonUtils.WHAT_FAIL);
			}
		}

	}

	/**
	 * timesLeft appears only in the dialog text, and no count changes here.
	 */
	public void validate(int timesLeft) {
		switch (codeType) {
		case 0:

			new AlertDialog.Builder(this)
					.setMessage("您确定要验证吗？"+"("+"今天您还可以验证"+timesLeft+"次"+")")
					.setPositiveButton("确定", listener)
					.setNegativeButton("取消", null).create().show();
			break;
		case 2:
		case 1:

			new AlertDialog.Builder(this)
					.setMessage("您确定要验证吗？\n"+"("+"今天您还可以验证"+timesLeft+"次"+")"+"\n验证码："+code)
					.setPositiveButton("确定", listener)
					.setNegativeButton("取消", null).create().show();
			break;

		case 3:
		case 4:

			// For image codes, the image cached per couponId is shown if present. Otherwise it is
			// downloaded and the dialog waits for the GET_VALIDATECODE reply. Without external
			// storage, the image is fetched into memory instead.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				String parentFileUrl = "/dorranix/images/coupon/validate/" + couponId
						+ ".png";
				String imgFileUrl = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + parentFileUrl;

				File file = new File(imgFileUrl);

				if (!file.exists()) {
					// Set before the download starts, so the reply opens the confirm dialog
					// instead of just revealing the page.
					isValidate = true;
					ImageUtils.getInstance().downloadValidateCode2sdcard(code,
							couponId, handler);

				} else {

					ImageView imageView = new ImageView(this);
					imageView.setImageURI(Uri.fromFile(file));

					new AlertDialog.Builder(this)
							.setMessage("您确定要验证吗？\n"+"("+"今天您还可以验证"+timesLeft+"次"+")"+ "\n验证码：")
							.setView(imageView)
							.setPositiveButton("确定", listener)
							.setNegativeButton("取消", null).create().show();
				}
			} else {
				new Thread(new DownloadRunnable("", code)).start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread and gets the reply to every request this activity makes. msg.arg1
	 * picks the branch when the result succeeds.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CommonUtils.WHAT_SUCCESS:

				int getDataType = msg.arg1;
				if (getDataType == GET_ORDER) {

					Object obj = msg.obj;
					// With no result, the loading layout hides but the scroll view stays hidden,
					// so only the toast remains.
					if (obj == null) {
						loadDataLayout.setVisibility(View.GONE);
						Toast.makeText(CouponInfoActivity.this,
								"亲，获取的时候出了一点小问题，请稍候再试...",
								Toast.LENGTH_SHORT).show();
					} else {
						Result result = (Result) obj;
						Order order = (Order) result.getAttribute("order");
						orderId = order.getId();
						description = (String)result.getAttribute("description");
						// An empty or missing description is replaced with a placeholder text,
						// which is also what gets stored.
						if(description == null || "".equals(description))
							description = "暂无简介";
						couponDescription.setText(description);
						code = order.getCode();
						codeType = order.getValidate_type();
						// Text and plain codes can show the page now. Image codes keep the loader
						// until the image download replies, unless external storage is missing.
						if (codeType<=2) {
							
							loadDataLayout.setVisibility(View.GONE);
							scrollView.setVisibility(View.VISIBLE);
						}
						
						// Saves a local copy of this coupon, marked usable, so it can later be
						// marked used by couponId.
						StaticCoupon staticCoupon = new StaticCoupon();
						staticCoupon.setCouponId(couponId);
						staticCoupon.setCouponName(couponName);
						staticCoupon.setShopAddress(address);
						staticCoupon.setShopName(shopName);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss");

						// The order's get time is stored as text in the form year/month/day
						// hours:minutes:seconds.
						String getTime = sdf.format(order.getGet_time());
						staticCoupon.setGetDate(getTime);
						staticCoupon.setCapita(capita);
						staticCoupon.setShopType(shopType);
						staticCoupon.setType(type);
						staticCoupon.setValidateCode(code);
						staticCoupon.setDescription(description);
						staticCoupon.setMobile(mobile);
						SharedPreferences sharedPreferences = getSharedPreferences(
								"customerInfo", MODE_PRIVATE);
						staticCoupon.setToken(sharedPreferences.getString(
								"token", null));
						staticCoupon.setEnable(true);
						staticCoupon.setValidateType(codeType);
						staticCoupon.setShopId(shopId);
						staticCoupon.setOrderId(orderId);
						staticCoupon.setCouponUsefulLife(couponlife);

						StaticCouponUtils.insert(CouponInfoActivity.this,
								staticCoupon);

						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							
							if(isImage)
								ImageUtils.getInstance().downloadCouponImg2sdcard(shopId, "list", 0);
							
							// This is the image prefetch. isValidate is still false here, so its
							// reply only reveals the page.
							if (codeType > 2) {

								ImageUtils.getInstance()
										.downloadValidateCode2sdcard(code,
												couponId, handler);
							}
							
						}else {
							
							// Without external storage nothing is downloaded, so the page is
							// revealed at once, even for image codes.
							loadDataLayout.setVisibility(View.GONE);
							scrollView.setVisibility(View.VISIBLE);
						}
					}
				}
				if (getDataType == GET_VALIDATECODE) {

					// True only when validate started this download, so a confirm is waiting for
					// the image.
					if (isValidate) {

						String parentFileUrl = "/dorranix/images/coupon/validate/"
								+ couponId + ".png";
						String imgFileUrl = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath() + parentFileUrl;

						File file = new File(imgFileUrl);

						// If the file is still absent, the download is requested again and the
						// next reply is handled the same way.
						if (!file.exists()) {
							isValidate = true;
							ImageUtils.getInstance().downloadValidateCode2sdcard(
									code, couponId, handler);
						} else {

							ImageView imageView = new ImageView(
									CouponInfoActivity.this);
							imageView.setImageURI(Uri.fromFile(file));

							// Unlike the dialogs in validate, this one does not show the remaining
							// count.
							new AlertDialog.Builder(CouponInfoActivity.this)
									.setMessage("您确定要验证吗？\n").setView(imageView)
									.setPositiveButton("确定", listener)
									.setNegativeButton("取消", null).create()
									.show();
						}
					} else {

						loadDataLayout.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
					}
				}

				// Only a validation that the back end accepted marks the coupon as used here.
				if (getDataType == VALIDATE) {

					// Marks the stored coupon as no longer usable.
					StaticCouponUtils.update(CouponInfoActivity.this, couponId,
							false);
					
					// The count is re-read from preferences rather than cached, so it always counts
					// from what the last commit stored.
					int times = validateTimeSP.getInt("validateTimes", 0);
					// Raises the count by one, so after the fifth success in a window onClick
					// blocks any more attempts.
					validateTimeSP.edit().putInt("validateTimes", ++times).commit();
					
					// Shows the unusable marker and disables the button, so the coupon cannot be
					// validated again from this screen.
					unableButton.setVisibility(View.VISIBLE);
					validateButton.setEnabled(false);
				}

				// Comes from DownloadRunnable, and msg.obj is the decoded bitmap.
				if (getDataType == GET_VALIDATECODE2) {

					Bitmap bmp = (Bitmap) msg.obj;
					ImageView imageView = new ImageView(CouponInfoActivity.this);
					imageView.setImageBitmap(bmp);

					new AlertDialog.Builder(CouponInfoActivity.this)
							.setMessage("您确定要验证吗？\n").setView(imageView)
							.setPositiveButton("确定", listener)
							.setNegativeButton("取消", null).create().show();
				}

				break;
			// Any failed request lands here, whichever one it was.
			case CommonUtils.WHAT_FAIL:
				// This hides the loading layout so the user is not left on a spinner. The scroll
				// view stays as it is, and a failed validation leaves the coupon unused.
				loadDataLayout.setVisibility(View.GONE);
				Toast.makeText(CouponInfoActivity.this,R.string.loadFail, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
}
