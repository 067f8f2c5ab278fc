/*
 * Reads and writes rows of t_latestcoupon through the shared DatabaseService, mapping columns to
 * and from LatestCoupon fields. insert adds a row, update changes only accessDate, delete removes
 * by shopId, and the two query methods rebuild LatestCoupon objects from the cursor. No method
 * here closes the DatabaseService.
 */
package com.dorranix.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorranix.android.dto.LatestCoupon;

import java.util.ArrayList;
import java.util.List;

public class LatestCouponUtils {
	public static void insert(Context context,LatestCoupon latestCoupon){
		DatabaseService databaseService = DatabaseService.getInstance(context);
		ContentValues values = new ContentValues();
		values.put("couponName", latestCoupon.getCouponName());
		values.put("shopName", latestCoupon.getShopName());
		values.put("shopAddress", latestCoupon.getShopAddress());
		values.put("accessDate", latestCoupon.getAccessDate());
		values.put("shopType", latestCoupon.getShopType());
		values.put("type", latestCoupon.getType());
		values.put("chainCount", latestCoupon.getChainCount());
		values.put("shopId", latestCoupon.getShopId());
		values.put("shopTypeId", latestCoupon.getShopTypeId());
		// The row is added without looking for an existing shopId; update and delete below act on
		// every row that shares a shopId.
		databaseService.insert("t_latestcoupon", null, values);
	}
	
	public static void update(Context context, int shopId, String date) {
		DatabaseService databaseService = DatabaseService.getInstance(context);
		ContentValues values = new ContentValues();
		values.put("accessDate", date);
		// The id is bound as a string through the ? placeholder.
		databaseService.update("t_latestcoupon", values,
				"shopId=?", new String[] { shopId + "" });
	}
	
	public static void delete(Context context, int shopId){
		DatabaseService databaseService = DatabaseService.getInstance(context);
		databaseService.delete("t_latestcoupon", "shopId=?", new String[]{shopId+""});
	}
	
	public static LatestCoupon findLatestCouponById(Context context,int shopId){
		DatabaseService databaseService = DatabaseService.getInstance(context);
		Cursor cursor = databaseService.query("t_latestcoupon", new String[]{"shopName","couponName","shopAddress","accessDate","shopType","type","chainCount","shopId","shopTypeId"}, "shopId=?", new String[]{shopId+""}, null, null, null, null);
		// A count of 0 returns null. With several matching rows, each pass overwrites the same
		// object, so the last row's values win.
		int count = cursor.getCount();
		if(count != 0){
			LatestCoupon latestCoupon = new LatestCoupon();
			while(cursor.moveToNext()){
				// Indexes follow this method's projection order, which differs from the order in
				// query, so each must stay in step with its own column list.
				latestCoupon.setShopName(cursor.getString(0));
				latestCoupon.setCouponName(cursor.getString(1));
				latestCoupon.setShopAddress(cursor.getString(2));
				latestCoupon.setAccessDate(cursor.getString(3));
				latestCoupon.setShopType(cursor.getString(4));
				latestCoupon.setType(cursor.getInt(5));
				latestCoupon.setChainCount(cursor.getInt(6));
				latestCoupon.setShopId(cursor.getInt(7));
				latestCoupon.setShopTypeId(cursor.getInt(8));
			}
			cursor.close();
			return latestCoupon;
		}else{  
			cursor.close();
			return null;
		}
		
	}
	
	public static List<LatestCoupon> query(Context context, int number) {
		DatabaseService databaseService = DatabaseService.getInstance(context);
		Cursor cursor = databaseService.query("t_latestcoupon",
				new String[] { "shopName", "couponName", "shopAddress",
						"shopType", "type", "shopId", "accessDate",
						"chainCount", "shopTypeId" }, null, null, null, null,
				"accessDate desc", "0," + number);
		List<LatestCoupon> latestCoupons = new ArrayList<LatestCoupon>();
		while(cursor.moveToNext()){
			LatestCoupon latestCoupon = new LatestCoupon();
			// Positions follow this query's projection, so accessDate is read at 6 and chainCount
			// at 7.
			latestCoupon.setShopName(cursor.getString(0));
			latestCoupon.setCouponName(cursor.getString(1));
			latestCoupon.setShopAddress(cursor.getString(2));
			latestCoupon.setShopType(cursor.getString(3));
			latestCoupon.setType(cursor.getInt(4));
			latestCoupon.setShopId(cursor.getInt(5));
			latestCoupon.setAccessDate(cursor.getString(6));
			latestCoupon.setChainCount(cursor.getInt(7));
			latestCoupon.setShopTypeId(cursor.getInt(8));
			latestCoupons.add(latestCoupon);
		}
		cursor.close();
		return latestCoupons;
	}
	
}
