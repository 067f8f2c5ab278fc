/*
 * Searches an in-memory tree of Area objects and stores or loads that whole tree as one serialized
 * blob. The find methods walk depth-first through each node's getChildren list. Parent and
 * children lookups reuse findAreaById against the same top-level list. insert replaces the single
 * stored row that query later reads back.
 */
package com.dorranix.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorranix.background.entity.Area;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class AreaUtils {

	/**
	 * Depth-first and pre-order: each area is checked before its subtree, so the first match in
	 * list order wins. Returns null for a null or empty list, or when no node has the id.
	 */
	public static Area findAreaById(int id, List<Area> areaList) {
		if (areaList != null && areaList.size() > 0) {
			for (Area area : areaList) {
				if (area.getId() == id) {
					return area;
				}else{
					List<Area> children = area.getChildren();
					// A null result from a subtree just moves the loop on to the next sibling.
					Area result = findAreaById(id, children);
					if(result != null){
						return result;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the found node's own child list, so changing it changes the tree. Returns null when
	 * the id is absent.
	 */
	public static List<Area> findChildrenByParentId(int id, List<Area> areaList) {
		if (areaList != null && areaList.size() > 0) {
			Area findAreaById = findAreaById(id, areaList);
			if(findAreaById != null){
				return findAreaById.getChildren();
			}
		}
		return null;
	}

	public static Area findParentByChildId(int id, List<Area> areaList) {
		if (areaList != null && areaList.size() > 0) {
			Area childArea = findAreaById(id, areaList);
			if(childArea != null){
				// The parent is looked up by getParent_id within the same top-level list, so a
				// parent outside areaList gives null.
				return findAreaById(childArea.getParent_id(), areaList);
			}
		}
		return null;
	}
	
	/**
	 * Collects every topmost market area. Once an area is a market its children are not searched,
	 * so a non-market city with market districts A and B yields [A, B].
	 */
	public static List<Area> findCBDArea(List<Area> areaList){
		List<Area> cbdArea = new ArrayList<Area>();
		queryCBDArea(areaList, cbdArea);
		return cbdArea;
	}

	/**
	 * Appends to cbdArea as it recurses, so results accumulate in whatever list the caller passes
	 * in.
	 */
	public static void queryCBDArea(List<Area> areaList, List<Area> cbdArea) {
		if (areaList != null && areaList.size() > 0) {
			for (Area area : areaList) {
				if (area.isMarket()) {
					cbdArea.add(area);
				}else{
					List<Area> children = area.getChildren();
					queryCBDArea(children, cbdArea);
				}
			}
		}
	}
	/**
	 * Clears t_area first so the table holds at most one row, the Java-serialized root. On an
	 * IOException the table is left empty.
	 */
	public static void insert(Context context, Area rootArea) {
		DatabaseService dbService = DatabaseService.getInstance(context);
		dbService.clearTable(DatabaseHelper.t_area);
		ContentValues values = new ContentValues();
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(rootArea);
			oos.flush();
			oos.close();
			
			byte[] blob = baos.toByteArray();
			values.put("area", blob);
			baos.flush();
			baos.close();
			
			dbService.insert(DatabaseHelper.t_area, null, values);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static Area query(Context context) {
		DatabaseService dbService = DatabaseService.getInstance(context);
		// Reads only the area column; after insert there is one row, so moveToFirst lands on the
		// stored tree.
		Cursor cursor = dbService.query(DatabaseHelper.t_area, new String[]{"area"}, null, null, null, null, null, null);
		ObjectInputStream ois;
		if(cursor.moveToFirst()){
			byte[] bt = cursor.getBlob(0);
			if(bt != null){
				ByteArrayInputStream bais = new ByteArrayInputStream(bt);
				try {
					ois = new ObjectInputStream(bais);
					// The bytes must deserialize with the Area class as insert wrote them. Any
					// failure falls through to the close and null return below.
					Area rootArea = (Area)ois.readObject();
					cursor.close();
					return rootArea;
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		cursor.close();
		return null;
	}

}
