/*
 * A serializable wrapper that pairs a Shop entity with an int coupon_types count and its latest
 * Activity. The getters and setters pass the references straight through, and toString prints all
 * three fields.
 */
package com.dorranix.background.dto;

import com.dorranix.background.entity.Activity;
import com.dorranix.background.entity.Shop;

import java.io.Serializable;

public class MyShop implements Serializable {
	
	private static final long serialVersionUID = 20110707L;
	
	private Shop shop;
	/**
	 * Stored as a plain int, so it defaults to 0 when never set.
	 */
	private int coupon_types;
	private Activity latest_activity;
	

	@Override
	public String toString() {
		return "MyShop{" +
				"shop=" + shop +
				", coupon_types=" + coupon_types +
				", latest_activity=" + latest_activity +
				'}';
	}

	public int getCoupon_types() {
		return coupon_types;
	}

	public void setCoupon_types(int coupon_types) {
		this.coupon_types = coupon_types;
	}

	public Activity getLatest_activity() {
		return latest_activity;
	}

	public void setLatest_activity(Activity latest_activity) {
		this.latest_activity = latest_activity;
	}

	public Shop getShop() {
		return shop;
	}

	public void setShop(Shop shop) {
		this.shop = shop;
	}
}
