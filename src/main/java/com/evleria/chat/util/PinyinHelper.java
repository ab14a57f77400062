package com.evleria.chat.util;

import android.icu.text.Transliterator;

/**
 * The pinyin (lower case, no tones or spaces) of a name's Chinese characters; other characters stay
 * as they are.
 */
public class PinyinHelper {
	private static PinyinHelper instance;
	private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");

	public static synchronized PinyinHelper getInstance() {
		if (instance == null) {
			instance = new PinyinHelper();
		}
		return instance;
	}

	public String getPinyin(String text) {
		return transliterator.transliterate(text).replace(" ", "");
	}
}
