package com.evleria.chat.addfriend;

public class IllegalCharFilter {
	/** The text without the characters that the regular expression illegalChars matches. */
	public static String filter(String text, String illegalChars) {
		return text.replaceAll(illegalChars, "");
	}
}
