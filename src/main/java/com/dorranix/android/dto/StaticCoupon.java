/*
 * Mutable bean for one coupon together with its shop's name, address, type, contact number and
 * description. It also carries a validation code and type, an enable flag, a token, an order id
 * and the coupon's useful life as text. There is one getter and one setter per field and no logic,
 * so values go in and come out unchanged. Unset object fields read as null, int fields as 0 and
 * enable as false. Nothing here checks that ids are positive or that the text fields are filled.
 */
package com.dorranix.android.dto;

public class StaticCoupon {

	private int couponId;
	private String shopName;
	private String couponName;
	private String shopAddress;
	/**
	 * Because the field itself is named getDate, its accessors are getGetDate and setGetDate.
	 * Tools that map JavaBeans properties by accessor name see the property as getDate.
	 */
	private String getDate;
	private String capita;
	private int shopTypeId;
	private String shopType;
	private int type;
	private String validateCode;
	/**
	 * As a boolean, enable uses the is prefix for its getter, isEnable, which JavaBeans maps back
	 * to the property name enable.
	 */
	private boolean enable;
	private int validateType;
	private String description;
	private String mobile;
	private int shopId;
	private String token;
	private int orderId;
	private String couponUsefulLife;

	public int getCouponId() {
		return couponId;
	}

	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}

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

	public String getGetDate() {
		return getDate;
	}

	public void setGetDate(String getDate) {
		this.getDate = getDate;
	}

	public String getCapita() {
		return capita;
	}

	public void setCapita(String capita) {
		this.capita = capita;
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

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getValidateType() {
		return validateType;
	}

	public void setValidateType(int validateType) {
		this.validateType = validateType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getCouponUsefulLife() {
		return couponUsefulLife;
	}

	public void setCouponUsefulLife(String couponUsefulLife) {
		this.couponUsefulLife = couponUsefulLife;
	}
}
