/*
 * Serializable reply made of a code, a msg and a map of named extra values.
 */
package com.dorranix.background.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Result implements Serializable {

	private static final long serialVersionUID = 20111130L;

	private int code;
	private String msg;
	private Map<String, Object> attributes = new HashMap<String, Object>();

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	/**
	 * Both attribute methods accept a null map, and setAttribute recreates it. getAttributes
	 * returns the live map, so changes made through it show here.
	 */
	public Object getAttribute(String key) {
		return attributes == null ? null : attributes.get(key);
	}

	public void setAttribute(String key, Object value) {
		if (attributes == null) {
			attributes = new HashMap<String, Object>();
		}
		attributes.put(key, value);
	}
}
