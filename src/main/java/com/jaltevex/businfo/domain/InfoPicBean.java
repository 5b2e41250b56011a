/*
 * Describes one picture article entry: author, comment count, id, date, cover image link, title
 * and a descriptive line. All are Strings with matching getters and setters, and no field is
 * checked or derived from another.
 */
package com.jaltevex.businfo.domain;

/**
 * 数据实体类：图解类
 */
public class InfoPicBean {
	private String author;// 作者的名称	
	/**
	 * A comment count kept as a String despite the field name. Callers convert it before comparing
	 * or adding.
	 */
	private String replayPost;// 评论数量	
	private String listId;// 对应id号
	private String listDate;// 发布时间或创建时间
	private String imgUrl;// 文章封面图片链接
	private String imgTitle;// 文章标题
	private String des;// 描述、呼应标题
	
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
	public String getListDate() {
		return listDate;
	}
	public void setListDate(String listDate) {
		this.listDate = listDate;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getImgTitle() {
		return imgTitle;
	}
	public void setImgTitle(String imgTitle) {
		this.imgTitle = imgTitle;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
}
