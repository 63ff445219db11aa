/*
 * Holds one photo's picture URL together with an album title and a time title, all as strings with
 * plain getters and setters; every field is null until set.
 */
package com.zalvedor.bean;

public class Image {
	private String PhotoPicUrl;
	private String title_album;
	private String title_time;

	public String getPhotoPicUrl() {
		return PhotoPicUrl;
	}

	public void setPhotoPicUrl(String photoPicUrl) {
		PhotoPicUrl = photoPicUrl;
	}

	public String getTitle_album() {
		return title_album;
	}

	public void setTitle_album(String title_album) {
		this.title_album = title_album;
	}

	public String getTitle_time() {
		return title_time;
	}

	public void setTitle_time(String title_time) {
		this.title_time = title_time;
	}
}
