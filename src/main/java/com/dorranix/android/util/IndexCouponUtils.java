/*
 * Stores the list of coupon ids in table t_indexcoupon and reads it back. Each call gets the
 * shared DatabaseService and closes it when done.
 */
package com.dorranix.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页优惠券ID记录数据库操作类
 *
 */
public class IndexCouponUtils {
	/**
	 * 删除以前的优惠券ID信息并保存新的
	 * @param context
	 * @param couponIds
	 */
	public static void insert(Context context,List<Integer> couponIds){
		DatabaseService databaseService = DatabaseService.getInstance(context);
		// Clears every row first, so the table holds only the newest list. An empty list leaves it
		// empty, and a null list throws after the rows are gone.
		databaseService.delete("t_indexcoupon", null, null);
		for(Integer couponId:couponIds){
			ContentValues values = new ContentValues();
			values.put("couponId", couponId);
			databaseService.insert("t_indexcoupon", null, values);
		}
		databaseService.close();
	}
	
	/**
	 * 查询数据
	 * @param context
	 * @return
	 */
	public static List<Integer> query(Context context){
		DatabaseService databaseService = DatabaseService.getInstance(context);
		Cursor cursor = databaseService.query("t_indexcoupon", new String[]{"couponId"}, null, null, null, null, null, null);
		List<Integer> couponIds = new ArrayList<Integer>();
		// Ids come back in the cursor's order, since no sort is given; an empty table returns an
		// empty list, never null.
		while(cursor.moveToNext()){
			Integer couponId = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("couponId")));
			couponIds.add(couponId);
		}
		cursor.close();
		databaseService.close();
		return couponIds;
	}
}
