/*
 * Holds one search result as Strings: cover image, a count field named price, date, title, id,
 * status, address, description text, a link and a searchable description. Four of these fields are
 * declared at the end of the class, after the accessors that use them, which Java allows.
 */
package com.jaltevex.businfo.domain;

/**
 * 搜索结果
 */
public class SearchResultBean {
	private String imgUrl;// 封面
	private String price;// 投稿数
	private String listDate;// 发布时间或创建时间
	private String listTitle;// 显示标题及内容
	private String listId;// 对应id号
	private String status;// 状态
	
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
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getListTitle() {
		return listTitle;
	}
	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * Spelled descripiton and separate from description below. Each pair of accessors touches only
	 * its own field, so the two values never mirror each other.
	 */
	public String getDescripiton() {
		return descripiton;
	}
	public void setDescripiton(String descripiton) {
		this.descripiton = descripiton;
	}
	public String getComUrl() {
		return comUrl;
	}
	public void setComUrl(String comUrl) {
		this.comUrl = comUrl;
	}
	public String getListId() {
		return listId;
	}
	public void setListId(String listId) {
		this.listId = listId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	private String address;// 详细地址
	private String descripiton;// 内容描述
	private String comUrl;// 链接地址
	private String description;// 用于搜索的描述
	

}
