/*
 * Plain bean for one entry of the recently viewed shops list. It holds shop name, address, type id
 * and type name, type, shop id, the first coupon's name, chain count and the access time as text.
 * ShopIndexActivity fills it from a shop's details and passes it to LatestCouponUtils.insert.
 * There are no checks: unset text fields read as null and numbers as 0.
 */
package com.dorranix.android.dto;

public class LatestCoupon {

	private String shopName;
	private String couponName;
	private String shopAddress;
	private int shopTypeId;
	private String shopType;
	private int type;
	private int shopId;
	/**
	 * Stored as text, not as a Date. ShopIndexActivity writes it in yyyy/MM/dd HH:mm:ss form, both
	 * when inserting and when updating an entry.
	 */
	private String accessDate;
	private int chainCount;

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public int getShopTypeId() {
		return shopTypeId;
	}

	public void setShopTypeId(int shopTypeId) {
		this.shopTypeId = shopTypeId;
	}

	public String getShopType() {
		return shopType;
	}

	public void setShopType(String shopType) {
		this.shopType = shopType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getAccessDate() {
		return accessDate;
	}

	public void setAccessDate(String accessDate) {
		this.accessDate = accessDate;
	}

	public int getChainCount() {
		return chainCount;
	}

	public void setChainCount(int chainCount) {
		this.chainCount = chainCount;
	}
}
