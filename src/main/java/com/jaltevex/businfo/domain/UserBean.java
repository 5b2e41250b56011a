/*
 * Holds a member's profile: nickname, id and icon, counters, personal fields, company details and
 * contact numbers, all as strings. Counters such as attentionNum, fansNum and msgNum are text
 * rather than numbers, so callers parse them. Several fields, including the counters, email and
 * comLink, can be set but have no getter here, so this class only stores them.
 */
package com.jaltevex.businfo.domain;

/**
 * 会员信息
 */
public class UserBean {
	private String nickName;
	private String userId;
	/**
	 * Kept exactly as given; this class neither loads nor checks it.
	 */
	private String userIcon;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	/**
	 * These fields are declared after the first accessors but are ordinary members, and every one
	 * starts as null.
	 */
	private String attentionNum;
	private String comAdd;
	private String comBusiness;
	private String comIndustry;
	private String comLink;
	private String comName;
	private String comOffice;
	private String comPost;
	private String comType;
	private String email;
	private String fansNum;
	private String msgNum;
	/**
	 * sex is free text; no fixed set of values is enforced.
	 */
	private String sex;
	/**
	 * vip is stored as a string, not a boolean, and holds whatever value the caller sets.
	 */
	private String vip;
	private String comInfo;
	private String linkName;
	/**
	 * linkPhone and linkTel are separate contact numbers, each stored on its own.
	 */
	private String linkPhone;
	private String linkTel;
	private String linkFax;
	private String comSite;

	public void setAttentionNum(String attentionNum) {
		this.attentionNum = attentionNum;
	}

	public String getComAdd() {
		return comAdd;
	}

	public void setComAdd(String comAdd) {
		this.comAdd = comAdd;
	}

	public String getComBusiness() {
		return comBusiness;
	}

	public void setComBusiness(String comBusiness) {
		this.comBusiness = comBusiness;
	}

	public String getComIndustry() {
		return comIndustry;
	}

	public void setComIndustry(String comIndustry) {
		this.comIndustry = comIndustry;
	}

	public void setComLink(String comLink) {
		this.comLink = comLink;
	}

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public String getComOffice() {
		return comOffice;
	}

	public void setComOffice(String comOffice) {
		this.comOffice = comOffice;
	}

	public String getComPost() {
		return comPost;
	}

	public void setComPost(String comPost) {
		this.comPost = comPost;
	}

	public String getComType() {
		return comType;
	}

	public void setComType(String comType) {
		this.comType = comType;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}

	public void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getComInfo() {
		return comInfo;
	}

	public void setComInfo(String comInfo) {
		this.comInfo = comInfo;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public String getLinkPhone() {
		return linkPhone;
	}

	public void setLinkPhone(String linkPhone) {
		this.linkPhone = linkPhone;
	}

	public String getLinkTel() {
		return linkTel;
	}

	public void setLinkTel(String linkTel) {
		this.linkTel = linkTel;
	}

	public String getLinkFax() {
		return linkFax;
	}

	public void setLinkFax(String linkFax) {
		this.linkFax = linkFax;
	}

	public String getComSite() {
		return comSite;
	}

	public void setComSite(String comSite) {
		this.comSite = comSite;
	}
}
