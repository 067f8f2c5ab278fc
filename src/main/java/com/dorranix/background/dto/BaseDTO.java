/*
 * A serializable holder of an area id, an area version string and a list of integer graph ids, all
 * three printed by toString.
 */
package com.dorranix.background.dto;

import java.io.Serializable;
import java.util.List;

public class BaseDTO implements Serializable {

	private static final long serialVersionUID = 20110811L;
	
	private List<Integer> graph_id_list;
	private int area_id;
	private String area_version;
	
	@Override
	public String toString() {
		return "BaseDTO [graph_id_list=" + graph_id_list + ", area_id="
				+ area_id + ", area_version=" + area_version + "]";
	}
	public List<Integer> getGraph_id_list() {
		return graph_id_list;
	}
	public int getArea_id() {
		return area_id;
	}
	public String getArea_version() {
		return area_version;
	}
	/**
	 * Stores the caller's list reference as is, so later changes to that list show through this
	 * object.
	 */
	public void setGraph_id_list(List<Integer> graph_id_list) {
		this.graph_id_list = graph_id_list;
	}
	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}
	public void setArea_version(String area_version) {
		this.area_version = area_version;
	}
	
	
}
