package com.evleria.feedback;

import android.content.Context;
import android.os.Handler;

import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * One feedback thread on the feedback server (navi_feed_back): fetches its questions, answers and
 * follow-ups, sends a follow-up and rates an answer. The list goes to the handler as message 6151
 * with an ArrayList of ReplyItem.
 */
public class ReplyManager {
	public static final int MSG_REPLY_LIST = 6151;

	/** Ratings given on this device, answer id to rating, both as text. */
	public static Map<String, String> ratedAnswers = new HashMap<String, String>();

	private Context context;
	private Handler handler;
	private final int contentId;
	private volatile boolean stopped = false;

	public ReplyManager(Context context, Handler handler, int contentId) {
		this.context = context;
		this.handler = handler;
		this.contentId = contentId;
	}

	public void requestReplyList() {
		new Thread() {
			@Override
			public void run() {
				String answer = post("replyList", null);
				if (answer == null) {
					return;
				}
				try {
					JSONArray array = new JSONArray(answer);
					ArrayList<ReplyItem> list = new ArrayList<ReplyItem>();
					for (int i = 0; i < array.length(); i++) {
						list.add(new ReplyItem(array.getJSONObject(i)));
					}
					Handler h = handler;
					if (!stopped && h != null) {
						h.obtainMessage(MSG_REPLY_LIST, list).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** Sends a follow-up question; the list is fetched again once the server took it. */
	public void sendSupplement(final String content) {
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("content", content));
				if (post("supplement", params) != null) {
					requestReplyList();
				}
			}
		}.start();
	}

	public void submitRating(final int answerId, final int rating) {
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("answer_id", String.valueOf(answerId)));
				params.add(new BasicNameValuePair("rating", String.valueOf(rating)));
				if (post("rate", params) != null) {
					ratedAnswers.put("" + answerId, "" + rating);
				}
			}
		}.start();
	}

	private String post(String action, List<NameValuePair> extra) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("content_id", String.valueOf(contentId)));
		if (extra != null) {
			params.addAll(extra);
		}
		return HttpHelper.postForm(params, ServerUrls.getInstance().getNaviFeedBack());
	}

	/** No answer is delivered after this. */
	public void stop() {
		stopped = true;
	}

	public void release() {
		handler = null;
	}

	public void destroy() {
		context = null;
	}
}
