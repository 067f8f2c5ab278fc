/*
 * Serializable node of a type tree, linked upward by parent_id and downward by children.
 */
package com.dorranix.background.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Type implements Serializable {

	private static final long serialVersionUID = 20111130L;

	private int id;
	private String name;
	private int parent_id;
	/**
	 * Starts as an empty list, so items can be added to a new Type without a null check.
	 * setChildren replaces it with the caller's list, uncopied.
	 */
	private List<Type> children = new ArrayList<Type>();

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

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public List<Type> getChildren() {
		return children;
	}

	public void setChildren(List<Type> children) {
		this.children = children;
	}
}
