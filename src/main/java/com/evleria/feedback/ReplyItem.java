/*
 * Builds one thread entry from a server JSON object, turning each element of its "answers" and
 * "supplements" arrays into a ReplyAnswer or Supplement through their JSON constructors.
 */
package com.evleria.feedback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** A question of a feedback thread, with the staff's answers and the user's follow-ups. */
public class ReplyItem {
	private String content;
	private ArrayList<ReplyAnswer> answers;
	private ArrayList<Supplement> supplements;

	public ReplyItem(JSONObject json) {
		content = json.optString("content");
		// When a key is missing or not an array, the list stays null rather than empty, so
		// getAnswers and getSupplements can return null.
		JSONArray a = json.optJSONArray("answers");
		if (a != null) {
			answers = new ArrayList<ReplyAnswer>();
			for (int i = 0; i < a.length(); i++) {
				answers.add(new ReplyAnswer(a.optJSONObject(i)));
			}
		}
		JSONArray s = json.optJSONArray("supplements");
		if (s != null) {
			supplements = new ArrayList<Supplement>();
			for (int i = 0; i < s.length(); i++) {
				supplements.add(new Supplement(s.optJSONObject(i)));
			}
		}
	}

	public String getContent() {
		return content;
	}

	public ArrayList<ReplyAnswer> getAnswers() {
		return answers;
	}

	public ArrayList<Supplement> getSupplements() {
		return supplements;
	}
}
