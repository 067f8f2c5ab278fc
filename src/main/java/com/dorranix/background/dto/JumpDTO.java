/*
 * A serializable target for a jump, made of its own id, a jump_type code and a jump_id.
 */
package com.dorranix.background.dto;

import java.io.Serializable;

public class JumpDTO implements Serializable {
	
	
	/**
	 * Codes 0 to 5 for jump_type. Nothing in this class checks that jump_type holds one of them.
	 */
	public static final int JUMP_TYPE_NONE		= 0;
	public static final int JUMP_TYPE_ACT		= 1;
	public static final int JUMP_TYPE_SHOP		= 2;
	public static final int JUMP_TYPE_COUPON	= 3;
	public static final int JUMP_TYPE_TYPE		= 4;
	public static final int JUMP_TYPE_CHAIN		= 5;
	
	private static final long serialVersionUID = 20120305L;
	
	/**
	 * Separate from jump_id, which stores the target's id.
	 */
	private int id;
	private int jump_type;
	private int jump_id;
	
	@Override
	public String toString() {
		return "JumpDTO [id=" + id + ", jump_type=" + jump_type + ", jump_id="
				+ jump_id + "]";
	}
	
	public int getId() {
		return id;
	}
	public int getJump_type() {
		return jump_type;
	}
	public int getJump_id() {
		return jump_id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setJump_type(int jump_type) {
		this.jump_type = jump_type;
	}
	public void setJump_id(int jump_id) {
		this.jump_id = jump_id;
	}
	
	
	
}
