/*
 * Serializable comment on a shop: its content, the shop_id, the author's user_id and user_name, a
 * praise flag and create_time.
 */
package com.dorranix.background.entity;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable {

	private static final long serialVersionUID = 20111130L;

	private String content;
	private int shop_id;
	private int user_id;
	/**
	 * Nothing here keeps this name in step with user_id.
	 */
	private String user_name;
	/**
	 * A plain boolean, so a comment whose flag was never set also reads as false.
	 */
	private boolean praise;
	private Date create_time;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getShop_id() {
		return shop_id;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public boolean isPraise() {
		return praise;
	}

	public void setPraise(boolean praise) {
		this.praise = praise;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}
}
