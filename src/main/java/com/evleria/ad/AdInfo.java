package com.evleria.ad;

/**
 * An advertisement: the title (also its read mark's key), region, date, the page it opens, its id
 * and priority, its picture and the picture's size, and whether the user dismissed it in the chat.
 */
public class AdInfo {
	private String title;
	private String city;
	private String date;
	private String url;
	private int id;
	private int priority;
	private String picUrl;
	private long picSize;
	private boolean dismissed = false;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public long getPicSize() {
		return picSize;
	}

	public void setPicSize(long picSize) {
		this.picSize = picSize;
	}

	public boolean isDismissed() {
		return dismissed;
	}

	public void setDismissed(boolean dismissed) {
		this.dismissed = dismissed;
	}
}
