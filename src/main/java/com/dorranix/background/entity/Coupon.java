/*
 * Serializable coupon type that carries no fields of its own.
 */
package com.dorranix.background.entity;

import java.io.Serializable;

public class Coupon implements Serializable {

	private static final long serialVersionUID = 20111130L;
}
