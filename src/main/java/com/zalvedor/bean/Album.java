/*
 * Carries three strings for a cover (picture URL, name and id) with plain getters and setters;
 * each field is null until set, and none is validated.
 */
package com.zalvedor.bean;

public class Album {
	private String CoverPicUrl;
	private String CoverName;
	private String CoverId;
	
	public String getCoverPicUrl() {
		return CoverPicUrl;
	}
	public void setCoverPicUrl(String coverPicUrl) {
		CoverPicUrl = coverPicUrl;
	}
	public String getCoverName() {
		return CoverName;
	}
	public void setCoverName(String coverName) {
		CoverName = coverName;
	}
	public String getCoverId() {
		return CoverId;
	}
	public void setCoverId(String coverId) {
		CoverId = coverId;
	}
}
