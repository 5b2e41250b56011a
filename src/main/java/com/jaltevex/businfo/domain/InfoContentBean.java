/*
 * Carries one news article: its text, title, date, a replyPost value, source and link, plus any
 * image maps and a video map. getVideoImg is the one derived value. It reads the video map's
 * "videoImg" entry and folds the missing and empty cases into null, so callers need only a single
 * null check.
 */
package com.jaltevex.businfo.domain;

import java.util.List;
import java.util.Map;

public class InfoContentBean {
	private String articleId;
	private String content;
	private String articleTitle;
	private String pubDate;
	private String replyPost;
	private String resource;
	private String linkUrl;
	private List<Map<String,String>> listImg;
	private Map<String,String> video;

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getReplyPost() {
		return replyPost;
	}

	public void setReplyPost(String replyPost) {
		this.replyPost = replyPost;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public List<Map<String,String>> getListImg() {
		return listImg;
	}

	public void setListImg(List<Map<String,String>> listImg) {
		this.listImg = listImg;
	}

	public Map<String,String> getVideo() {
		return video;
	}

	public void setVideo(Map<String,String> video) {
		this.video = video;
	}

	/**
	 * 视频截图地址，没有视频截图时为null
	 */
	public String getVideoImg() {
		// Example: with video null the result is null; a map without "videoImg" gives null;
		// {"videoImg": ""} gives null; {"videoImg": "a.jpg"} gives "a.jpg".
		String videoImg = video == null ? null : video.get("videoImg");
		return videoImg == null || "".equals(videoImg) ? null : videoImg;
	}
}
