/*
 * The serializable reply to BaseDelegate.startup, carrying one string, iz_key, with a getter, a
 * setter and toString.
 */
package com.dorranix.background.dto;

import java.io.Serializable;

public class StartbackDTO implements Serializable {
	
	private static final long serialVersionUID = 20111025L;
	
	private String iz_key;

	@Override
	public String toString() {
		return "StartbackDTO [iz_key=" + iz_key + "]";
	}

	
	
	public String getIz_key() {
		return iz_key;
	}

	public void setIz_key(String iz_key) {
		this.iz_key = iz_key;
	}

}
