package com.jaltevex.businfo.domain;

/**
 * 搜索结果项
 */
public class SearchItemBean {
}
