/*
 * Keeps a flat city table in SQLite, built from the direct children of a root Area, and reads it
 * back as City objects. insert empties the table, then writes one row per child with its name and
 * the upper-cased first letter of its pinyin. Each query method maps the same two columns, nameCN
 * and firstWord, into City instances and returns a list, which is empty rather than null when
 * nothing matches.
 */
package com.dorranix.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市辅助类
 *
 */
public class CityUtils {
	
	/**
	 * 插入城市到数据库
	 * @param context
	 * @param rootArea
	 */
	public static void insert(Context context, Area rootArea) {
		DatabaseService dbService = DatabaseService.getInstance(context);
		// Emptying the table first keeps repeated imports from piling up duplicate rows.
		dbService.clearTable(DatabaseHelper.t_city);
		
		if (rootArea != null) {
			List<Area> children = rootArea.getChildren();
			for (Area area : children) {
				ContentValues values = new ContentValues();
				values.put("nameCN", area.getName());
				// For a pinyin of "beijing" this stores "B". findCityByFirstWord matches on this
				// stored value.
				values.put("firstWord", area.getPinyin().substring(0, 1).toUpperCase());
				dbService.insert(DatabaseHelper.t_city, null, values);
			}
		}
	}
	
	/**
	 * 查询所有城市
	 * @param context
	 * @return
	 */
	public static List<City> query(Context context) {
		DatabaseService dbService = DatabaseService.getInstance(context);
		// No selection or ordering, so rows come back in the database's default order.
		Cursor cursor = dbService.query(DatabaseHelper.t_city, new String[]{"nameCN", "firstWord"}, 
				null, null, null, null, null, null);
		List<City> cityList = new ArrayList<City>();
		// moveToNext starts before the first row and visits each row in turn, so an empty table
		// gives an empty list.
		while(cursor.moveToNext()){
			String nameCN = cursor.getString(0);
			String firstWord = cursor.getString(1);
			City city = new City(nameCN, firstWord);
			cityList.add(city);
		}
		cursor.close();
		return cityList;
	}
	
	/**
	 * 根据处理过的第一个字获取城市
	 * @param context
	 * @param firstWord
	 * @return
	 */
	public static List<City> findCityByFirstWord(Context context, String firstWord) {
		DatabaseService dbService = DatabaseService.getInstance(context);
		Cursor cursor = dbService.query(DatabaseHelper.t_city, new String[]{"nameCN", "firstWord"}, 
				"firstWord=?", new String[]{firstWord}, null, null, null, null);
		List<City> cityList = new ArrayList<City>();
		while(cursor.moveToNext()){
			String nameCN = cursor.getString(0);
			String fw = cursor.getString(1);
			City city = new City(nameCN, fw);
			cityList.add(city);
		}
		cursor.close();
		return cityList;
	}

	/**
	 * 根据中文名称获取城市
	 * @param context
	 * @param nameCN
	 * @return
	 */
	public static List<City> findCityByName(Context context, String nameCN) {
		DatabaseService dbService = DatabaseService.getInstance(context);
		Cursor cursor = dbService.query(DatabaseHelper.t_city, new String[]{"nameCN", "firstWord"}, 
				"nameCN=?", new String[]{nameCN}, null, null, null, null);
		List<City> cityList = new ArrayList<City>();
		while(cursor.moveToNext()){
			String cCN = cursor.getString(0);
			String fw = cursor.getString(1);
			City city = new City(cCN, fw);
			cityList.add(city);
		}
		cursor.close();
		return cityList;
	}
}
