/*
 * Serializable top-level type entry holding an id, a display name and an int seq, with plain
 * getters and setters; nothing here sorts or validates.
 */
package com.dorranix.background.dto;

import java.io.Serializable;

public class TopTypeDTO implements Serializable {

	private static final long serialVersionUID = 20111130L;

	private int id;
	private String name;
	private int seq;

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

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
