/*
 * Holds one saved favourite: an action string, the article id, a type id and the list title. All
 * four are plain strings with getters and setters, no validation, and null until set.
 */
package com.jaltevex.businfo.domain;

/**
 * 我的收藏
 */
public class MyCollectionBean {
	private String action;
	private String articleId;
	private String typeId;
	private String listTitle;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getListTitle() {
		return listTitle;
	}

	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}
}
