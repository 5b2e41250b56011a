/*
 * Extends BusTraderingBean with a topic title, a video address and a thumbnail address. Everything
 * else the topic list shows, such as the text, the discussion count and the date, comes from the
 * superclass.
 */
package com.jaltevex.businfo.domain;

/**
 * 话题：在交易信息之外带标题、视频和缩略图
 */
public class InfoTopicBean extends BusTraderingBean {

	private static final long serialVersionUID = 1L;
	private String listTitle;// 话题标题
	private String videoUrl;// 视频地址
	private String thumbUrl;// 缩略图的链接

	public String getListTitle() {
		return listTitle;
	}

	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
}
