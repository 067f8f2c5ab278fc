/*
 * Serializable node of an area tree: each Area has an id, a name, a pinyin, a parent_id link
 * upward and a market flag, and keeps its sub-areas in children.
 */
package com.dorranix.background.entity;

import java.io.Serializable;
import java.util.List;

public class Area implements Serializable {

	private static final long serialVersionUID = 20111130L;

	private int id;
	private String name;
	private String pinyin;
	private int parent_id;
	private boolean market;
	/**
	 * Unlike Type, this starts as null, so a leaf may have no list at all. setChildren stores the
	 * caller's list itself, and getChildren returns it without copying.
	 */
	private List<Area> children;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public boolean isMarket() {
		return market;
	}

	public void setMarket(boolean market) {
		this.market = market;
	}

	public List<Area> getChildren() {
		return children;
	}

	public void setChildren(List<Area> children) {
		this.children = children;
	}
}
