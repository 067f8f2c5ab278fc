/*
 * Stores coupons in the local t_staticcoupon table and maps rows to and from StaticCoupon objects.
 * insert writes one object's fields as a row. query and findStaticCouponById read rows back
 * through the same eighteen-column projection. update toggles only the enabled flag, and delete
 * removes rows by couponId. Each method gets its DatabaseService from the context on every call,
 * so the class holds no state of its own.
 */
package com.dorranix.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorranix.android.dto.StaticCoupon;

import java.util.ArrayList;
import java.util.List;

public class StaticCouponUtils {
	/**
	 * Removes every row whose couponId matches, passing the id as a string bind argument; finding
	 * no matching row is not an error.
	 */
	public static void delete(Context context, int couponId){
		DatabaseService ds = DatabaseService.getInstance(context);
		ds.delete("t_staticcoupon", "couponId=?", new String[]{couponId+""});
	}
	/**
	 * Returns up to limit coupons, newest first by the table's id column. The limit string "0," +
	 * limit means offset 0, so a limit of 10 gives "0,10".
	 */
	public static List<StaticCoupon> query(Context context, int limit){
		DatabaseService ds = DatabaseService.getInstance(context);
		Cursor cs = ds.query("t_staticcoupon", new String[]{"couponId", "shopName", "couponName", "shopAddress", 
			"loadDate", "capita", "shopType", "type", "validateCode", "description", "mobile", "token", "isEnable", 
			"validateType","shopId","orderId","shopTypeId","couponUsefulLife"}, null, null, null, null, "id desc", 
			"0," + limit);
		
		List<StaticCoupon> coupons = new ArrayList<StaticCoupon>();
		// Cursor indexes follow the projection order above, not the order of the setters: index 1
		// is shopName, index 2 is couponName, and loadDate at index 4 fills the getDate property.
		while(cs.moveToNext()){
			StaticCoupon stc = new StaticCoupon();
			stc.setCouponId(cs.getInt(0));
			stc.setCouponName(cs.getString(2));
			stc.setShopName(cs.getString(1));
			stc.setShopAddress(cs.getString(3));
			stc.setGetDate(cs.getString(4));
			stc.setCapita(cs.getString(5));
			stc.setShopType(cs.getString(6));
			stc.setType(cs.getInt(7));
			stc.setValidateCode(cs.getString(8));//verifyCode:验证码
			stc.setDescription(cs.getString(9));
			stc.setMobile(cs.getString(10));
			stc.setToken(cs.getString(11));
			// isEnable is read as an integer and any nonzero value means enabled, which matches
			// the 1 or 0 that ContentValues stores for the boolean written by insert and update.
			stc.setEnable(cs.getInt(12)==0?false:true);
			stc.setValidateType(cs.getInt(13));
			stc.setShopId(cs.getInt(14));
			stc.setOrderId(cs.getInt(15));
			stc.setShopTypeId(cs.getInt(16));
			stc.setCouponUsefulLife(cs.getString(17));
			coupons.add(stc);
		}
		cs.close();
		return coupons;
	}
	
	/**
	 * These column names must stay in step with the projections in query and findStaticCouponById.
	 * The getDate property is saved under loadDate.
	 */
	public static void insert(Context context, StaticCoupon coupon){
		DatabaseService ds = DatabaseService.getInstance(context);
		ContentValues values = new ContentValues();
		values.put("couponId", coupon.getCouponId());
		values.put("couponName", coupon.getCouponName());
		values.put("shopName", coupon.getShopName());
		values.put("shopAddress", coupon.getShopAddress());
		values.put("loadDate", coupon.getGetDate());
		values.put("capita", coupon.getCapita());
		values.put("shopType", coupon.getShopType());
		values.put("type", coupon.getType());
		values.put("validateCode", coupon.getValidateCode());
		values.put("description", coupon.getDescription());
		values.put("mobile", coupon.getMobile());
		values.put("token", coupon.getToken());
		values.put("isEnable", coupon.isEnable());
		values.put("validateType", coupon.getValidateType());
		values.put("shopId", coupon.getShopId());
		values.put("orderId", coupon.getOrderId());
		values.put("shopTypeId", coupon.getShopTypeId());
		values.put("couponUsefulLife", coupon.getCouponUsefulLife());
		ds.insert("t_staticcoupon", null, values);
	}
	
	/**
	 * Returns null when no row has this couponId. If several rows share it, the loop overwrites
	 * the same object each time and the last row read wins.
	 */
	public static StaticCoupon findStaticCouponById(Context context, int couponId){
		DatabaseService ds = DatabaseService.getInstance(context);
		Cursor c = ds.query("t_staticcoupon", new String[]{"couponId", "shopName", "couponName", "shopAddress", 
				"loadDate", "capita", "shopType", "type", "validateCode", "description", "mobile", "token", "isEnable", 
				"validateType","shopId","orderId","shopTypeId","couponUsefulLife"}, "couponId=?", 
				new String[]{couponId+""}, null, null, null, null);
		int count = c.getCount();
		if(count==0){
			c.close();
			return null;
		}
		StaticCoupon stc = new StaticCoupon();
		while(c.moveToNext()){
			stc.setCouponId(c.getInt(0));
			stc.setCouponName(c.getString(2));
			stc.setShopName(c.getString(1));
			stc.setShopAddress(c.getString(3));
			stc.setGetDate(c.getString(4));
			stc.setCapita(c.getString(5));
			stc.setShopType(c.getString(6));
			stc.setType(c.getInt(7));
			stc.setValidateCode(c.getString(8));//verifyCode:验证码
			stc.setDescription(c.getString(9));
			stc.setMobile(c.getString(10));
			stc.setToken(c.getString(11));
			stc.setEnable(c.getInt(12)==0?false:true);
			stc.setValidateType(c.getInt(13));
			stc.setShopId(c.getInt(14));
			stc.setOrderId(c.getInt(15));
			stc.setShopTypeId(c.getInt(16));
			stc.setCouponUsefulLife(c.getString(17));
		}
		c.close();
		return stc;
	}
	
	/**
	 * Changes only isEnable for matching rows and leaves every other column as it was inserted.
	 */
	public static void update(Context context, int couponId, boolean isEnable){
		DatabaseService ds = DatabaseService.getInstance(context);
		ContentValues cv = new ContentValues();
		cv.put("isEnable", isEnable);
		ds.update("t_staticcoupon", cv, "couponId=?", new String[]{couponId+""});
	}
}
