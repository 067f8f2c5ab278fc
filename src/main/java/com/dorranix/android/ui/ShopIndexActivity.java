/*
 * Shows one shop's home page for the shopId extra. onCreate binds the views, starts loading the
 * shop's list picture and sends findShopById as an asynchronous request tagged GET_SHOP. The
 * UI-thread handler receives the reply, fills the page via showShop and records the visit via
 * saveLatest. The follow button sends addFavShop tagged ADD_FAV through the same handler, and arg1
 * tells the two replies apart. The other clicks open sub-pages with shopId added; most of them
 * read shop, and the coupon block reads coupon, so they rely on the first reply having arrived.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorranix.android.dto.LatestCoupon;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.ImageDownloader;
import com.dorranix.android.util.LatestCouponUtils;
import com.dorranix.background.delegate.RelationDelegate;
import com.dorranix.background.delegate.ShopDelegate;
import com.dorranix.background.dto.CouponListDTO;
import com.dorranix.background.dto.ShopDetailDTO;
import com.dorranix.background.entity.Comment;
import com.dorranix.background.entity.Request;
import com.dorranix.background.util.Result;
import com.mobclick.android.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 商家首页
 */
public class ShopIndexActivity extends Activity implements View.OnClickListener {

	/**
	 * The handler compares msg.arg1 against GET_SHOP and ADD_FAV to tell the reply to findShopById
	 * from the reply to addFavShop.
	 */
	private static final int GET_SHOP = 1;
	private static final int ADD_FAV = 2;

