package com.evleria.chat.util;

import android.text.method.LinkMovementMethod;

/**
 * Makes the links in a chat message's text open when tapped; one instance serves every view.
 */
public class UrlLinkMovementMethod extends LinkMovementMethod {
	private static UrlLinkMovementMethod instance;

	public static UrlLinkMovementMethod getSharedInstance() {
		if (instance == null) {
			instance = new UrlLinkMovementMethod();
		}
		return instance;
	}
}
