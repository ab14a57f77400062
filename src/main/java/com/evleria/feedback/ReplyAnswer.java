/*
 * Holds one staff answer read from a JSON object, with getters over the fields copied at
 * construction.
 */
package com.evleria.feedback;

import org.json.JSONObject;

/** A staff answer in a feedback thread; its text comes URL-encoded. Rating 0 is unrated. */
public class ReplyAnswer {
	private int id;
	private String content;
	private int staffNumber;
	private String staffNickname;
	private int rating;
	private long ratingTime;

	/**
	 * The opt getters never throw: a missing or unconvertible key gives 0, an empty string or 0L,
	 * so a missing rating reads as unrated.
	 */
	public ReplyAnswer(JSONObject json) {
		id = json.optInt("id");
		content = json.optString("content");
		staffNumber = json.optInt("staffNumber");
		staffNickname = json.optString("staffNickname");
		rating = json.optInt("rating");
		ratingTime = json.optLong("ratingTime");
	}

	public int getId() {
		return id;
	}

	/**
	 * Nothing decodes the text here; it is returned still URL-encoded.
	 */
	public String getContent() {
		return content;
	}

	public int getStaffNumber() {
		return staffNumber;
	}

	public String getStaffNickname() {
		return staffNickname;
	}

	public int getRating() {
		return rating;
	}

	public long getRatingTime() {
		return ratingTime;
	}
}
