package com.jaltevex.businfo.domain;

public class SearchItemBean {
}
