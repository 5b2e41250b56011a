/*
 * Carries the detail of one business opportunity: the article's id, title, content, class and
 * publish date, the price, quantity and deadline, the poster's user and company data, contact
 * details, and a list of images. Every scalar value is kept as a string, so numbers and dates
 * arrive unparsed and callers convert them. Setters store exactly what they receive, with no
 * checks and no copying.
 */
package com.jaltevex.businfo.domain;

import java.util.List;
import java.util.Map;

/**
 * 商机详情
 */
public class BusSupplyContentInfo {
	private String userType;
	private String companyName;
	private String deadLine;
	private String linkMan;
	/**
	 * Price and num are text as received, not numbers; no currency or unit is applied here.
	 */
	private String price;
	private String linkUrl;
	private String num;
	/**
	 * tel and phone are two independent values, and neither one falls back to the other.
	 */
	private String tel;
	private String content;
	private String comDescription;
	private String articleTitle;
	/**
	 * Each image is one string map; this class never reads the keys, so their meaning is set by
	 * whoever fills the list.
	 */
	private List<Map<String,String>> listImg;
	private String address;
	private String articleId;
	private String classId;
	private String phone;
	private String userId;
	private String userName;

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getDeadLine() {
		return deadLine;
	}

	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getComDescription() {
		return comDescription;
	}

	public void setComDescription(String comDescription) {
		this.comDescription = comDescription;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public List<Map<String,String>> getListImg() {
		return listImg;
	}

	public void setListImg(List<Map<String,String>> listImg) {
		this.listImg = listImg;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * Declared after the other accessors but an ordinary field like the rest; it holds the publish
	 * date as an unparsed string.
	 */
	private String pubdate;

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}
}
