/*
 * Serializable user account with id, username, password, nickname, mobile, gender, iz_key and
 * area_id. It has plain accessors and no checks on any value.
 */
package com.dorranix.background.entity;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 20111130L;

	private int id;
	private String username;
	private String password;
	private String nickname;
	private String mobile;
	/**
	 * An int code; the profile test expects 1 after the female option is chosen.
	 */
	private int gender;
	private String iz_key;
	/**
	 * The id of the user's area; in the tests, registration stores the chosen district's id here.
	 */
	private int area_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getIz_key() {
		return iz_key;
	}

	public void setIz_key(String iz_key) {
		this.iz_key = iz_key;
	}

	public int getArea_id() {
		return area_id;
	}

	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}
}
