/*
 * Holds one chat message as five strings: text, time, a style value and the two participant names.
 * An instance is either built in one call with every field or created empty and filled through
 * setters; no field is checked or derived from another.
 */
package com.zalvedor.bean;

public class ChatMsgEntity {
	private String teacher_name;
	private String parent_name;
	private String content;
	private String time;
	private String chat_user_style;
	
	

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	public String getChat_user_style() {
		return chat_user_style;
	}

	public void setChat_user_style(String chat_user_style) {
		this.chat_user_style = chat_user_style;
	}

	public String getTeacher_name() {
		return teacher_name;
	}

	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}

	public String getParent_name() {
		return parent_name;
	}

	public void setParent_name(String parent_name) {
		this.parent_name = parent_name;
	}

	/**
	 * Arguments come in a different order from the field declarations (content, time, style, then
	 * teacher and parent), so callers must match this order, because every argument is a String
	 * and a swap would still compile.
	 */
	public ChatMsgEntity(String content, String time, String chat_user_style,
			String teacher_name, String parent_name) {
		super();
		this.content = content;
		this.time = time;
		this.chat_user_style = chat_user_style;
		this.teacher_name = teacher_name;
		this.parent_name = parent_name;
	}

	/**
	 * Leaves every field null, so callers must fill it through the setters before reading.
	 */
	public ChatMsgEntity() {
		super();
	}
	
	
	

}
