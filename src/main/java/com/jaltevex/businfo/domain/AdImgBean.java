/*
 * Holds one advertising image entry: the image address, a link and a tag, plus the id and title of
 * the list item it refers to. Every field is a plain string, stored without checks, and stays null
 * until set.
 */
package com.jaltevex.businfo.domain;

/**
 * 广告图片
 */
public class AdImgBean {
	private String adLink;
	private String adTag;
	private String imgUrl;
	private String listId;
	private String listTitle;

	public String getAdLink() {
		return adLink;
	}

	public void setAdLink(String adLink) {
		this.adLink = adLink;
	}

	public String getAdTag() {
		return adTag;
	}

	public void setAdTag(String adTag) {
		this.adTag = adTag;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getListId() {
		return listId;
	}

	public void setListId(String listId) {
		this.listId = listId;
	}

	public String getListTitle() {
		return listTitle;
	}

	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}
}