	private int shopId;
	private ShopDetailDTO shop;
	private CouponListDTO coupon;
	/**
	 * Set in showShop from the first coupon's dates, then shown on the page and forwarded to
	 * CouponInfoActivity.
	 */
	private String couponUseLife;
	private View loadDataLayout, scrollView, couponLayout, commentLayout;
	private TextView shopNameView, typeView, attentionView, capitaView, businessTimeView,
			addressView, phoneView, descriptionView, couponNameView, couponLifeView,
			otherCouponView, foodsView, environView, chainsView, commentCountView,
			userNameView, commentTimeView, commentView;
	private ImageView shopPicView, shopTypePic;
	private Button addAttentionButton, submitErrorButton;
	private ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_main);
		// Defaults to -1 when the extra is missing. That value is still used in the picture url
		// and in the server request.
		shopId = getIntent().getIntExtra("shopId", -1);
		loadDataLayout = findViewById(R.id.loadDataLayout1);
		scrollView = findViewById(R.id.scrollView);
		shopPicView = (ImageView) findViewById(R.id.shopPicView);
		shopTypePic = (ImageView) findViewById(R.id.shop_type_pic);
		shopNameView = (TextView) findViewById(R.id.shopName);
		typeView = (TextView) findViewById(R.id.type_category);
		attentionView = (TextView) findViewById(R.id.attentionTextView);
		capitaView = (TextView) findViewById(R.id.capitaTextView);
		businessTimeView = (TextView) findViewById(R.id.businessTimeTextView);
		addressView = (TextView) findViewById(R.id.addressTextView);
		phoneView = (TextView) findViewById(R.id.phoneTextView);
		descriptionView = (TextView) findViewById(R.id.descriptionTextView);
		couponLayout = findViewById(R.id.dorranixCouponLayout);
		couponNameView = (TextView) findViewById(R.id.couponNameView);
		couponLifeView = (TextView) findViewById(R.id.couponUselife);
		otherCouponView = (TextView) findViewById(R.id.otherCouponLayout);
		foodsView = (TextView) findViewById(R.id.foodName);
		environView = (TextView) findViewById(R.id.picCountTextView);
		chainsView = (TextView) findViewById(R.id.chainCount);
		commentLayout = findViewById(R.id.commentLayout);
		commentCountView = (TextView) findViewById(R.id.textView);
		userNameView = (TextView) findViewById(R.id.userNameTextView);
		commentTimeView = (TextView) findViewById(R.id.commentTimeTextView);
		commentView = (TextView) findViewById(R.id.commentTextView);
		addAttentionButton = (Button) findViewById(R.id.addAttentionButton);
		submitErrorButton = (Button) findViewById(R.id.submitErrorButton);
		backButton = (ImageButton) findViewById(R.id.backButton);

		backButton.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
		otherCouponView.setOnClickListener(this);
		foodsView.setOnClickListener(this);
		environView.setOnClickListener(this);
		chainsView.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		addAttentionButton.setOnClickListener(this);
		submitErrorButton.setOnClickListener(this);

		Bitmap defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.coupon_default);
		// The picture download runs alongside the data request. For shopId 12 it fetches
		// HttpManager.imageUrl followed by shop/12/list, with the default bitmap shown until then.
		ImageDownloader.getInstance().download(HttpManager.imageUrl + "shop/" + shopId + "/list",
				shopPicView, false, defaultImage);

		Request request = new Request(ShopDelegate.class, HttpManager.shopDelegate,
				"findShopById", new Class[] { int.class }, new Object[] { shopId }, GET_SHOP);
		// The reply comes back to handler, keyed by GET_SHOP.
		HttpManager.getInstance().sendAsynRequest(request, handler);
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The loading layout is hidden on every reply, success or failure, including the reply
			// to a follow request.
			loadDataLayout.setVisibility(View.GONE);
			switch (msg.what) {
			case CommonUtils.WHAT_SUCCESS:
				if (msg.arg1 == GET_SHOP) {
					// A successful call with no object means there is no such shop. The page stays
					// hidden, since only showShop makes scrollView visible, and the visit is not
					// recorded.
					if (msg.obj == null) {
						Toast.makeText(ShopIndexActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						return;
					}
					shop = (ShopDetailDTO) msg.obj;
					showShop();
					// saveLatest runs after showShop because it reads coupon, which showShop sets
					// when the shop has coupons.
					saveLatest();
				}
				if (msg.arg1 == ADD_FAV) {
					Result result = (Result) msg.obj;
					// Code 0 in the Result means the follow was accepted; anything else, or a null
					// Result, counts as a failure.
					if (result != null && result.getCode() == 0) {
						addAttentionButton.setText("已关注");
						// The count is raised locally instead of being fetched again: 41 followers
						// shows 42人关注. The button stays disabled, as onClick left it.
						attentionView.setText((shop.getFollowers() + 1) + "人关注");
						Toast.makeText(ShopIndexActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
					} else {
						// Re-enabled so the user can retry. The toast uses the server's message
						// when there is a Result, or a fixed text otherwise.
						addAttentionButton.setEnabled(true);
						Toast.makeText(ShopIndexActivity.this,
								result == null ? "关注失败，请稍候再试..." : result.getMsg(),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case CommonUtils.WHAT_FAIL:
				// A failure of either request lands here. Re-enabling the follow button undoes
				// onClick's disable, and it has no effect after a failed shop load.
				addAttentionButton.setEnabled(true);
				Toast.makeText(ShopIndexActivity.this, R.string.loadFail, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	private void showShop() {
		scrollView.setVisibility(View.VISIBLE);
		shopNameView.setText(shop.getName());
		typeView.setText(shop.getType_name());
		// Only types 1 and 2 get a badge; any other value leaves shopTypePic as the layout defines
		// it.
		if (shop.getType() == 1) {
			shopTypePic.setImageResource(R.drawable.vshop_type);
			shopTypePic.setVisibility(View.VISIBLE);
		} else if (shop.getType() == 2) {
			shopTypePic.setImageResource(R.drawable.suppershop_type);
			shopTypePic.setVisibility(View.VISIBLE);
		}
		attentionView.setText(shop.getFollowers() + "人关注");
		// Shops already followed get a disabled button, so addFavShop cannot be sent a second
		// time.
		if (shop.isFollow()) {
			addAttentionButton.setText("已关注");
			addAttentionButton.setEnabled(false);
		}
		capitaView.setText("人均：" + shop.getCapita());
		businessTimeView.setText("营业时间：" + shop.getBusiness_time());
		addressView.setText("地址：" + shop.getAddress());
		phoneView.setText("电话：" + shop.getMobile());
		descriptionView.setText(shop.getDescription());

		// Only the first coupon is shown. With none, the whole block is hidden, so its click case
		// in onClick is never reached.
		if (shop.getCoupons() == null || shop.getCoupons().size() == 0) {
			couponLayout.setVisibility(View.GONE);
		} else {
			coupon = shop.getCoupons().get(0);
			// 与IndexListAdapter一致：没有起止日期即长期有效
			couponUseLife = "长期有效";
			// Both dates are required. Otherwise the coupon stays 长期有效, as set above; with both
			// present, the two yyyy.MM.dd dates are joined by a dash.
			if (coupon.getStart_time() != null && coupon.getEnd_time() != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
				couponUseLife = sdf.format(coupon.getStart_time()) + "-" + sdf.format(coupon.getEnd_time());
			}
			couponNameView.setText(coupon.getName());
			couponLifeView.setText("有效期：" + couponUseLife);
		}
		otherCouponView.setText("更多优惠(" + shop.getChannel_count() + ")");
		foodsView.setText("招牌产品(" + shop.getProducts_count() + ")");
		environView.setText("商家环境(" + shop.getEnviron_count() + ")");
		// The branch link is shown only when the count is above zero; otherwise it keeps the
		// visibility the layout gives it.
		if (shop.getChain_count() > 0) {
			chainsView.setText("分店(" + shop.getChain_count() + ")");
			chainsView.setVisibility(View.VISIBLE);
		}
		commentCountView.setText("网友点评(" + shop.getComment_count() + ")");
		Comment comment = shop.getLatest_comment();
		if (comment != null) {
			// A comment without a user name is shown as coming from 游客.
			userNameView.setText(comment.getUser_name() == null ? "游客" : comment.getUser_name());
			// With no creation time, the time view keeps its layout text.
			if (comment.getCreate_time() != null) {
				commentTimeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(comment.getCreate_time()));
			}
			commentView.setText(comment.getContent());
		}
	}

	/** 记入最近浏览 */
	private void saveLatest() {
		// The same text serves as accessDate for both a new entry and an update.
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		// If this shop is already in the list, only its access time changes; name, coupon and the
		// other fields keep their stored values. Otherwise a full entry is built from the loaded
		// shop.
		if (LatestCouponUtils.findLatestCouponById(this, shopId) != null) {
			LatestCouponUtils.update(this, shopId, date);
		} else {
			LatestCoupon latestCoupon = new LatestCoupon();
			latestCoupon.setShopId(shopId);
			latestCoupon.setShopName(shop.getName());
			// When the shop has no coupons, coupon is still null here and the entry stores a null
			// coupon name.
			latestCoupon.setCouponName(coupon == null ? null : coupon.getName());
			latestCoupon.setShopAddress(shop.getAddress());
			latestCoupon.setShopType(shop.getType_name());
			latestCoupon.setShopTypeId(shop.getType_id());
			latestCoupon.setType(shop.getType());
			latestCoupon.setChainCount(shop.getChain_count());
			latestCoupon.setAccessDate(date);
			LatestCouponUtils.insert(this, latestCoupon);
		}
	}

	@Override
	public void onClick(View v) {
		// Back and follow return before reaching the shared code below. The remaining cases each
		// assign an intent before it is used.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			return;
		case R.id.addAttentionButton:
			// The button stays disabled until the reply arrives; the handler enables it again only
			// on failure.
			addAttentionButton.setEnabled(false);
			Request request = new Request(RelationDelegate.class, HttpManager.relationDelegate,
					"addFavShop", new Class[] { int.class }, new Object[] { shopId }, ADD_FAV);
			HttpManager.getInstance().sendAsynRequest(request, handler);
			return;
		case R.id.dorranixCouponLayout:
			intent = new Intent(this, CouponInfoActivity.class);
			intent.putExtra("shopName", shop.getName());
			intent.putExtra("capita", shop.getCapita());
			intent.putExtra("mobile", shop.getMobile());
			intent.putExtra("address", shop.getAddress());
			intent.putExtra("description", shop.getDescription());
			intent.putExtra("shopType", shop.getType_name());
			intent.putExtra("type", shop.getType());
			// coupon is read here, which is safe only because the block is hidden whenever the
			// shop has no coupon.
			intent.putExtra("couponId", coupon.getId());
			intent.putExtra("couponName", coupon.getName());
			intent.putExtra("couponUseLife", couponUseLife);
			intent.putExtra("isImage", shop.isImage());
			break;
		case R.id.otherCouponLayout:
			intent = new Intent(this, OtherCouponActivity.class);
			intent.putExtra("shopName", shop.getName());
			break;
		case R.id.foodName:
			intent = new Intent(this, ShopFoodsActivity.class);
			intent.putExtra("shopName", shop.getName());
			break;
		case R.id.picCountTextView:
			intent = new Intent(this, ShopEnvironmentActivity.class);
			intent.putExtra("count", shop.getEnviron_count());
			break;
		case R.id.chainCount:
			intent = new Intent(this, ShopChainsActivity.class);
			intent.putExtra("shopName", shop.getName());
			break;
		case R.id.commentLayout:
			intent = new Intent(this, CommentActivity.class);
			break;
		case R.id.submitErrorButton:
			intent = new Intent(this, SubmitErrorDialogActivity.class);
			break;
		}
		// Every sub-page gets the same shopId, so each one opens for this shop.
		intent.putExtra("shopId", shopId);
		startActivity(intent);
	}
}
