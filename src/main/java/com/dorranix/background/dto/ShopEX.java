/*
 * A serializable summary of a shop's extra figures: a long favourite count, int counts of
 * products, coupons and activities, and the latest Comment. Each field has a plain getter and
 * setter.
 */
package com.dorranix.background.dto;

import com.dorranix.background.entity.Comment;

import java.io.Serializable;

public class ShopEX implements Serializable {
	
	private static final long serialVersionUID = 20110813L;
	
	/**
	 * Held as long while the other counts are int, so the types differ between getters.
	 */
	private long fav_count;
	private int product_count;
	private int coupon_count;
	private int act_count;
	/**
	 * Null until set, and toString then prints "null" for it.
	 */
	private Comment latest_comment;
	
	@Override
	public String toString() {
		return "MyShopEX [fav_count=" + fav_count + ", product_count="
				+ product_count + ", coupon_count=" + coupon_count
				+ ", act_count=" + act_count + ", latest_comment="
				+ latest_comment + "]";
	}
	public long getFav_count() {
		return fav_count;
	}
	public int getProduct_count() {
		return product_count;
	}
	public int getCoupon_count() {
		return coupon_count;
	}
	public int getAct_count() {
		return act_count;
	}
	public Comment getLatest_comment() {
		return latest_comment;
	}
	public void setFav_count(long fav_count) {
		this.fav_count = fav_count;
	}
	public void setProduct_count(int product_count) {
		this.product_count = product_count;
	}
	public void setCoupon_count(int coupon_count) {
		this.coupon_count = coupon_count;
	}
	public void setAct_count(int act_count) {
		this.act_count = act_count;
	}
	public void setLatest_comment(Comment latest_comment) {
		this.latest_comment = latest_comment;
	}
	
	
}
