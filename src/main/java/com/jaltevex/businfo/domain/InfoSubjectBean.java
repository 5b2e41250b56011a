/*
 * Models one bus topic: its id, name, description and image link, plus two lists of
 * InfoSubjectItemBean. One list holds the topic's own articles and the other holds related
 * content. The setters store the given list and the getters return that same list, so changes made
 * through a getter's result show up in the bean.
 */
package com.jaltevex.businfo.domain;

import java.util.List;

/**
 * 数据实体类：公交专题类的实体类
 */
public class InfoSubjectBean {
	private String listId;// 对应的列表ID
	private String subjectName;// 专题名称
	private String subjectDes;// 专题描述
	/**
	 * Null until set, so callers check it before iterating.
	 */
	private List<InfoSubjectItemBean> subjectItem;// 配对该专题的文章详情
	/**
	 * 专题相关内容
	 */
	private List<InfoSubjectItemBean> subjectRelevantItem;
	
	/**
	 * 专题图片
	 */
	private String subjectImg;
	
	public String getListId() {
		return listId;
	}
	public void setListId(String listId) {
		this.listId = listId;
	}
	public String getSubjectName() {
		return subjectName;
	}
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	public String getSubjectDes() {
		return subjectDes;
	}
	public void setSubjectDes(String subjectDes) {
		this.subjectDes = subjectDes;
	}
	public List<InfoSubjectItemBean> getSubjectItem() {
		return subjectItem;
	}
	public void setSubjectItem(List<InfoSubjectItemBean> subjectItem) {
		this.subjectItem = subjectItem;
	}
	public List<InfoSubjectItemBean> getSubjectRelevantItem() {
		return subjectRelevantItem;
	}
	public void setSubjectRelevantItem(
			List<InfoSubjectItemBean> subjectRelevantItem) {
		this.subjectRelevantItem = subjectRelevantItem;
	}
	public String getSubjectImg() {
		return subjectImg;
	}
	public void setSubjectImg(String subjectImg) {
		this.subjectImg = subjectImg;
	}
}
