/*
 * Describes one video entry: its source, origin label, cover image, date, title, summary, a time
 * value, and comment and favorite counts. All are Strings behind getters and setters. The class
 * has two comment-count fields, replayPost and infoVideoPinglun, and setting one never changes the
 * other.
 */
package com.jaltevex.businfo.domain;

/**
 * 数据实体类：视频简介类
 */
public class InfoVideoBean {
	private String infoVideoResource;// 视频源
	private String author;// 视频来源
	private String replayPost;// 评论数量	
	private String imgUrl;// 视频封面
	private String infoVideoDate;// 创建时间
	private String infoVideoTitle;// 视频标题
	private String infoVideoDes;// 视频简介
	/**
	 * Stored independently of infoVideoDate, so a caller fills each one separately.
	 */
	private String infoVideoTime;//  时间
	/**
	 * Held apart from replayPost. Each field has its own setter, and no code here copies one value
	 * into the other.
	 */
	private String infoVideoPinglun;// 评论数
	/**
	 * Favorite count as text, so parse it before doing arithmetic.
	 */
	private String infoVideoShoucang;// 收藏数
	private String listId;// 对应id号
	
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getReplayPost() {
		return replayPost;
	}
	public void setReplayPost(String replayPost) {
		this.replayPost = replayPost;
	}
	public String getListId() {
		return listId;
	}
	public void setListId(String listId) {
		this.listId = listId;
	}
	public String getInfoVideoResource() {
		return infoVideoResource;
	}
	public void setInfoVideoResource(String infoVideoResource) {
		this.infoVideoResource = infoVideoResource;
	}
	public String getInfoVideoDate() {
		return infoVideoDate;
	}
	public void setInfoVideoDate(String infoVideoDate) {
		this.infoVideoDate = infoVideoDate;
	}
	public String getInfoVideoPinglun() {
		return infoVideoPinglun;
	}
	public void setInfoVideoPinglun(String infoVideoPinglun) {
		this.infoVideoPinglun = infoVideoPinglun;
	}
	public String getInfoVideoShoucang() {
		return infoVideoShoucang;
	}
	public void setInfoVideoShoucang(String infoVideoShoucang) {
		this.infoVideoShoucang = infoVideoShoucang;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getInfoVideoTitle() {
		return infoVideoTitle;
	}
	public void setInfoVideoTitle(String infoVideoTitle) {
		this.infoVideoTitle = infoVideoTitle;
	}
	public String getInfoVideoDes() {
		return infoVideoDes;
	}
	public void setInfoVideoDes(String infoVideoDes) {
		this.infoVideoDes = infoVideoDes;
	}
	
	public String getInfoVideoTime() {
		return infoVideoTime;
	}
	public void setInfoVideoTime(String infoVideoTime) {
		this.infoVideoTime = infoVideoTime;
	}
}
