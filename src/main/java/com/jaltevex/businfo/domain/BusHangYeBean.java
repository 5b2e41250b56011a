/*
 * Holds one industry category as an id and a display name, both plain strings that stay null until
 * set.
 */
package com.jaltevex.businfo.domain;

/**
 * 行业分类
 */
public class BusHangYeBean {
	private String classId;
	private String className;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
