/*
 * Holds a user's id, name, type and iCount as plain strings, with getters and setters and no
 * validation.
 */
package com.zalvedor.bean;

public class User {
	private String id;
	private String name;
	private String type;
	private String iCount;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getiCount() {
		return iCount;
	}
	public void setiCount(String iCount) {
		this.iCount = iCount;
	}
}
