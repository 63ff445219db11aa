/*
 * Wraps a single string, urll, behind a getter and setter.
 */
package com.zalvedor.bean;

public class Modify {
	private String urll;

	public String getUrll() {
		return urll;
	}

	public void setUrll(String urll) {
		this.urll = urll;
	}
}
