/*
 * Holds one trade posting as plain String fields, each read and written through a getter and
 * setter pair. Counts and dates are kept as text too. It implements Serializable with a fixed
 * version id, so instances can be written out and read back by Java serialization.
 */
package com.jaltevex.businfo.domain;

import java.io.Serializable;

/**
 * 交易信息
 */
public class BusTraderingBean implements Serializable {
	/**
	 * Kept fixed so serialized instances stay readable after compatible field edits. Changing it
	 * makes previously serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private String imgUrl;//列表图片
	private String vip;//vip的标记
	private String forwarding;// 转发的文字内容
	private String thumburl;//缩略图的链接
	private String userId;//发布者的id	
	/**
	 * The field name is capitalized, but its accessors are getListId and setListId, so bean tools
	 * see the property as listId.
	 */
	private String ListId;//交易id
	private String discussNum;//交易信息评论数量
	private String listText;//交易信息    输送描述内容
	private String nickName;//发布者的昵称
	private String userIcon;//发布者的头像
	private String listDate;//发布时间
	/**
	 * Stored as text, so callers must parse it before any arithmetic.
	 */
	private String forwardingNum;//转发数量


	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getForwarding() {
		return forwarding;
	}

	public void setForwarding(String forwarding) {
		this.forwarding = forwarding;
	}

	public String getThumburl() {
		return thumburl;
	}

	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getListId() {
		return ListId;
	}

	public void setListId(String listId) {
		ListId = listId;
	}

	public String getDiscussNum() {
		return discussNum;
	}

	public void setDiscussNum(String discussNum) {
		this.discussNum = discussNum;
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

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getListDate() {
		return listDate;
	}

	public void setListDate(String listDate) {
		this.listDate = listDate;
	}

	public String getForwardingNum() {
		return forwardingNum;
	}

	public void setForwardingNum(String forwardingNum) {
		this.forwardingNum = forwardingNum;
	}

}
