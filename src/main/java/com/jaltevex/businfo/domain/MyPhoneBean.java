/*
 * Holds one call record as a phone number, a name and a title. All three are plain strings stored
 * without checks.
 */
package com.jaltevex.businfo.domain;

/**
 * 通话记录
 */
public class MyPhoneBean {
	private String number;
	private String name;
	private String title;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
