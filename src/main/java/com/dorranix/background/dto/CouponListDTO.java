/*
 * Serializable list entry for a coupon: id, name and a validity window given as start and end
 * dates, with plain getters and setters.
 */
package com.dorranix.background.dto;

import java.io.Serializable;
import java.util.Date;

public class CouponListDTO implements Serializable {

	/**
	 * The fixed UID keeps serialized objects readable across builds only while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 20111130L;

	private int id;
	private String name;
	private Date start_time;
	private Date end_time;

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

	public Date getStart_time() {
		return start_time;
	}

	public void setStart_time(Date start_time) {
		this.start_time = start_time;
	}

	public Date getEnd_time() {
		return end_time;
	}

	public void setEnd_time(Date end_time) {
		this.end_time = end_time;
	}
}
