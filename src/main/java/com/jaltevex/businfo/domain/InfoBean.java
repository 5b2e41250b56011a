/*
 * Holds one news list item: title, image address, description, date, author and id, all strings
 * set without checks. The author can be set, but only the other fields have getters.
 */
package com.jaltevex.businfo.domain;

/**
 * 资讯列表项
 */
public class InfoBean {
	private String listTitle;
	private String imgurl;
	private String description;
	/**
	 * The date is kept as text, and no format is enforced here.
	 */
	private String listDate;
	private String author;
	private String listId;

	public String getListTitle() {
		return listTitle;
	}

	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getListDate() {
		return listDate;
	}

	public void setListDate(String listDate) {
		this.listDate = listDate;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getListId() {
		return listId;
	}

	public void setListId(String listId) {
		this.listId = listId;
	}
}
