/*
 * Carries one discussion entry as Strings: its id, its text, when it was posted, and the posting
 * user's name and id. Each field has a getter and setter, and unlike the trade bean this class
 * does not implement Serializable.
 */
package com.jaltevex.businfo.domain;

/**
 * 讨论内容
 */
public class DiscussBean {

	private String listId;// 讨论内容的id
	private String listText;// 讨论内容的文字内容
	private String listDate;// 发布时间
	private String userName;// 用户的名称
	private String userId;// 用户的id

	public String getListId() {
		return listId;
	}

	public void setListId(String listId) {
		this.listId = listId;
	}

	public String getListText() {
		return listText;
	}

	public void setListText(String listText) {
		this.listText = listText;
	}

	public String getListDate() {
		return listDate;
	}

	public void setListDate(String listDate) {
		this.listDate = listDate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
