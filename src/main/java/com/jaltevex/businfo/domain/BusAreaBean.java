/*
 * Holds one area as a full name, a short name and an id. Only the two names have getters, and all
 * three are plain strings that stay null until set.
 */
package com.jaltevex.businfo.domain;

/**
 * 地区
 */
public class BusAreaBean {
	private String areaName;
	private String simpleName;
	private String areaId;

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
}
