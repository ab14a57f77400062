package com.evleria.feedback;

import org.json.JSONObject;

/** A follow-up question of the user in a feedback thread. */
public class Supplement {
	private String content;

	public Supplement(JSONObject json) {
		content = json.optString("content");
	}

	public String getContent() {
		return content;
	}
}
