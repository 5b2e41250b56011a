package com.jaltevex.businfo.domain;

import java.io.Serializable;

/**
 * 话题
 */
public class InfoTopicBean implements Serializable {
	private String listTitle;
	private String listText;
	private String nickName;
	private String discussNum;
	private String listDate;

	public String getListTitle() {
		return listTitle;
	}

	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}

	public String getListText() {
		return listText;
	}

	public void setListText(String listText) {
		this.listText = listText;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getDiscussNum() {
		return discussNum;
	}

	public void setDiscussNum(String discussNum) {
		this.discussNum = discussNum;
	}

	public String getListDate() {
		return listDate;
	}

	public void setListDate(String listDate) {
		this.listDate = listDate;
	}
	private String vip;
	private String userIcon;
	private String listId;
	private String videoUrl;
	private String thumbUrl;
	private String userId;
	private String imgUrl;

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getListId() {
		return listId;
	}

	public void setListId(String listId) {
		this.listId = listId;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	private String forwarding;
	private String forwardingNum;

	public String getForwarding() {
		return forwarding;
	}

	public void setForwarding(String forwarding) {
		this.forwarding = forwarding;
	}

	public String getForwardingNum() {
		return forwardingNum;
	}

	public void setForwardingNum(String forwardingNum) {
		this.forwardingNum = forwardingNum;
	}
}
