/*
 * Runs the personal centre tab: onResume shows the logged-in user's name, init shows badge counts
 * stored in the "push" SharedPreferences, and onClick opens the screen behind each row. A badge
 * view is looked up only when its stored count is positive. onClick therefore treats a non-null
 * badge as one that was shown, hides it and resets its stored value. Users without a username who
 * tap the account row go to LoginActivity instead.
 */
package com.dorranix.android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.ImageUtils;
import com.dorranix.background.entity.User;
import com.mobclick.android.MobclickAgent;

/**
 * 个人中心
 */
public class PersonCenterActivity extends IndexActivity implements View.OnClickListener{
	/**
	 * These three badge views stay null unless init found a positive count for them.
	 */
	private ImageView bookingNewCountView;
	private ImageView storeShopNewCountView;
	private ImageView untappedPopupView;
	private View untappedCouponLayout;
	private View storeShopLayout;
	private LinearLayout setAccountLayout;//设置账户
	private LinearLayout contactzhiyoLayout;//联系智游
	private LinearLayout zhiyoActLayout;//智游活动
	private TextView loginState;//登录状态
	private LinearLayout latestCouponLayout;//最新记录
	private SharedPreferences pushSP;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when
		// IndexActivity.onCreate runs; currentButton is assigned only after that call.
		setContentView(R.layout.person_center_layout);
		super.onCreate(savedInstanceState);
		currentButton = meButton;
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// currentButton is assigned again on every resume before resetCurrentButton, so that call
		// acts on meButton.
		currentButton = meButton;
		resetCurrentButton();//重置当前按钮
		//设置登录信息
		User customer = CommonUtils.currentUser;
		if(customer !=null && customer.getUsername()!=null){
			String userName = customer.getUsername();
			// Names longer than five characters are cut: "abcdefgh" shows as "abcde...", while
			// "abcde" is shown whole.
			if(userName.length()>5){
				userName = new StringBuilder(userName.substring(0,5)).append("...").toString();
			}
			loginState.setText(userName);
		}else{
			loginState.setText("未登录");
		}
		
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**初始化组件**/
	public void init(){
		//设置点击通知栏弹出的Intent提醒数字
		pushSP = getSharedPreferences("push", MODE_PRIVATE);
		untappedCouponLayout = findViewById(R.id.untapped_coupon_layout);
        storeShopLayout = findViewById(R.id.store_shop_layout);
		setAccountLayout = (LinearLayout)findViewById(R.id.set_account);
		contactzhiyoLayout = (LinearLayout)findViewById(R.id.contactzhiyoLayout);
		zhiyoActLayout = (LinearLayout)findViewById(R.id.zhiyo_act_layout);
		latestCouponLayout = (LinearLayout)findViewById(R.id.latestcoupon_layout);
		loginState = (TextView)findViewById(R.id.login_state);
		
		setAccountLayout.setOnClickListener(this);
		contactzhiyoLayout.setOnClickListener(this);
		zhiyoActLayout.setOnClickListener(this);
		latestCouponLayout.setOnClickListener(this);
		
		//推送的我的优惠
		int count = pushSP.getInt("untappedCoupon", 0);
		if (count > 0) {
			untappedPopupView = (ImageView)findViewById(R.id.untappedNewCount);
			untappedPopupView.setVisibility(View.VISIBLE);
			Bitmap bitmap = ImageUtils.buildPopupBitmap(count, getResources());
			untappedPopupView.setImageBitmap(bitmap);
		}
		//推送预约
		count = pushSP.getInt("bookingId",0);
		if(count>0){
			bookingNewCountView = (ImageView)findViewById(R.id.contactNewCount);
			bookingNewCountView.setVisibility(View.VISIBLE);
			Bitmap bitmap = ImageUtils.buildPopupBitmap(count, getResources());
			bookingNewCountView.setImageBitmap(bitmap);
		}
		//推送的关注商家
		String shopIds = pushSP.getString("shopId", "");
		if (shopIds!=null&&!"".equals(shopIds)) {
			String[] strs = shopIds.split(",");
			count = strs.length;
			storeShopNewCountView = (ImageView) findViewById(R.id.storeShopNewCount);
			storeShopNewCountView.setVisibility(View.VISIBLE);
			Bitmap bitmap = ImageUtils.buildPopupBitmap(count, getResources());
			storeShopNewCountView.setImageBitmap(bitmap);
		}
		untappedCouponLayout.setOnClickListener(this);
		storeShopLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 我的优惠
		case R.id.untapped_coupon_layout:
			Intent intent = new Intent(this, StaticCouponActivity.class);
			if (untappedPopupView != null) {
				untappedPopupView.setVisibility(View.GONE);
				// The stored count is reset only if the badge was shown; commit() writes
				// synchronously.
				pushSP.edit().putInt("untappedCoupon", 0).commit();
			}
			startActivity(intent);
			break;
		// 最新记录
		case R.id.latestcoupon_layout:
			intent = new Intent(this, LatestCouponActivity.class);
			startActivity(intent);			
			break;
		// 关注的商家
		case R.id.store_shop_layout:
			if (storeShopNewCountView != null) {
				storeShopNewCountView.setVisibility(View.GONE);
				// An empty string clears the id list, which init then reads as no badge.
				pushSP.edit().putString("shopId", "").commit();
			}
			intent = new Intent(this, AttentionShopActivity.class);
			startActivity(intent);
			break;
		// 智游活动
		case R.id.zhiyo_act_layout:
			intent = new Intent(this, ActListViewActivity.class);
			startActivity(intent);
			break;
		// 联系我们
		case R.id.contactzhiyoLayout:
			// 清空预约枢纽推送提醒数量
			if (bookingNewCountView != null) {
				bookingNewCountView.setVisibility(View.GONE);
				// The booking badge is reset the same way, keyed by "bookingId".
				pushSP.edit().putInt("bookingId", 0).commit();
			}
			intent = new Intent(this, InteractiveActivity.class);
			startActivity(intent);
			break;
		// 设置账户
		case R.id.set_account:
			//1.判断是否登录
			User user = CommonUtils.currentUser;
			// A missing user and a user without a username both go to login, with this class's
			// name as the "destActivity" extra; a user with a username goes to UpdateUserActivity.
			if(user == null){//未登录
				intent = new Intent(this,LoginActivity.class);
				intent.putExtra("destActivity", PersonCenterActivity.class.getName());
				startActivity(intent);
			}else{
				String name = user.getUsername();
				if(name!=null){//已登录
					intent = new Intent(this,UpdateUserActivity.class);
					startActivity(intent);	
				}else{//未登录
					intent = new Intent(this,LoginActivity.class);
					intent.putExtra("destActivity", PersonCenterActivity.class.getName());
					startActivity(intent);
				}
			}
			break;
		}
	}
}
