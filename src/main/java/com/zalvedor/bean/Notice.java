/*
 * Holds one notice's title, content, time, people and attachment info as plain strings, with a
 * getter and setter for each and no checks or conversions.
 */
package com.zalvedor.bean;

public class Notice {
	private String NoticeTitle;
	private String NoticeContent;
	private String NoticeTime;
	private String NoticePeople;
	/**
	 * The attachment info is kept as one unparsed string.
	 */
	private String AttachmentInfo;

	public String getNoticeTitle() {
		return NoticeTitle;
	}
	public void setNoticeTitle(String noticeTitle) {
		NoticeTitle = noticeTitle;
	}
	public String getNoticeContent() {
		return NoticeContent;
	}
	public void setNoticeContent(String noticeContent) {
		NoticeContent = noticeContent;
	}
	public String getNoticeTime() {
		return NoticeTime;
	}
	public void setNoticeTime(String noticeTime) {
		NoticeTime = noticeTime;
	}
	public String getNoticePeople() {
		return NoticePeople;
	}
	public void setNoticePeople(String noticePeople) {
		NoticePeople = noticePeople;
	}
	public String getAttachmentInfo() {
		return AttachmentInfo;
	}
	public void setAttachmentInfo(String attachmentInfo) {
		AttachmentInfo = attachmentInfo;
	}
}
