/*
 * Serializable product record holding its id, the shop_id of the shop that lists it, and a name,
 * with plain getters and setters.
 */
package com.dorranix.background.entity;

import java.io.Serializable;

public class Product implements Serializable {

	private static final long serialVersionUID = 20111130L;

	private int id;
	private int shop_id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getShop_id() {
		return shop_id;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
