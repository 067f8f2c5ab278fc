/*
 * Opens CouponInfoActivity for the coupon tapped in a list, copying the coupon's fields into
 * intent extras under fixed keys for the receiving screen to read.
 */
package com.dorranix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dorranix.android.dto.StaticCoupon;
import com.dorranix.android.ui.CouponInfoActivity;

import java.util.List;

public class StaticCouponItemClickListener implements AdapterView.OnItemClickListener {
	private Context context;
	private List<StaticCoupon> coupons;
	public StaticCouponItemClickListener(Context context, List<StaticCoupon> coupons){
		this.context = context;
		this.coupons = coupons;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null or empty coupon list makes every tap do nothing.
		if(coupons==null||coupons.size()<=0) return ;
		int count = parent.getCount();
		// When the list reports more rows than there are coupons, row 0 and the last row are
		// treated as header and footer and ignored, and the other rows shift down by one; for
		// example, with 5 coupons and 7 rows, row 3 opens coupons.get(2).
		if(count>coupons.size()){
			if(position==0||position==count-1) return ;
			position--;
		}
		StaticCoupon coupon = coupons.get(position);
		Intent intent = new Intent(context, CouponInfoActivity.class);
		
		intent.putExtra("shopName", coupon.getShopName());
		intent.putExtra("shopId", coupon.getShopId());
		intent.putExtra("couponId", coupon.getCouponId());
		intent.putExtra("capita", coupon.getCapita());
		intent.putExtra("mobile", coupon.getMobile());
		intent.putExtra("address", coupon.getShopAddress());
		intent.putExtra("description", coupon.getDescription());
		intent.putExtra("shopType", coupon.getShopType());
		intent.putExtra("type", coupon.getType());
		intent.putExtra("couponName", coupon.getCouponName());
		intent.putExtra("codeType", coupon.getValidateType());
		intent.putExtra("isEnable", coupon.isEnable());
		intent.putExtra("orderId", coupon.getOrderId());
		intent.putExtra("validateCode", coupon.getValidateCode());
		intent.putExtra("couponUseLife", coupon.getCouponUsefulLife());
		context.startActivity(intent);
	}

}
