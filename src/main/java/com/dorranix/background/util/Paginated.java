/*
 * Serializable page of results. data holds one page's items and count is set separately, so the
 * two need not match.
 */
package com.dorranix.background.util;

import java.io.Serializable;
import java.util.List;

public class Paginated<T> implements Serializable {

	private static final long serialVersionUID = 20111130L;

	private List<T> data;
	private int count;

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
