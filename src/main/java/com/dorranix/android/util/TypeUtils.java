/*
 * Builds, caches and searches a tree of Type categories. queryTreeType reads flat id, name and
 * parent_id rows and links them under a blank root. query caches that tree in CommonUtils.type,
 * and when the table is empty it first runs the seed statements from the type_sql array resource.
 * The find helpers walk a loaded tree recursively, and insert stores a whole tree as a single
 * serialized blob.
 */
package com.dorranix.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorranix.android.ui.R;
import com.dorranix.background.entity.Type;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeUtils {
	/**
	 * Searches depth-first: each node is checked, then its whole subtree, before the next sibling,
	 * so the first match in that order is returned.
	 */
	public static Type findTypeById(int id, List<Type> types){
		if(types==null || types.size()<=0){
			return null;
		}
		for(Type t : types){
			if(t.getId()==id){
				return t;
			}
				Type tt = findTypeById(id, t.getChildren());
				if(tt!=null){
					return tt;
				}
		}
		return null;
	}
	
	public static List<Type> findChildrenByParentId(int parent_id, List<Type> types){
		if(types!=null && types.size()>0){
			Type t = findTypeById(parent_id, types);
			if(t!=null){
				return t.getChildren();
			}
		}
		return null;
	}
	
	/**
	 * Returns null when the child is missing or its parent_id matches no node in the list. That
	 * includes a child whose parent_id is 0, unless some node has id 0.
	 */
	public static Type findParentByChildId(int child_id, List<Type> types){
		if(types!=null && types.size()>0){
			Type t = findTypeById(child_id, types);
			if(t!=null){
				return findTypeById(t.getParent_id(), types);
			}
		}
		return null;
	}
	
	public static void insert(Context context, Type t){
		DatabaseService ds = DatabaseService.getInstance(context);
		// The old row is cleared before serializing, so an IOException leaves t_type empty.
		ds.clearTable("t_type");
		ContentValues cv = new ContentValues();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(t);
			oos.flush();
			oos.close();
			// The tree, with all its children, is stored as Java serialization bytes in the type
			// column.
			cv.put("type", out.toByteArray());
			out.flush();
			out.close();
			ds.insert("t_type", null, cv);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void execSQL(Context context){
		DatabaseService ds = DatabaseService.getInstance(context);
		String[] ss = context.getResources().getStringArray(R.array.type_sql);
		for(String s : ss){
			ds.execSQL(s);
		}
	}
	/**
	 * Returns null when the table has no rows.
	 */
	public static Type queryTreeType(Context context){
		DatabaseService ds = DatabaseService.getInstance(context);
		Map<Integer, Type> map = new HashMap<Integer, Type>();
		
		List<Type> ts = new ArrayList<Type>();
		
		// The root is a blank Type stored under key 0, so rows with parent_id 0 become its
		// children.
		Type root = new Type();
		map.put(0, root);
		
		Cursor cs = ds.query("ZHIYO_CORE_T_TYPE", new String[]{"id","name","parent_id"}, null, null, null, null, null, null);
		if(cs.getCount()==0){
			cs.close();
			return null;
		}
		while(cs.moveToNext()){
			Type t = new Type();
			int id = cs.getInt(0);
			String name = cs.getString(1);
			int parent_id = cs.getInt(2);
			t.setId(id);
			t.setName(name);
			t.setParent_id(parent_id);
			map.put(id, t);
			ts.add(t);
		}
		cs.close();
		// Linking runs only after every row is in the map, so a child may appear before its parent
		// in the table. Example: rows (5, parent 1) then (1, parent 0) give root, then 1, then 5.
		for(Type t : ts){
				Type st = map.get(t.getParent_id());
				st.getChildren().add(t);
		}
		return root;
	}
	/**
	 * 返回所有分类信息
	 */
	public static Type query(Context context){
		Type t = null;
		if(CommonUtils.type!=null){
			t = CommonUtils.type;
		}else{
			t = queryTreeType(context);
			if(t==null){
				// Seeds the table and reads it again. The result, even if null, is stored in
				// CommonUtils.type.
				execSQL(context);
				t = queryTreeType(context);
			}
			CommonUtils.type = t;
		}
		return t;
	}
	
	public static Type queryTypeById(Context context, int id){
		DatabaseService ds = DatabaseService.getInstance(context);
		Cursor c = ds.query("ZHIYO_CORE_T_TYPE", new String[]{"id","name","parent_id"}, "id=?", 
				new String[]{id+""}, null, null, null, null);
		int count = c.getCount();
		if(count==0){
			c.close();
			return null;
		}
		// The returned node has no children. When several rows match, the last one wins.
		Type t = new Type();
		while(c.moveToNext()){
			t.setChildren(null);
			t.setId(c.getInt(0));
			t.setName(c.getString(1));
			t.setParent_id(c.getInt(2));
		}
		c.close();
		return t;
	}
}
