/*
 * Defines the app's SQLite schema and its upgrade path through SQLiteOpenHelper. Every statement
 * in onCreate uses "if not exists". Because of that, onUpgrade can drop only the tables it wants
 * rebuilt and then call onCreate, which recreates those while leaving the other tables and their
 * rows in place.
 */
package com.dorranix.android.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String t_area = "t_area";
	public static final String t_type = "t_type";
	public static final String t_city = "t_city";
	public static final String ZHIYO_CORE_T_TYPE = "ZHIYO_CORE_T_TYPE";
	public static final String t_latestcoupon = "t_latestcoupon";
	public static final String t_topshop = "t_topshop";
	public static final String t_staticcoupon = "t_staticcoupon";//静态优惠券信息，服务于优惠券列表界面
	public static final String t_indexcoupon = "t_indexcoupon";
	private static final String dbName = "zhiyo.db";
	/**
	 * Raising this number is what makes SQLiteOpenHelper call onUpgrade on devices that hold an
	 * older database file.
	 */
	private static final int dbVersion = 5;

	public DatabaseHelper(Context context) {
		super(context, dbName, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The area and type tables each hold a serialized object in a blob rather than separate
		// columns. AreaUtils writes one row to t_area.
		String sql = "create table if not exists t_area(id integer primary key autoincrement,area blob);";
		db.execSQL(sql);
		String sql2 = "create table if not exists t_type(id integer primary key autoincrement,type blob);";
		db.execSQL(sql2);
		String sql3 = "create table if not exists t_city(id integer primary key autoincrement,nameCN text,firstWord varchar);";
		db.execSQL(sql3);
		final String createTableType = "create table if not exists "
				+ ZHIYO_CORE_T_TYPE
				+ "(id integer primary key ,name text,parent_id integer);";
		db.execSQL(createTableType);
		final String createTableLatestcoupon = "create table if not exists "
				+ t_latestcoupon
				+ "(id integer primary key autoincrement,shopName text,couponName text,shopAddress text,shopTypeId integer,shopType text,type integer,shopId integer,accessDate text,chainCount integer);";
		db.execSQL(createTableLatestcoupon);
		final String createTableTopshop = "create table if not exists "
				+ t_topshop
				+ "(id integer primary key,name text,seq integer);";
		db.execSQL(createTableTopshop);
		final String createTableStaticcoupon = "create table if not exists "
				+ t_staticcoupon
				+ "(id integer primary key autoincrement,couponId integer,shopName text,couponName text,shopAddress text,getDate text,capita text,shopTypeId integer,shopType text,type integer,validateCode text,isEnable integer,loadDate text,validateType integer,description text,mobile text,shopId integer,token text,orderId integer,couponUsefulLife text);";
		db.execSQL(createTableStaticcoupon);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//删除首页优惠券、地区、类型表
		if (oldVersion == 1) {
			String dropTableIndexcoupon = "drop table if exists " + t_indexcoupon +";";
			db.execSQL(dropTableIndexcoupon);
			String dropAreaTable = "drop table if exists " + t_area +";";
			db.execSQL(dropAreaTable);
			String dropTypeTable = "drop table if exists " + t_type +";";
			db.execSQL(dropTypeTable);
		}
		
		// t_staticcoupon is dropped on every upgrade, so its rows never survive a version change.
		// onCreate then recreates it with the current column list.
		String dropTableStaticcoupon = "drop table if exists " + t_staticcoupon +";";
		db.execSQL(dropTableStaticcoupon);
		this.onCreate(db);
	}
}
