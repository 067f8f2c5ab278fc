/*
 * Serializable pair of nameCN and firstWord. There are no setters, so only the two-argument
 * constructor sets them; the empty constructor leaves both null.
 */
package com.dorranix.background.entity;

import java.io.Serializable;

public class City implements Serializable {

	private static final long serialVersionUID = 20111130L;

	private String nameCN;
	private String firstWord;

	public City() {
	}

	public City(String nameCN, String firstWord) {
		this.nameCN = nameCN;
		this.firstWord = firstWord;
	}

	public String getNameCN() {
		return nameCN;
	}

	public String getFirstWord() {
		return firstWord;
	}
}
