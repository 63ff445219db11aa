/*
 * Holds one homework entry as seven strings: the task text, its id, two time values, a picture
 * attachment, attachment details and the person who set it. Each field is reached only through its
 * getter and setter. Nothing is parsed, so times and ids stay as text, and any field can be null.
 */
package com.zalvedor.bean;

public class HomeWork {
	private String Homework;
	private String HomeworkId;
	private String SubmitTime;
	private String ArrangementTime;
	/**
	 * The two attachment fields are set separately, and nothing here keeps them consistent with
	 * each other.
	 */
	private String PicAttachment;
	private String AttachmentInfo;
	private String ArrangementPeople;
	
	public String getHomework() {
		return Homework;
	}
	public void setHomework(String homework) {
		Homework = homework;
	}
	public String getHomeworkId() {
		return HomeworkId;
	}
	public void setHomeworkId(String homeworkId) {
		HomeworkId = homeworkId;
	}
	public String getSubmitTime() {
		return SubmitTime;
	}
	public void setSubmitTime(String submitTime) {
		SubmitTime = submitTime;
	}
	public String getArrangementTime() {
		return ArrangementTime;
	}
	public void setArrangementTime(String arrangementTime) {
		ArrangementTime = arrangementTime;
	}
	public String getPicAttachment() {
		return PicAttachment;
	}
	public void setPicAttachment(String picAttachment) {
		PicAttachment = picAttachment;
	}
	public String getAttachmentInfo() {
		return AttachmentInfo;
	}
	public void setAttachmentInfo(String attachmentInfo) {
		AttachmentInfo = attachmentInfo;
	}
	public String getArrangementPeople() {
		return ArrangementPeople;
	}
	public void setArrangementPeople(String arrangementPeople) {
		ArrangementPeople = arrangementPeople;
	}
}
