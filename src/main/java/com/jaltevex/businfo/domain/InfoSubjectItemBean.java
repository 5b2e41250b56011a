/*
 * One entry inside a topic, with its id, date and title kept as Strings. InfoSubjectBean holds
 * lists of these for both its own items and its related items.
 */
package com.jaltevex.businfo.domain;

/**
 * 数据实体类：公交专题类的实体类   ：的子项
 */
public class InfoSubjectItemBean {
	private String listId;// 专题项目的id
	private String subjectDate;// 发布时间或创建时间
	private String subjectItemName;// 标题
	
	public String getListId() {
		return listId;
	}
	public void setListId(String listId) {
		this.listId = listId;
	}
	public String getSubjectDate() {
		return subjectDate;
	}
	public void setSubjectDate(String subjectDate) {
		this.subjectDate = subjectDate;
	}
	public String getSubjectItemName() {
		return subjectItemName;
	}
	public void setSubjectItemName(String subjectItemName) {
		this.subjectItemName = subjectItemName;
	}
	
}
