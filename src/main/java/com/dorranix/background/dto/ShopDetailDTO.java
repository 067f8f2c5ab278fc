/*
 * A serializable detail record for one shop, with its identity, type, contact, hours and position
 * fields, plus counts of the items attached to it. It also holds the current user's follow flag, a
 * list of coupon summaries and the latest comment. Every field has a plain getter and setter with
 * no checks. toString prints all of them, including each nested coupon and comment.
 */
package com.dorranix.background.dto;

import com.dorranix.background.entity.Comment;

import java.io.Serializable;
import java.util.List;

public class ShopDetailDTO implements Serializable {
	
	/**
	 * Java serialization compares this fixed value when reading an instance back. Change it only
	 * when a field change makes older streams incompatible.
	 */
	private static final long serialVersionUID = 20110708L;
	
	private int id;
	private String name;
	private String capita;
	private int type_id;
	private String type_name;
	private String address;
	private String mobile;
	private String description;
	private String business_time;
	private String bus_info;
	private int type;
	/**
	 * Longitude and latitude are whole ints, the same shape as in ShopListDTO, whose pair
	 * MyItemOverlay passes straight into GeoPoint.
	 */
	private int longitude;
	private int latitude;
	/**
	 * A flag only. No image data or address is held here.
	 */
	private boolean image;
	
	/**
	 * Plain int counts that default to 0 when the response omits them.
	 */
	private int environ_count;
	private int products_count;
	private int acts_count;
	
	private int channel_count;
	
	private int chain_count;
	
	/**
	 * These three counts are long, unlike the int counts above, so setters take long values.
	 */
	private long comment_count;
	private long praise_count;
	private long followers;
	/**
	 * A per-viewer flag, separate from followers, which is a total count.
	 */
	private boolean follow;
	
	/**
	 * May be null when never set. Callers should check it before iterating.
	 */
	private List<CouponListDTO> coupons;
		
	private Comment latest_comment;
	
	
	/**
	 * Builds the string from every field, so a long coupons list makes a long log line.
	 */
	@Override
	public String toString() {
		return "ShopDetailDTO [id=" + id + ", name=" + name + ", capita="
				+ capita + ", type_id=" + type_id + ", type_name=" + type_name
				+ ", address=" + address + ", mobile=" + mobile
				+ ", description=" + description + ", business_time="
				+ business_time + ", bus_info=" + bus_info + ", type=" + type
				+ ", longitude=" + longitude + ", latitude=" + latitude
				+ ", image=" + image + ", environ_count=" + environ_count
				+ ", products_count=" + products_count + ", acts_count="
				+ acts_count + ", channel_count=" + channel_count
				+ ", chain_count=" + chain_count + ", comment_count="
				+ comment_count + ", praise_count=" + praise_count
				+ ", followers=" + followers + ", follow=" + follow
				+ ", coupons=" + coupons + ", latest_comment=" + latest_comment
				+ "]";
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getCapita() {
		return capita;
	}
	public int getType_id() {
		return type_id;
	}
	public String getType_name() {
		return type_name;
	}
	public String getAddress() {
		return address;
	}
	public String getMobile() {
		return mobile;
	}
	public String getDescription() {
		return description;
	}
	public String getBusiness_time() {
		return business_time;
	}
	public String getBus_info() {
		return bus_info;
	}
	public int getType() {
		return type;
	}
	public int getLongitude() {
		return longitude;
	}
	public int getLatitude() {
		return latitude;
	}
	public boolean isImage() {
		return image;
	}
	public int getEnviron_count() {
		return environ_count;
	}
	public int getProducts_count() {
		return products_count;
	}
	public int getActs_count() {
		return acts_count;
	}
	public int getChannel_count() {
		return channel_count;
	}
	public int getChain_count() {
		return chain_count;
	}
	public long getComment_count() {
		return comment_count;
	}
	public long getPraise_count() {
		return praise_count;
	}
	public long getFollowers() {
		return followers;
	}
	public boolean isFollow() {
		return follow;
	}
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<CouponListDTO> getCoupons() {
		return coupons;
	}
	public Comment getLatest_comment() {
		return latest_comment;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setCapita(String capita) {
		this.capita = capita;
	}
	public void setType_id(int type_id) {
		this.type_id = type_id;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setBusiness_time(String business_time) {
		this.business_time = business_time;
	}
	public void setBus_info(String bus_info) {
		this.bus_info = bus_info;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}
	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}
	public void setImage(boolean image) {
		this.image = image;
	}
	public void setEnviron_count(int environ_count) {
		this.environ_count = environ_count;
	}
	public void setProducts_count(int products_count) {
		this.products_count = products_count;
	}
	public void setActs_count(int acts_count) {
		this.acts_count = acts_count;
	}
	public void setChannel_count(int channel_count) {
		this.channel_count = channel_count;
	}
	public void setChain_count(int chain_count) {
		this.chain_count = chain_count;
	}
	public void setComment_count(long comment_count) {
		this.comment_count = comment_count;
	}
	public void setPraise_count(long praise_count) {
		this.praise_count = praise_count;
	}
	public void setFollowers(long followers) {
		this.followers = followers;
	}
	public void setFollow(boolean follow) {
		this.follow = follow;
	}
	/**
	 * Keeps the caller's list reference, so changes to that list remain visible here.
	 */
	public void setCoupons(List<CouponListDTO> coupons) {
		this.coupons = coupons;
	}
	public void setLatest_comment(Comment latest_comment) {
		this.latest_comment = latest_comment;
	}
	
	

}
