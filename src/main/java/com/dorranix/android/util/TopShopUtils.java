/*
 * Caches a list of top shop types in the t_topshop table. insert replaces the whole table with the
 * given list, and query reads every row back as TopTypeDTO objects. query requests no ordering, so
 * seq comes back as data and is not used for sorting.
 */
package com.dorranix.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorranix.background.dto.TopTypeDTO;

import java.util.ArrayList;
import java.util.List;

public class TopShopUtils {
	public static List<TopTypeDTO> query(Context context){
		DatabaseService ds = DatabaseService.getInstance(context);
		Cursor c = ds.query("t_topshop", new String[]{"id", "name", "seq"}, null, null, null, null, null, null);
		List<TopTypeDTO> ts = new ArrayList<TopTypeDTO>();
		while(c.moveToNext()){
			TopTypeDTO t = new TopTypeDTO();
			t.setId(c.getInt(0));
			t.setName(c.getString(1));
			t.setSeq(c.getInt(2));
			ts.add(t);
		}
		c.close();
		return ts;
	}
	public static void insert(Context context, List<TopTypeDTO> tts){
		DatabaseService ds = DatabaseService.getInstance(context);
		// The table is emptied before the null or empty check, so passing null or an empty list
		// clears all stored entries.
		ds.delete("t_topshop", null, null);
		if(tts==null || tts.size()<=0){
			return;
		}
		for(TopTypeDTO ct : tts){
			ContentValues cv = new ContentValues();
			cv.put("id", ct.getId());
			cv.put("name", ct.getName());
			cv.put("seq", ct.getSeq());
			ds.insert("t_topshop", null, cv);
		}
	}
}
