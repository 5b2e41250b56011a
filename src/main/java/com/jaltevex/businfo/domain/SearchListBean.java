/*
 * One page of search results: a next-page flag, a total count and the list of SearchItemBean
 * entries.
 */
package com.jaltevex.businfo.domain;

import java.util.List;

/**
 * 搜索列表
 */
public class SearchListBean {

	/**
	 * Kept as a String, not a boolean, so callers compare its text to decide whether to load
	 * another page.
	 */
	private String pageNext;// 是否有下一页
	private String count;// 一共多少数据记录
	private List<SearchItemBean> getListRsp;// 内容

	public String getPageNext() {
		return pageNext;
	}

	public void setPageNext(String pageNext) {
		this.pageNext = pageNext;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<SearchItemBean> getGetListRsp() {
		return getListRsp;
	}

	public void setGetListRsp(List<SearchItemBean> getListRsp) {
		this.getListRsp = getListRsp;
	}

}
